/*
 * Builds a payment page that shows either a card-number entry form or a list of saved cards, plus
 * a pay button and optional add-card, login and more-options buttons. Each click that needs the
 * server records a code in pendingAction, disables interaction, shows the footer's loading
 * indicator and sends a request through requester. handleResponse later branches on that code to
 * parse the reply into the shared model and either move to another page or show an error.
 * buildContent can run again after a card is removed, so it clears the container first and reads
 * its state fresh from model.
 */
package com.unionpay.mobile.android.nocard.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.languages.LanguageStrings;
import com.unionpay.mobile.android.nocard.utils.NoCardUtils;
import com.unionpay.mobile.android.nocard.views.listview.ExpandableSelectView;
import com.unionpay.mobile.android.ui.HintPopup;
import com.unionpay.mobile.android.upviews.PanInputView;
import com.unionpay.mobile.android.upwidget.StyledButton;
import com.unionpay.mobile.android.upwidget.TextLink;
import com.unionpay.mobile.android.utils.JsonUtils;
import com.unionpay.mobile.android.utils.Logger;
import com.unionpay.mobile.android.widgets.LoadingIndicator;

import org.json.JSONObject;

/**
 * Receives row selections from the saved-card list and input events from the card-number form;
 * both form callbacks are left empty.
 */
public final class NoCardPage extends BasePanelView implements ExpandableSelectView.PositionListener, PanInputView.PanInputListener {
    /**
     * Codes for pendingAction, where 0 means nothing is outstanding.
     */
    private static final int PENDING_LOGIN = 1;
    private static final int PENDING_PAY = 2;
    private static final int PENDING_UNBIND_CARD = 3;
    private static final int PENDING_QUERY_USER = 4;
    /**
     * Set when the hint popup was on screen as the view detached, so the next layout pass reopens
     * it even if the layout did not change.
     */
    private boolean needShowAgain;
    /**
     * Holds one of the PENDING_ codes while a request is in flight; handleResponse reads it to
     * decide how to parse the reply.
     */
    private int pendingAction = 0;
    /**
     * List position passed to onPositionChanged, kept so the unbind reply can remove that same
     * row; -1 means no row.
     */
    private int selectedCard = -1;
    private Button nextButton = null;
    private PanInputView panInput = null;
    /**
     * Only created in card-list mode; handleResponse removes the unbound row through it.
     */
    ExpandableSelectView cardList = null;
    private HintPopup tipPopup = null;

    /**
     * The page title is taken from the model as the view is constructed.
     */
    public NoCardPage(Context context) {
        super(context);
        this.needShowAgain = false;
        this.pageType = 2;
        setBackgroundColor(-66566);
        setTitle(this.model.title);
    }

    /**
     * Centers a loading indicator carrying the model's loading text inside contentView.
     */
    @Override
    protected final void addLoadingView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LoadingIndicator loadingIndicator = new LoadingIndicator(this.context, this.model.loadingText);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.contentView.addView(loadingIndicator, params);
    }

    /**
     * Clears focus from the card-number form and closes the hint popup, remembering whether it was
     * showing so onLayout can restore it.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.panInput != null) {
            this.panInput.clearFocus();
        }
        if (this.tipPopup != null) {
            if (this.tipPopup.isShowing()) {
                this.needShowAgain = true;
            }
            this.tipPopup.dismiss();
        }
    }

    /**
     * Opens the hint popup over contentView once layout has run, which gives the popup a laid-out
     * anchor.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        String hintText = this.model.hintText;
        if (hintText != null && hintText.length() > 0) {
            Logger.debug("uppay", "[ changed, mNeedShowAgain]  = [" + changed + "," + this.needShowAgain + "]");
            // No popup while the add-card flow is active; the flag is reset before showing so
            // later unchanged layouts do not reopen it.
            if ((changed || this.needShowAgain) && !this.model.showAddCard) {
                this.needShowAgain = false;
                // The popup is created once and reused for later shows.
                if (this.tipPopup == null) {
                    this.tipPopup = new HintPopup(this.context, hintText);
                }
                if (!this.tipPopup.isShowing()) {
                    this.tipPopup.show(this.contentView, hintText);
                }
            }
        }
    }

    /**
     * Lays out one of two forms depending on isPanMode(): the card-number form with an optional
     * help link, or a title, a hint and the saved-card list; both end with the pay button and,
     * usually, the tip buttons.
     */
    @Override
    protected final void buildContent() {
        LinearLayout contentLayout;
        // Clearing first lets the unbind handler call this again without stacking a second copy of
        // the form.
        this.container.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayConfig.sideMargin;
        layoutParams.rightMargin = DisplayConfig.sideMargin;
        if (isPanMode()) {
            boolean showAddCard = this.model.showAddCard;
            contentLayout = new LinearLayout(this.context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setBackgroundColor(Color.WHITE);
            if (this.model.panInputConfig != null) {
                this.panInput = new PanInputView(this.context, this.model.panInputConfig, this);
                this.panInput.init();
                contentLayout.addView(this.panInput);
            }
            // The help link appears only for a non-empty panTipUrl; clicking it hides the keyboard
            // before opening the link so the keyboard does not cover it.
            if (!(this.model.panTipUrl == null || this.model.panTipUrl.length() <= 0)) {
                TextLink panTip = TextLink.create(this.context, null);
                panTip.setLabel(LanguageStrings.current.panTipLabel);
                panTip.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        if (NoCardPage.this.panInput != null) {
                            NoCardPage.this.panInput.hideKeyboard();
                        }
                        NoCardPage.this.openLink(LanguageStrings.current.panTipTitle, NoCardPage.this.model.panTipUrl);
                    }
                });
                LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tipParams.leftMargin = DisplayConfig.itemMargin;
                tipParams.topMargin = DisplayConfig.itemMargin;
                contentLayout.addView(panTip, tipParams);
            }
            this.nextButton = createNextButton();
            // Without a card-number form the button starts enabled; with one it waits until the
            // form reports complete, and setNextEnabled can change it later.
            this.nextButton.setEnabled(this.panInput == null || this.panInput.isComplete());
            LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayConfig.buttonHeight);
            nextParams.topMargin = DisplayConfig.itemMargin;
            contentLayout.addView(this.nextButton, nextParams);
            // While the add-card flow is active the card-number form is shown alone, without the
            // other-options buttons.
            if (!showAddCard) {
                addTipViews(contentLayout);
            }
        } else {
            contentLayout = new LinearLayout(this.context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setBackgroundColor(Color.WHITE);
            TextView title = new TextView(this.context);
            title.setText(LanguageStrings.current.noCardTitle);
            title.setTextSize(17.0f);
            title.setTextColor(-15365480);
            title.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParam.topMargin = DisplayConfig.titleMargin;
            titleParam.leftMargin = DisplayConfig.itemMargin;
            contentLayout.addView(title, titleParam);
            TextView hint = new TextView(this.context);
            hint.setText(LanguageStrings.current.noCardHint);
            hint.setTextSize(14.0f);
            hint.setTextColor(-6710887);
            // Reuses the title's parameters, so the hint gets the same top and left margins.
            contentLayout.addView(hint, titleParam);
            this.cardList = new ExpandableSelectView(this.context, this.model, this);
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listParams.topMargin = DisplayConfig.itemMargin;
            contentLayout.addView(this.cardList, listParams);
            this.nextButton = createNextButton();
            LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayConfig.buttonHeight);
            nextParams.topMargin = DisplayConfig.itemMargin;
            contentLayout.addView(this.nextButton, nextParams);
            addTipViews(contentLayout);
        }
        // Replaces the white set on contentLayout in either branch.
        contentLayout.setBackgroundColor(-66566);
        this.container.addView(contentLayout, layoutParams);
        if (this.panInput == null && (this.model.cards == null || this.model.cards.size() <= 0)) {
            // With no PAN form and no saved cards there is nothing to pay with.
            this.nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a header and up to three buttons for the add-card, login and more actions, each read
     * from its JSON action's "label".
     */
    private void addTipViews(LinearLayout parent) {
        String addCardLabel = JsonUtils.getText(this.model.addCardAction, "label");
        String loginLabel = JsonUtils.getText(this.model.loginAction, "label");
        String moreLabel = JsonUtils.getText(this.model.moreAction, "label");
        // The header appears when at least one of the three labels is non-empty.
        if ((addCardLabel != null && addCardLabel.length() > 0) || ((loginLabel != null && loginLabel.length() > 0) || (moreLabel != null && moreLabel.length() > 0))) {
            TextView header = new TextView(this.context);
            // With no form and no saved cards the header reads noCardTitle, matching the hidden
            // pay button; otherwise it reads otherOptionsHint.
            header.setText(this.panInput == null && (this.model.cards == null || this.model.cards.size() <= 0) ? LanguageStrings.current.noCardTitle : LanguageStrings.current.otherOptionsHint);
            header.setTextSize(14.0f);
            header.setTextColor(-6710887);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerParams.topMargin = DisplayConfig.itemMargin;
            headerParams.leftMargin = DisplayConfig.itemMargin;
            parent.addView(header, headerParams);
        }
        Drawable bgMiddle = this.resources.loadDrawable(1013);
        Drawable bgDark = this.resources.loadDrawable(1002);
        // Add-card is offered only when its action and label are present and at least one saved
        // card exists.
        if (!(this.model.addCardAction == null || addCardLabel.length() <= 0 || this.model.cards == null || this.model.cards.size() <= 0)) {
            StyledButton addCardButton = StyledButton.create(this.context, bgMiddle, bgDark);
            addCardButton.setLabel(addCardLabel);
            addCardButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Setting showAddCard before navigating makes onBack, onLayout and
                    // buildContent treat the page as being in the add-card flow.
                    NoCardPage.this.model.showAddCard = true;
                    NoCardPage.this.goToPage(2);
                }
            });
            addCardButton.setLabelTextSize(20.0f);
            LinearLayout.LayoutParams addCardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addCardParams.topMargin = DisplayConfig.itemMargin;
            parent.addView(addCardButton, addCardParams);
        }
        if (!(this.model.loginAction == null || loginLabel.length() <= 0)) {
            StyledButton loginButton = StyledButton.create(this.context, bgMiddle, bgDark);
            loginButton.setLabel(loginLabel);
            loginButton.setLabelTextSize(20.0f);
            loginButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // A known user id queries the user's cards; otherwise the login rules are fetched first
                    if (NoCardPage.this.model.userId != null && NoCardPage.this.model.userId.length() > 0) {
                        NoCardPage.this.pendingAction = PENDING_QUERY_USER;
                        NoCardPage.this.interactive = false;
                        NoCardPage.this.footer.showLoading(LanguageStrings.current.loadingMessage);
                        // For userId "123" the request body is "user_id":"123", a JSON fragment
                        // without braces.
                        NoCardPage.this.requester.queryUser(String.format("\"user_id\":\"%s\"", NoCardPage.this.model.userId));
                        return;
                    }
                    NoCardPage.this.pendingAction = PENDING_LOGIN;
                    NoCardPage.this.interactive = false;
                    NoCardPage.this.footer.showLoading(LanguageStrings.current.loadingMessage);
                    NoCardPage.this.requester.queryLogin();
                }
            });
            LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loginParams.topMargin = DisplayConfig.itemMargin;
            parent.addView(loginButton, loginParams);
        }
        if (!(this.model.moreAction == null || moreLabel.length() <= 0)) {
            StyledButton moreButton = StyledButton.create(this.context, bgMiddle, bgDark);
            moreButton.setLabel(moreLabel);
            moreButton.setLabelTextSize(20.0f);
            moreButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    NoCardPage.this.goToPage(15);
                }
            });
            LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moreParams.topMargin = DisplayConfig.itemMargin;
            parent.addView(moreButton, moreParams);
        }
    }

    /**
     * Creates the pay button, labelled from payAction, whose click validates the input, builds the
     * request body and sends payAction's command.
     */
    private Button createNextButton() {
        Button pay = new Button(this.context);
        pay.setText(JsonUtils.getText(this.model.payAction, "label"));
        pay.setTextSize(22.0f);
        pay.setTextColor(Color.WHITE);
        pay.setGravity(Gravity.CENTER);
        pay.setShadowLayer(1.0f, 0.0f, -2.0f, 1711276032);
        pay.setBackgroundDrawable(this.resources.loadDrawable(2009));
        pay.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Same condition that keeps the button visible in buildContent; with no form and
                // no cards a click does nothing.
                if (NoCardPage.this.panInput != null || (NoCardPage.this.model.cards != null && NoCardPage.this.model.cards.size() > 0)) {
                    String data;
                    if (NoCardPage.this.isPanMode()) {
                        // res.value carries the error text when invalid and the data fragment for
                        // the request when valid.
                        PanInputView.PanCheckResult res = NoCardPage.this.panInput.check();
                        if (!res.isValid()) {
                            NoCardPage.this.showMessage(res.value);
                            return;
                        }
                        NoCardPage.this.interactive = false;
                        NoCardPage.this.pendingAction = PENDING_PAY;
                        // The entered card number is kept in the model for the pages that follow.
                        NoCardPage.this.model.pan = NoCardPage.this.panInput.getValue("pan");
                        NoCardPage.this.footer.showLoading(LanguageStrings.current.loadingMessage);
                        NoCardPage.this.model.payType = "0";
                        data = RequestBuilder.buildPanData(NoCardPage.this.model.payType, res.value, "1", "1");
                    } else {
                        NoCardPage.this.interactive = false;
                        NoCardPage.this.pendingAction = PENDING_PAY;
                        NoCardPage.this.footer.showLoading(LanguageStrings.current.loadingMessage);
                        // A saved card of type 0 is paid by its id with payType "1"; any other
                        // type is paid by its stored number with payType "0" and "2" in place of
                        // "1".
                        if (NoCardPage.this.model.cards.get(NoCardPage.this.model.selectedCardIndex).getType() == 0) {
                            String cardId = NoCardPage.this.model.cards.get(NoCardPage.this.model.selectedCardIndex).getId();
                            NoCardPage.this.model.payType = "1";
                            data = RequestBuilder.buildCardData(NoCardPage.this.model.payType, cardId, "1", "1");
                        } else {
                            NoCardPage.this.model.payType = "0";
                            String cardPan = NoCardPage.this.model.cards.get(NoCardPage.this.model.selectedCardIndex).getPan();
                            // A stored number of 12345 becomes the fragment "pan":"12345".
                            data = RequestBuilder.buildPanData(NoCardPage.this.model.payType, "\"pan\":\"" + cardPan + "\"", "2", "1");
                        }
                    }
                    // The reply arrives in handleResponse with pendingAction set to PENDING_PAY.
                    NoCardPage.this.requester.sendCommand(RequestBuilder.getCommand(NoCardPage.this.model.payAction), data);
                }
            }
        });
        return pay;
    }

    /**
     * Does nothing until buildContent has created the button.
     */
    public final void setNextEnabled(boolean enabled) {
        if (this.nextButton != null && this.nextButton != null) {
            this.nextButton.setEnabled(enabled);
        }
    }

    public final void onCardChosen(PanInputView.PanCheckResult res) {
    }

    public final void onInputChanged(String cardInfo) {
    }

    /**
     * Called by the saved-card list when a row is chosen; position -1 is ignored.
     */
    public final void onPositionChanged(int position) {
        this.selectedCard = position;
        if (this.selectedCard != -1) {
            // Rows whose type is not 0 just have their selection cleared; a type 0 row starts an
            // unbind request with the card's id.
            if (this.model.cards.get(position).getType() != 0) {
                if (this.cardList != null) {
                    this.cardList.resetSelection();
                }
                return;
            }
            this.pendingAction = PENDING_UNBIND_CARD;
            this.interactive = false;
            this.footer.showLoading(LanguageStrings.current.loadingMessage);
            this.requester.unbindCard(this.model.cards.get(position).getId());
        }
    }

    /**
     * Dispatches a server reply according to pendingAction, which each finished case resets to 0;
     * unknown codes are ignored.
     */
    public final void handleResponse(JSONObject resp) {
        // Every reply first hides the loading indicator shown when the request was sent.
        this.footer.hideLoading();
        switch (this.pendingAction) {
            case PENDING_LOGIN /*1*/:
                int errcode = 0;
                this.model.loginRules = JsonUtils.getArray(resp, "login_rules");
                this.model.registerUrl = JsonUtils.getString(resp, "register_url");
                // A missing or empty login_rules array is reported as ERROR_NO_DATA.
                if (this.model.loginRules == null || this.model.loginRules.length() <= 0) {
                    errcode = NoCardUtils.ERROR_NO_DATA;
                }
                if (errcode != 0) {
                    showError(NoCardUtils.ERROR_NO_DATA);
                } else {
                    goToPage(12);
                }
                this.pendingAction = 0;
                return;
            case PENDING_PAY /*2*/:
                // A non-zero result is shown as an error; otherwise non-empty verifyInfo leads to
                // page 6, else non-empty extraInfo leads to page 5, and with neither the page
                // stays as is.
                int res = NoCardUtils.parseResult(this.model, resp, false);
                if (res != 0) {
                    showError(res);
                } else if (this.model.verifyInfo != null && this.model.verifyInfo.length() > 0) {
                    goToPage(6);
                } else if (this.model.extraInfo != null && this.model.extraInfo.length() > 0) {
                    goToPage(5);
                }
                this.pendingAction = 0;
                return;
            case PENDING_UNBIND_CARD /*3*/:
                // An error reply keeps the card. Otherwise removes the row remembered in
                // onPositionChanged. When no cards remain, selectedCardIndex becomes -1 and the page
                // is rebuilt, which hides the pay button and changes the header to noCardTitle.
                int unbindError = NoCardUtils.checkResp(resp);
                if (unbindError != 0) {
                    showError(unbindError);
                    this.pendingAction = 0;
                    return;
                }
                // selectedCard still holds the position saved in onPositionChanged.
                this.cardList.removeItem(this.selectedCard);
                if (this.model.cards == null || this.model.cards.size() <= 0) {
                    this.model.selectedCardIndex = -1;
                    buildContent();
                }
                this.pendingAction = 0;
                return;
            case PENDING_QUERY_USER /*4*/:
                // Parses the user's cards into the model; on an error the method returns before
                // clearing pendingAction.
                int errcode2 = NoCardUtils.parseCardResult(this.model, resp);
                if (errcode2 != 0) {
                    showError(errcode2);
                    return;
                }
                goToPage(13);
                this.pendingAction = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Back either leaves the add-card flow or asks the user to confirm leaving the payment.
     */
    @Override
    public final void onBack() {
        // super.onBack runs before the flag is cleared, so it still sees the add-card state.
        if (this.model.showAddCard) {
            super.onBack();
            this.model.showAddCard = false;
            return;
        }
        // The first listener records status "cancel" and closes the page; the second only
        // dismisses the popup and keeps the user here.
        this.footer.setListeners(new View.OnClickListener() {
            public final void onClick(View v) {
                NoCardPage.this.dismissPopup();
                NoCardPage.this.model.result.status = "cancel";
                NoCardPage.this.closePage();
            }
        }, new View.OnClickListener() {
            public final void onClick(View v) {
                NoCardPage.this.dismissPopup();
            }
        });
        this.footer.setLabels(LanguageStrings.current.exitTitle, LanguageStrings.current.exitMessage, LanguageStrings.current.confirmLabel, LanguageStrings.current.cancelLabel);
    }
}

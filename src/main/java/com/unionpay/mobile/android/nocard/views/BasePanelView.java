package com.unionpay.mobile.android.nocard.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.unionpay.mobile.android.languages.LanguageStrings;
import com.unionpay.mobile.android.model.PaymentModel;
import com.unionpay.mobile.android.nocard.utils.NoCardUtils;
import com.unionpay.mobile.android.resource.DrawableCache;

import org.json.JSONObject;

/**
 * One page of the pay screen. Its context is the PanelHost, which supplies the shared model, the
 * requester and the footer. The host calls showLoading and showContent once the page is made, so
 * that a subclass's own fields are set before it builds.
 */
public abstract class BasePanelView extends RelativeLayout {
	protected int pageType = 0;
	protected final Context context;
	protected final PanelHost host;
	protected final PaymentModel model;
	protected final PanelRequester requester;
	protected final PanelFooter footer;
	protected final DrawableCache resources;
	/** The page's area; the loading view or the scrolling container fills it. */
	protected final RelativeLayout contentView;
	/** Holds what buildContent builds. */
	protected final RelativeLayout container;
	/** False while a request is out; the host then ignores back. */
	protected boolean interactive = true;
	private final ScrollView scroll;

	/**
	 * context must implement PanelHost, or the cast below throws ClassCastException. The
	 * constructor only gathers the shared pieces and builds the empty scroll.
	 */
	public BasePanelView(Context context) {
		super(context);
		this.context = context;
		this.host = (PanelHost) context;
		this.model = host.getModel();
		this.requester = host.getRequester();
		this.footer = host.getFooter();
		this.resources = DrawableCache.getInstance(context);
		contentView = new RelativeLayout(context);
		addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scroll = new ScrollView(context);
		container = new RelativeLayout(context);
		// The container wraps its content in height, so the ScrollView scrolls once the content is
		// taller than the page.
		scroll.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Shows the loading view while the page's data is on its way. */
	public final void showLoading() {
		// Clearing first means contentView holds only one of the loading view and the scroll at a
		// time.
		contentView.removeAllViews();
		addLoadingView();
	}

	/** Shows the page built from the model. */
	public final void showContent() {
		contentView.removeAllViews();
		contentView.addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// buildContent runs after the scroll is attached. container is not cleared here, so each
		// further call adds its views again unless the subclass removes the old ones.
		buildContent();
	}

	protected abstract void addLoadingView();

	protected abstract void buildContent();

	/** Handles the reply to the page's last request. */
	public abstract void handleResponse(JSONObject resp);

	public final boolean isInteractive() {
		return interactive;
	}

	public final void setTitle(String title) {
		if (context instanceof Activity) {
			((Activity) context).setTitle(title);
		}
	}

	/**
	 * The card number form shows when there is no saved card, or when the user adds a new card
	 * and there is a form to show.
	 */
	public final boolean isPanMode() {
		// A null panInputConfig keeps the saved-card list even while showAddCard is set.
		return model.cards == null || model.cards.isEmpty() || (model.showAddCard && model.panInputConfig != null);
	}

	/** Back goes to the page below. */
	public void onBack() {
		closePage();
	}

	public final void closePage() {
		host.closePage(this);
	}

	public final void goToPage(int type) {
		// showPage answering false means the host has no page of that type.
		if (!host.showPage(type)) {
			showError(NoCardUtils.ERROR_UNAVAILABLE);
		}
	}

	/** Opens url in a browser the user picks, under title. */
	public final void openLink(String title, String url) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(Intent.createChooser(view, title));
	}

	public final void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ends the outstanding request and tells the user what went wrong. Without the server the
	 * payment cannot go on: confirming that error ends it as "fail".
	 */
	public final void showError(int code) {
		// The loading view is hidden and back is re-enabled before anything else, because the
		// error ends the request.
		footer.hideLoading();
		interactive = true;
		// Only a network error is fatal. Confirming any other error just closes the popup and
		// leaves the page open.
		final boolean fatal = code == NoCardUtils.ERROR_NETWORK;
		String message;
		switch (code) {
			case NoCardUtils.ERROR_NETWORK:
				message = LanguageStrings.current.networkErrorMessage;
				break;
			case NoCardUtils.ERROR_NO_DATA:
				message = LanguageStrings.current.noDataMessage;
				break;
			case NoCardUtils.ERROR_UNAVAILABLE:
				message = LanguageStrings.current.unavailableMessage;
				break;
			default:
				message = LanguageStrings.current.serverErrorMessage;
				break;
		}
		// The listeners must be set before setLabels, which builds the popup from the listeners
		// set at that moment.
		footer.setListeners(new View.OnClickListener() {
			public void onClick(View v) {
				dismissPopup();
				if (fatal) {
					// The status is set before closePage, so whatever runs on close already sees
					// "fail".
					model.result.status = "fail";
					closePage();
				}
			}
		}, null);
		footer.setLabels(LanguageStrings.current.exitTitle, message, LanguageStrings.current.confirmLabel, null);
	}

	public final void dismissPopup() {
		footer.dismissPopup();
	}
}

/*
 * Stand-in for the outside UnionPay payment plug-in's pay screen, com.unionpay.uppay.PayActivity,
 * which cannot be had here, nor its server. It shows the project's no-card page
 * (com.unionpay.mobile.android.nocard.views.NoCardPage) for the transaction in the "tn" extra,
 * with the card numbers used here before as saved cards. Every request the page makes fails, as
 * there is no UnionPay server to reach, so nothing is ever paid. It always hands back a
 * "pay_result" extra: "cancel" when the user leaves, "fail" when the payment cannot go on.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.unionpay.mobile.android.model.CardItem;
import com.unionpay.mobile.android.model.PaymentModel;
import com.unionpay.mobile.android.nocard.utils.NoCardUtils;
import com.unionpay.mobile.android.nocard.views.BasePanelView;
import com.unionpay.mobile.android.nocard.views.NoCardPage;
import com.unionpay.mobile.android.nocard.views.PanelFooter;
import com.unionpay.mobile.android.nocard.views.PanelHost;
import com.unionpay.mobile.android.nocard.views.PanelRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements PanelHost {

	/** The page type of NoCardPage, the only page here. */
	private static final int PAGE_NO_CARD = 2;
	private static final String PREFS = "uppay_saved_cards";
	private static final String KEY_PANS = "pans";

	private final PaymentModel model = new PaymentModel();
	private final List<BasePanelView> pages = new ArrayList<BasePanelView>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PanelFooter footer;
	private PanelRequester requester;
	private FrameLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Whatever ends this screen, the caller gets a result.
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		if (TextUtils.isEmpty(getIntent().getStringExtra("tn"))) {
			finishWith("fail");
			return;
		}
		footer = new PanelFooter(this);
		requester = new OfflineRequester();
		root = new FrameLayout(this);
		setContentView(root);
		try {
			model.title = "银联在线支付";
			model.loadingText = "正在加载...";
			model.panInputConfig = new JSONArray().put(new JSONObject().put("name", "pan").put("label", "银行卡号")
					.put("placeholder", "请输入银行卡号"));
			model.payAction = new JSONObject().put("label", "下一步").put("action", "pay");
			model.addCardAction = new JSONObject().put("label", "使用其他银行卡");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		final NoCardPage page = new NoCardPage(this);
		push(page);
		page.showLoading();
		handler.post(new Runnable() {
			public void run() {
				model.cards.addAll(savedCards());
				page.showContent();
			}
		});
	}

	@Override
	public void onBackPressed() {
		BasePanelView top = currentPage();
		if (top == null) {
			finishWith("cancel");
		} else if (top.isInteractive()) {
			top.onBack();
		}
	}

	public PaymentModel getModel() {
		return model;
	}

	public PanelRequester getRequester() {
		return requester;
	}

	public PanelFooter getFooter() {
		return footer;
	}

	public boolean showPage(int pageType) {
		if (pageType != PAGE_NO_CARD) {
			return false;
		}
		NoCardPage page = new NoCardPage(this);
		push(page);
		page.showContent();
		return true;
	}

	public void closePage(BasePanelView page) {
		pages.remove(page);
		root.removeView(page);
		if (model.result.status != null || pages.isEmpty()) {
			finishWith(model.result.status != null ? model.result.status : "cancel");
		} else {
			currentPage().setVisibility(View.VISIBLE);
		}
	}

	private void push(BasePanelView page) {
		BasePanelView below = currentPage();
		if (below != null) {
			below.setVisibility(View.GONE);
		}
		pages.add(page);
		root.addView(page);
	}

	private BasePanelView currentPage() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	private void finishWith(String status) {
		if (footer != null) {
			footer.hideLoading();
			footer.dismissPopup();
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", status));
		finish();
	}

	/** The card numbers paid with here before, paid by number again. */
	private List<CardItem> savedCards() {
		List<CardItem> cards = new ArrayList<CardItem>();
		JSONArray pans = readPans();
		for (int i = 0; i < pans.length(); i++) {
			String pan = pans.optString(i);
			String tail = pan.length() > 4 ? pan.substring(pan.length() - 4) : pan;
			cards.add(new CardItem(1, null, pan, "银行卡 尾号" + tail));
		}
		return cards;
	}

	private void rememberPan(String pan) {
		JSONArray pans = readPans();
		for (int i = 0; i < pans.length(); i++) {
			if (pan.equals(pans.optString(i))) {
				return;
			}
		}
		pans.put(pan);
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_PANS, pans.toString()).apply();
	}

	private JSONArray readPans() {
		try {
			return new JSONArray(getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_PANS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * There is no UnionPay server to reach: each request fails, after the page has shown its
	 * loading indicator.
	 */
	private final class OfflineRequester implements PanelRequester {
		public void sendCommand(String command, String data) {
			// A typed card number is offered as a saved card next time.
			if ("0".equals(model.payType) && !TextUtils.isEmpty(model.pan)) {
				rememberPan(model.pan);
			}
			fail();
		}

		public void queryUser(String userEntry) {
			fail();
		}

		public void queryLogin() {
			fail();
		}

		public void unbindCard(String cardId) {
			fail();
		}

		private void fail() {
			handler.post(new Runnable() {
				public void run() {
					BasePanelView top = currentPage();
					if (top != null) {
						top.showError(NoCardUtils.ERROR_NETWORK);
					}
				}
			});
		}
	}
}

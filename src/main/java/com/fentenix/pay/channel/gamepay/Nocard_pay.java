/*
 * The constructor builds one radio button per card type from the order's config and selects the
 * first. selectCard and the face-value buttons keep the chosen card and value in the card and
 * cardValue fields, which submit reads. submit checks the typed number and password, writes
 * PayInfo into the order, disables the button and sends the order. Whatever the answer, it is
 * posted to the handler and the activity finishes. cardValue is in yuan while the order price is
 * in fen.
 */
package com.fentenix.pay.channel.gamepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.MobileCardConfig;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.ui.resource.ResourceUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card entry of the phone/game card channel: the user picks a card type and a face value from the
 * order's MobileCardConfig, types the card number and password and submits. The card goes to the
 * server as the order's PayInfo {"CardType": name, "CardValue": face value in fen, "CardNo",
 * "CardPwd"}; the order's answer is posted to the handler as an OrderMsgResponse and the screen
 * closes.
 */
public class Nocard_pay extends LinearLayout {
	/** Shortest card number and card password taken. */
	static final int MIN_CARD_NO_LENGTH = 10;
	static final int MIN_CARD_PWD_LENGTH = 6;

	private final Activity activity;
	private final OrderBean orderBean;
	private final Handler handler;
	private final List<MobileCardConfig.Card> cards;
	private final RadioGroup cardTypes;
	private final RadioGroup cardValues;
	private final EditText cardNo;
	private final EditText cardPwd;
	private final Button submit;
	private MobileCardConfig.Card card;
	/**
	 * Face value, in yuan, of the selected button; it is multiplied by 100 wherever it meets the
	 * fen price.
	 */
	private int cardValue;

	public Nocard_pay(Activity activity, OrderBean orderBean, Handler handler, boolean portrait) {
		super(activity);
		this.activity = activity;
		this.orderBean = orderBean;
		this.handler = handler;
		setOrientation(VERTICAL);
		LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ipay_gamepay_layout"), this, true);

		TitleBarManage_subGmagePay titleBar = new TitleBarManage_subGmagePay(activity, this);
		titleBar.setMasterTitle(ResourceUtils.getString(activity,
				orderBean.getPayChannel().PayType == 1 ? "ipay_gamepay_title_mobile" : "ipay_gamepay_title_game"));
		// The price is held in fen and shown in yuan with two decimals, e.g. 2500 becomes "25.00".
		titleBar.setSubTitle(String.format(ResourceUtils.getString(activity, "ipay_gamepay_price"),
				new DecimalFormat("0.00").format(orderBean.getFinalPayPrice() / 100.0)));

		cardTypes = (RadioGroup) findViewById(ResourceUtils.getId(activity, "rg_gamepay_card_type"));
		cardValues = (RadioGroup) findViewById(ResourceUtils.getId(activity, "rg_gamepay_card_value"));
		cardNo = (EditText) findViewById(ResourceUtils.getId(activity, "et_gamepay_card_no"));
		cardPwd = (EditText) findViewById(ResourceUtils.getId(activity, "et_gamepay_card_pwd"));
		submit = (Button) findViewById(ResourceUtils.getId(activity, "btn_gamepay_submit"));
		cardTypes.setOrientation(portrait ? VERTICAL : HORIZONTAL);

		cards = orderBean.getConfigInfo().getAllCardList();
		for (final MobileCardConfig.Card item : cards) {
			RadioButton button = new RadioButton(activity);
			button.setText(item.name);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCard(item);
				}
			});
			cardTypes.addView(button);
		}
		if (!cards.isEmpty()) {
			((RadioButton) cardTypes.getChildAt(0)).setChecked(true);
			selectCard(cards.get(0));
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** Shows the face values of the card; the smallest one covering the price is picked, else the largest. */
	private void selectCard(MobileCardConfig.Card item) {
		card = item;
		cardValues.removeAllViews();
		RadioButton picked = null;
		for (final Integer value : item.values) {
			RadioButton button = new RadioButton(activity);
			button.setText(String.format(ResourceUtils.getString(activity, "ipay_gamepay_value_item"), value));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardValue = value;
				}
			});
			cardValues.addView(button);
			// cardValue here is the value picked so far, so the pick moves on while that value is
			// below the price. With values 10, 30, 50 and a price of 2500, the loop picks 10, then
			// 30 since 1000 < 2500, then keeps 30 since 3000 is not below 2500. With a price of
			// 6000 the last value is kept, which is the largest only if the values are in
			// ascending order.
			if (picked == null || cardValue * 100 < orderBean.getFinalPayPrice()) {
				picked = button;
				cardValue = value;
			}
		}
		// With an empty value list nothing is checked, and cardValue keeps the previous card's
		// value.
		if (picked != null) {
			picked.setChecked(true);
		}
	}

	private void submit() {
		String no = cardNo.getText().toString().trim();
		String pwd = cardPwd.getText().toString().trim();
		String refused = null;
		// The checks run in this order and only the first failure is shown; e.g. a 9-character
		// number is refused before the password is looked at.
		if (TextUtils.isEmpty(no)) {
			refused = ResourceUtils.getString(activity, "ipay_gamepay_card_no_empty");
		} else if (no.length() < MIN_CARD_NO_LENGTH) {
			refused = String.format(ResourceUtils.getString(activity, "ipay_gamepay_card_no_short"), MIN_CARD_NO_LENGTH);
		} else if (TextUtils.isEmpty(pwd)) {
			refused = ResourceUtils.getString(activity, "ipay_gamepay_card_pwd_empty");
		} else if (pwd.length() < MIN_CARD_PWD_LENGTH) {
			refused = String.format(ResourceUtils.getString(activity, "ipay_gamepay_card_pwd_short"), MIN_CARD_PWD_LENGTH);
		}
		if (refused != null) {
			Toast.makeText(activity, refused, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject payInfo = new JSONObject();
		try {
			payInfo.put("CardType", card.name);
			// Sent in fen: a face value of 30 becomes 3000.
			payInfo.put("CardValue", cardValue * 100);
			payInfo.put("CardNo", no);
			payInfo.put("CardPwd", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		orderBean.setPayInfo(payInfo.toString());
		// Keeps a second tap from sending the order twice while the request runs. The screen
		// closes when the request answers, so the button is not re-enabled here.
		submit.setEnabled(false);
		new OnOrder().requestOrder(activity, orderBean, new AbstractAsyncTask.Callback() {
			@Override
			public void onCallback(Object obj) {
				// Only obj is set, so the receiver gets what 0 and must read the OrderMsgResponse
				// from obj.
				Message msg = new Message();
				msg.obj = (OrderMsgResponse) obj;
				handler.sendMessage(msg);
				activity.finish();
			}
		});
	}
}

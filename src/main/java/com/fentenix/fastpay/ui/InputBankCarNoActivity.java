/*
 * Collects a bank card number while binding a card and reacts to what the card flow returns.
 * onCreate sets up the title bar, a length-limited numeric field with a clear button, and a text
 * watcher that enables the next button once at least 14 digits are entered. The next button wraps
 * the number in a single CardNum element and passes it to BankCardFlow.submitElements along with
 * messageHandler. That handler later receives the result on the main thread and opens the
 * more-info screen or shows a dialog or toast. Back presses and the closing dialogs call
 * finishOneKeyPay and report onSuccess or onFailure to BankCardFlow.listener.
 */
package com.fentenix.fastpay.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.AppContext;
import com.fentenix.fastpay.state.PaySession;
import com.fentenix.fastpay.view.TitleBarManageOneClick;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.pay.BankCardFlow;
import com.fentenix.protocol.element.CardEntity;
import com.fentenix.protocol.response.PageInfo;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.CardNumberFormatter;
import com.fentenix.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定银行卡时输入银行卡号
 */
public class InputBankCarNoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = InputBankCarNoActivity.class
			.getSimpleName();

	/**
	 * Read as a boolean into payPending in onCreate; it defaults to false when the extra is
	 * absent.
	 */
	public final static String EXTRA_KEY_ROOT_ACTIVITY = "rootActivity";
	public final static String EXTRA_KEY_CARDNO = "cardno";

	private TitleBarManageOneClick titleBar;
	private TextView masterTitleView;

	private Context context;
	private Button nextButton;
	private EditText cardNumberEdit;
	private ImageView clearButton;

	private LinearLayout tipLayout;
	private TextView tipValueView;
	
	private RelativeLayout backLayout;

	/**
	 * Bound to the main looper, so results sent to it run handleMessage on the UI thread, where
	 * the dialogs and activity starts below are allowed.
	 */
	private MessageHandler messageHandler = new MessageHandler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtils.getLayout(this, "fentenix_oneclickpay_layout_input_card_no"));

		this.context = this;

		View headerView = findViewById(ResourceUtils.getId(this,
				"fentenix_oneclick_title_bar"));
		this.titleBar = new TitleBarManageOneClick(this, headerView);
		titleBar.setMasterTitle(ResourceUtils.getString(this,
				"card_no"));
		titleBar.setSubTitle(ResourceUtils.getString(this,
				"bank_common_sub_title"));
		titleBar.setRightImageView(-1, View.GONE);
		//返回按钮
		backLayout = (RelativeLayout) headerView.findViewById(ResourceUtils.getId(this, "title_bar_layout_back"));
		backLayout.setOnClickListener(this);
		
		this.nextButton = (Button) findViewById(ResourceUtils.getId(this,
				"nextStepButton"));
		// Stays disabled until the text watcher below counts at least 14 digits.
		nextButton.setEnabled(false);
		this.nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The number is read through CardNumberFormatter rather than the raw field text.
				// An empty result shows a toast and submits nothing.
				String cardNo = CardNumberFormatter
						.getCleanText(cardNumberEdit);

				if (TextUtils.isEmpty(cardNo)) {
					Toast.makeText(InputBankCarNoActivity.this, "卡号不能为空",
							Toast.LENGTH_LONG).show();
					return;
				}

				// The submission is an array with one element named CardNum. Its outcome comes
				// back to messageHandler as a Message whose arg1 selects the case.
				List<CardEntity> list = new ArrayList<CardEntity>();

				CardEntity item = new CardEntity();
				item.name = "CardNum";
				item.value = cardNo;
				list.add(item);

				// 1.银行卡号统计
				AnalyticsSession.trackEvent("010003", null);

				BankCardFlow.submitElements(InputBankCarNoActivity.this, "cardno", list.toArray(new CardEntity[list.size()]),
						messageHandler);
			}
		});

		// The session is filled with fixed values right here. It then only decides the field's
		// visibility, title, hint and tip below.
		PaySession session = new PaySession();

		this.payPending = getIntent().getBooleanExtra(EXTRA_KEY_ROOT_ACTIVITY, false);

		session.setFieldName("CardNum");
		session.setRequired();
		session.setTitle("卡    号");
		session.setHint("请输入银行卡号");
		session.setHasTip(true);
		session.setTip("采用银联标准技术加密");
		session.setLoading();
		
		View v = findViewById(ResourceUtils.getId(this, "layout_bankcard_num"));

		// 如果显示传过来的数据
		if (session.isRequired()) {
			v.setVisibility(View.VISIBLE);
			cardNumberEdit = (EditText) v.findViewById(ResourceUtils.getId(this,
					"cardNumberEditText"));
			cardNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// 显示软键盘
			showSoftKeyBoard(cardNumberEdit);
			// 设置最多输入25个字符的限制（防止有人输入超长的字符串类型）
			InputFilter[] fArray = new InputFilter[1];
			// The limit counts every character in the field, spaces included.
			fArray[0] = new InputFilter.LengthFilter(25);
			cardNumberEdit.setFilters(fArray);
			// 标题
			masterTitleView = (TextView) v.findViewById(ResourceUtils.getId(this,
					"tv_master_title"));
			masterTitleView.setText(session.getTitle());
			// 卡号
			cardNumberEdit.setHint(session.getHint());
			// 清除按钮
			clearButton = (ImageView) v.findViewById(ResourceUtils.getId(this,
					"clear"));
			// Hidden until the watcher sees a non-empty number.
			clearButton.setVisibility(View.INVISIBLE);
			// 提示
			tipLayout = (LinearLayout) v.findViewById(ResourceUtils.getId(this, "tip_layout"));
			if (session.hasTip()) {
		        tipLayout.setVisibility(View.VISIBLE);
		        tipValueView = (TextView) v.findViewById(ResourceUtils.getId(this, "tv_tip_value"));
			    tipValueView.setHint(session.getTip());
		    } else {
		        tipLayout.setVisibility(View.GONE);
		    }
			
			// 点击清除按钮清除输入的内容
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardNumberEdit.setText("");
					clearButton.setVisibility(View.INVISIBLE);
				}
			});
			// 设置卡号的分组显示格式
			@SuppressWarnings("unused")
			CardNumberFormatter cardNumberFormatter = new CardNumberFormatter(
					cardNumberEdit);

			cardNumberEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// An empty field disables next and hides the clear button.
					if (s.length() <= 0) {
						nextButton.setEnabled(false);
						clearButton.setVisibility(View.INVISIBLE);
					} else {
						// Spaces are stripped before counting. For example, "6222 0212 3456 78"
						// becomes 14 digits and enables next, while 13 digits keep it disabled. A
						// field holding only spaces leaves cardNo empty, which also hides the
						// clear button.
						String cardNo = s.toString().replace(" ", "").trim();
						if (TextUtils.isEmpty(cardNo) || cardNo.length() < 14) {
							nextButton.setEnabled(false);
						} else {
							nextButton.setEnabled(true);
						}

						if (TextUtils.isEmpty(cardNo)) {
							clearButton.setVisibility(View.INVISIBLE);
						} else {
							clearButton.setVisibility(View.VISIBLE);
						}
					}

				}
			});

		} else {
			v.setVisibility(View.GONE);
		}

		AppContext.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// The id is looked up on every click. The back button ends the flow just as onBackPressed
		// and onKeyBack do: it finishes, reports onFailure and tracks event 010004.
		if (v.getId() ==  ResourceUtils.getId(this, "title_bar_layout_back")) {
			//关闭当前界面
			this.finishOneKeyPay();
			BankCardFlow.listener.onFailure();
			AnalyticsSession.trackEvent("010004", null);
		} else if ( v.getId() == ResourceUtils.getId(this, "clear")) {
			cardNumberEdit.setText("");
			nextButton.setEnabled(false);
			clearButton.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets a ProgressDialog. Only id 0 is configured, in onPrepareDialog.
		switch (id) {
		case 0:
			return new ProgressDialog(this);

		default:
			return new ProgressDialog(this);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id) {
		case 0:
			// The cast holds because onCreateDialog returns a ProgressDialog for every id. Making
			// it non-cancelable keeps the user from dismissing it while the card information
			// loads.
			final ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在获取银行卡信息...");
			break;

		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	final class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {

			PageInfo pageInfo;

			// The case is chosen by arg1, and the type of obj depends on it: PageInfo for 20110
			// and 20113, String for 20111.
			switch (msg.arg1) {
			case 20110:
				// 转跳界面
				Intent intent = new Intent();
				// The page data travels to the next screen as the "cardinfo" extra, so PageInfo
				// must be Parcelable or Serializable for this putExtra overload to apply.
				intent.putExtra("cardinfo", (PageInfo) msg.obj);
				intent.setClass(InputBankCarNoActivity.this,
						InputBankCarMoreInfoActivity.class);
				startActivity(intent);
				break;

			case 20113:
				pageInfo = (PageInfo) msg.obj;
				
				// This check comes first, so codes 1001 and 1010 never reach the exit or 0 to 5
				// checks. The user either dismisses the dialog and stays on this screen or opens
				// the bank list page. The break after tracking skips the rest of the case.
				if (pageInfo.getHeader().code == 1001 || 
					pageInfo.getHeader().code == 1010 ) {
					
					CommonDialog.Builder builderBack = new CommonDialog.Builder(context);
					builderBack.setTitle("提示");
					builderBack.setMessage(pageInfo.getHeader().message);
					builderBack.setPositiveButton("返回", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					
					builderBack.setNeutralButton("查看银行卡列表", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							
							Intent intentWeb = new Intent();
							// The bank list URL comes from PayConfigHelper and is passed under
							// "key", with the page title under "title".
							intentWeb.putExtra("key", PayConfigHelper.getInstance().getBankListUrl());
							intentWeb.putExtra("title", CommonWebActivity.BANK_LIST);
							intentWeb.setClass(context, CommonWebActivity.class);
							context.startActivity(intentWeb);
						}
					});
					
					builderBack.show();
					//统计#银行卡已添加#
					Map<String, String> bankParams = new HashMap<String, String>();
					bankParams.put("msg", "-95");
					bankParams.put("code", String.valueOf(pageInfo.getHeader().code));
					AnalyticsSession.trackEvent("98", bankParams);
					break;
				}

				// The pageId is compared ignoring case. Confirming this dialog ends the flow as a
				// success, unlike the 0 to 5 branch below.
				if (!TextUtils.isEmpty(pageInfo.pageId) && pageInfo.pageId.equalsIgnoreCase("exit")) {
					CommonDialog.Builder exitBuilder = new CommonDialog.Builder(InputBankCarNoActivity.this);
					exitBuilder.setTitle("提示");
					exitBuilder.setMessage(pageInfo.getHeader().message);
					exitBuilder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishOneKeyPay();
							BankCardFlow.listener.onSuccess();
						}
					});
					exitBuilder.show();
					exitBuilder.setPositiveButton_bg(InputBankCarNoActivity.this, "fentenix_oneclick_confirm_disable");
					break;
				}
				
				// Codes 0 through 5 inclusive end the flow with onFailure once confirmed. Any
				// other code, such as 7 or -1, only shows a toast and leaves the user on this
				// screen to retry.
				if (pageInfo.getHeader().code >= 0 && pageInfo.getHeader().code <= 5) {
					CommonDialog.Builder b = new CommonDialog.Builder(InputBankCarNoActivity.this);
					b.setTitle("提示");
					b.setMessage(pageInfo.getHeader().message);
					b.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishOneKeyPay();
							BankCardFlow.listener.onFailure();
						}
					});
					b.show();
					b.setPositiveButton_bg(InputBankCarNoActivity.this, "fentenix_oneclick_confirm_disable");
				} else {
					Toast.makeText(InputBankCarNoActivity.this, pageInfo.getHeader().message, Toast.LENGTH_LONG).show();
				}

				break;

			// The error text arrives as a String. Confirming ends the flow and reports onFailure
			// to the listener.
			case 20111:
				CommonDialog.Builder b = new CommonDialog.Builder(InputBankCarNoActivity.this);
				b.setTitle("提示");
				String errorMessage = (String) msg.obj;
				b.setMessage(errorMessage);
				b.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishOneKeyPay();
						BankCardFlow.listener.onFailure();
					}
				});
				b.show();
				b.setPositiveButton_bg(InputBankCarNoActivity.this, "fentenix_oneclick_confirm_disable");
				
				//加载失败统计
				Map<String, String> params = new HashMap<String, String>();
				params.put("msg", "-97");
				params.put("code", "-1");
				AnalyticsSession.trackEvent("98", params);
				break;

			default:
				// An unknown arg1 is only logged, and the screen stays as it is.
				Logger.error("return error");
			}

		}
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed() is not called. Closing relies on finishOneKeyPay, and the listener
		// learns of the cancel through onFailure.
		this.finishOneKeyPay();
		BankCardFlow.listener.onFailure();
		AnalyticsSession.trackEvent("010004", null);
	}

	@Override
	public void onKeyBack() {
		// Does the same as onBackPressed: finishes, reports onFailure and tracks event 010004.
		this.finishOneKeyPay();
		BankCardFlow.listener.onFailure();
		AnalyticsSession.trackEvent("010004", null);
	}

	@Override
	public void onKeyBackCancle() {
		// Leaves the cancel choice entirely to BaseActivity.
		super.onKeyBackCancle();
	}

	@Override
	public void onKeyBackSure() {
		// Leaves the confirm choice entirely to BaseActivity.
		super.onKeyBackSure();
	}

}

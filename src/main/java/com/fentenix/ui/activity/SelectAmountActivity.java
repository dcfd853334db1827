/*
 * Shows the amounts a pay type allows as a grid, plus a field for a typed amount, and starts the
 * charge for the chosen value. onCreate runs initTitleUI, initUI and then initData. initData reads
 * the Paytype_Schema from the intent, keeps only the amounts inside the schema's fee limits and
 * builds a SelectAmountGridView with them. Picking a cell clears the typed amount, and typing
 * deselects the grid; the shared inputDeno flag and the grid's selected position record which of
 * the two is active. On submit, the amount becomes payAmount in hundredths, and startPay may show
 * a fee dialog before it hands off to the pay hub or the SDK charge.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.view.TitleBarManageUI;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AmountFormatter;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择充值面额的activity <br/>
 * 1.可以通过支付方式对象参数，构造选择面额界面 </br> 2.封装数据
 */
public class SelectAmountActivity extends PayBaseActivity implements View.OnClickListener
{
	/**
	 * Also the intent extra key that initData reads the Paytype_Schema from, so a caller must put
	 * the schema under this name.
	 */
	public static final String TAG = SelectAmountActivity.class.getSimpleName();

	/**
	 * 充值金额列表
	 */
	private ArrayList amountList;
	/**
	 * 标题栏管理类
	 */
	private TitleBarManageUI titleBar;
	/**
	 * 默认支付方式对象
	 */
	private Paytype_Schema paytypeSchema;
	/**
	 * Its listener sends either the grid pick or the validated typed amount to startPay.
	 */
	private Button submitButton;
	/**
	 * 返回键按钮
	 */
	private RelativeLayout backLayout;
	/**
	 * 虚拟币数量
	 */
	private TextView virtualCurrencyText;
	/**
	 * 虚拟币单位
	 */
	private TextView virtualCurrencyUnitText;
	/**
	 * 金额显示布局
	 */
	private LinearLayout gridLayout;
	/**
	 * 自定义GridView对象
	 */
	private SelectAmountGridView gridView;
	/**
	 * Typed amount in whole units. It is looked up only when the filtered list is non-empty, so it
	 * stays null when there are no amounts.
	 */
	private EditText amountInput;
	private RelativeLayout selectAmountRoot;
	private ScrollView scrollView;
	private LinearLayout selectAmountLayout;
	/**
	 * Taken from gridView the first time it is needed, then reused to redraw the cell highlight.
	 */
	private SelectAmountGridView.ImageAdapter amountAdapter;
	/**
	 * 是否使用自定义输入的金额
	 */
	private boolean inputDeno = false;
	/**
	 * Minimum in whole units. The input hint and the submit check apply only when it is above
	 * zero.
	 */
	private int minAmount;
	/**
	 * Amount in hundredths of the displayed unit (for example 50 becomes 5000). The submit handler
	 * or validateAmount sets it, and startPay reads it.
	 */
	private int payAmount = 0;
	private int extraAmount = 0;

	/**
	 * 选择面额回调接口
	 */
	public interface onCallBackGridView
	{
		/**
		 * 选择GridView
		 * 
		 * @param selectPos
		 */
		void oncallBack(int selectPos);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceUtils.getLayoutId(this, "ipay_ui_select_amount_layout"));

		// The title bar must exist before initData, which sets its master title from the schema.
		initTitleUI();

		initUI();

		// Runs after initUI because these views are looked up there.
		selectAmountRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
		gridLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		scrollView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		selectAmountLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

		// Runs last because it fills views found by initUI and reads paytypeSchema, which every
		// click handler uses later.
		initData();
	}

	private void initTitleUI()
	{
		View contentView = findViewById(ResourceUtils.getId(this, "title_bar"));
		titleBar = new TitleBarManageUI(this, contentView);
		titleBar.setSubTitle(PayConfigHelper.getInstance().getPayHub_title());
		backLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getId(this, "title_bar_layout_back"));
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// paytypeSchema is read at click time, after initData has set it. Pay types
				// outside these cases log no event but still finish.
				switch (paytypeSchema.PayType) {
				case 4:
					AnalyticsSession.trackEvent("recharge_cup_backtolist", null);
					break;
				case 6:
					AnalyticsSession.trackEvent("recharge_ifastpay_backtolist",
							null);
					break;
				case 401:
				case 501:
					AnalyticsSession.trackEvent("recharge_alipay_backtolist",
							null);
					break;
				case 402:
				case 502:
					AnalyticsSession.trackEvent("recharge_tenpay_backtolist",
							null);
					break;
				case 403:
					AnalyticsSession.trackEvent("recharge_wechatpay_backtolist",
							null);
					break;
				case 16:
					AnalyticsSession.trackEvent("recharge_baidupay_backtolist",
							null);
					break;
				default:
					break;
				}
				finish();

			}
		});
	}

	private void initUI()
	{
		virtualCurrencyText = (TextView) findViewById(ResourceUtils.getId(this, "tv_VirtualCurrency"));
		virtualCurrencyUnitText = (TextView) findViewById(ResourceUtils.getId(this, "tv_VirtualCurrency_unit"));
		virtualCurrencyUnitText.setText(PayConfigHelper.getInstance().getUnit());

		submitButton = (Button) findViewById(ResourceUtils.getId(this, "btn_submit_pay"));
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Logs a per-pay-type event first, so the event is sent even when the checks below
				// reject the input.
				switch (paytypeSchema.PayType) {
				case 4:
					AnalyticsSession.trackEvent("recharge_pay_cup", null);
					break;
				case 6:
					AnalyticsSession.trackEvent("recharge_pay_ifastpay", null);
					break;
				case 401:
				case 501:
					AnalyticsSession.trackEvent("recharge_pay_alipay", null);
					break;
				case 402:
				case 502:
					AnalyticsSession.trackEvent("recharge_pay_tenpay", null);
					break;
				case 403:
					AnalyticsSession.trackEvent("recharge_pay_wechatpay", null);
					break;
				case 16:
					AnalyticsSession.trackEvent("recharge_pay_baidupay", null);
					break;
				default:
					break;
				}

				// The checks run in order: typed mode with an empty field, then an empty amount
				// list, and only then the grid selection or the typed amount.
				if (inputDeno && TextUtils.isEmpty(amountInput.getText()))
				{
					showToastAtCenter("输入的金额不能为空,请重新输入!");
				} else if (amountList == null || amountList.isEmpty())
				{
					Logger.log("充值金额列表为空~~~~~");
					showToastAtCenter("暂无可用的充值金额,请选择其他支付方式!");
				} else
				{
					// A position of -1 means typing has cleared the grid selection, so the typed
					// value is validated instead.
					int pos = gridView.getSelectPos();
					if (pos != -1)
					{
						payAmount = gridView.getSelectedAmount();
						// Converts whole units to hundredths: a selected 30 becomes 3000.
						payAmount = payAmount * 100;
						startPay();
					} 
					else if (validateAmount(amountInput))
					{
						// Example: minAmount 10 and a typed 5 give payAmount 500, which is below
						// 1000, so the field is cleared and payment does not start.
						if(minAmount > 0  && payAmount < minAmount*100)
						{
							amountInput.setText("");
							showToastAtCenter("银联充值最低需要"+minAmount+"元，请重新输入金额");
						}else
						{
							startPay();
						}
					}
				}
			}
		});

		selectAmountRoot = (RelativeLayout) findViewById(ResourceUtils.getId(this, "rl_select_amount"));
		gridLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_gridview"));
		scrollView = (ScrollView) findViewById(ResourceUtils.getId(this, "sv_select_amount"));
		selectAmountLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_select_amount"));
	}

	/**
	 * Does nothing; the buttons and the back layout use their own anonymous listeners.
	 */
	@Override
	public void onClick(View v)
	{

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentenix.ui.activity.PayBaseActivity#initData()
	 */
	@Override
	protected void initData()
	{
		// 设置支付方式数据
		paytypeSchema = (Paytype_Schema) getIntent().getSerializableExtra(TAG);

		// The charge list holds whole-unit amounts, while Minpayfee and MaxPayFee are in
		// hundredths.
		amountList = (ArrayList) PayConfigHelper.getInstance().getChargeList(paytypeSchema);

		List<Integer> chargeList = amountList;
		ArrayList newlist = new ArrayList();
		// Keeps each amount whose value times 100 lies within [Minpayfee, MaxPayFee]. With limits
		// 100 and 50000, the list 1, 10, 1000 keeps 1 and 10, because 1000 becomes 100000. A null
		// list leaves an empty list.
		if (chargeList != null)
		{
			for (Integer integer : chargeList)
			{
				BigDecimal bigDecimal = new BigDecimal(integer).multiply(new BigDecimal(100));
				int value = bigDecimal.intValue();
				if (value >= paytypeSchema.Minpayfee && value <= paytypeSchema.MaxPayFee)
				{
					newlist.add(integer);
				}
			}
		}
		amountList = newlist;

		titleBar.setMasterTitle(paytypeSchema.PayTypeDesc + "充值");
		// The grid is built only once. Later initData calls just swap its data.
		if (gridView == null)
		{
			gridView = new SelectAmountGridView(this, amountList, new onCallBackGridView()
			{
				@Override
				public void oncallBack(int selectPos)
				{
					// Redraws every cell so only the clicked one is highlighted.
					if (amountAdapter == null)
					{
						amountAdapter = gridView.getAmountAdapter();
					}
					amountAdapter.notifyDataSetChanged();
					// Shows the net amount after the fee for the picked value. For 10 at rate 2,
					// calcActualAmount gives 98, and 9800 is passed to the formatter.
					double amount = calcActualAmount(gridView.getSelectedAmount()) * 100;
					virtualCurrencyText.setText(AmountFormatter.formatAmount(amount, ""));

					// Clearing the field fires the watcher with empty text, which resets inputDeno
					// to false so submit uses the grid pick.
					amountInput.setText("");
					amountInput.clearFocus();
					amountInput.setCursorVisible(false);
					closedSoftKeyBoard();
				}
			});
			// Landscape gets 5 columns; every other orientation gets 3.
			switch (getRequestedOrientation())
			{
			// 横屏
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				gridLayout.addView(gridView.initLayout(5));
				break;

			default:
				gridLayout.addView(gridView.initLayout(3));
				break;
			}
		} else
		{
			gridView.setDataList(amountList);
		}

		// Everything below needs at least one amount, because getSelectedAmount falls back to the
		// first item.
		if (amountList != null && amountList.size() > 0)
		{
			// 虚拟币显示关联
			double amount = calcActualAmount(gridView.getSelectedAmount()) * 100;
			virtualCurrencyText.setText(AmountFormatter.formatAmount(amount, ""));

			amountInput = (EditText) findViewById(ResourceUtils.getId(this, "et_input_amount"));
			if(minAmount > 0)
				amountInput.setHint("最低充值金额"+minAmount+"元");
			amountInput.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Any typed text switches to custom mode. Empty text switches back without
					// restoring a grid selection.
					if (s.length() > 0)
					{
						inputDeno = true;
						// Setting -1 matches no cell, so the redraw below unhighlights the whole
						// grid.
						gridView.setSelectPos(-1);
						// The key listener allows digits only and the filter allows at most 5
						// characters, so the text fits an int.
						int deno = Integer.parseInt(amountInput.getText().toString().trim());
						if (amountAdapter == null)
						{
							amountAdapter = gridView.getAmountAdapter();
						}
						amountAdapter.notifyDataSetChanged();
						// 虚拟币显示关联
						double amount = calcActualAmount(deno) * 100;
						virtualCurrencyText.setText(AmountFormatter.formatAmount(amount, ""));
					} else
					{
						inputDeno = false;
					}
				}
			});

			amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// Shows the cursor on any focus change; the grid callback hides it again.
					amountInput.setCursorVisible(true);
				}
			});

			// 设置最大长度
			int length = paytypeSchema.MaxPayFee / 100;
			// Digit count of the maximum in whole units: MaxPayFee 50000 gives 500, which is 3
			// digits.
			String lenStr = "" + length;
			Logger.log("最大充值金额：~~~~~" + paytypeSchema.MaxPayFee);
			Logger.log("金额位数：~~~~~" + lenStr);
			amountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(lenStr.length()) });
			int maxLength = 5;
			InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
			// Replaces the filter set just above, so the field takes up to 5 characters (99999).
			amountInput.setFilters(filters);
			amountInput.setSingleLine(true);
			// Allows only the characters 0 to 9, so signs and decimal points cannot be typed.
			amountInput.setKeyListener(new NumberKeyListener()
			{
				@Override
				public int getInputType()
				{
					return InputType.TYPE_CLASS_NUMBER;
				}

				@Override
				protected char[] getAcceptedChars()
				{
					char[] desired = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
					return desired;
				}
			});
		} else
		{
			Logger.log("充值金额列表为空~~~~~");
		}
	}

	public boolean isInputDeno()
	{
		return inputDeno;
	}

	public void setInputDeno(boolean inputDeno)
	{
		this.inputDeno = inputDeno;
		// Clearing the text also fires the watcher, which keeps inputDeno false.
		if (!inputDeno && amountInput != null)
		{
			amountInput.setText("");
		}
		
	}

	/**
	 * 开始充值
	 */
	private void startPay()
	{
		BigDecimal hundred = new BigDecimal(100);
		DecimalFormat df = new DecimalFormat("0.00");
		BigDecimal payAmountbig = new BigDecimal(payAmount);
		// 规则：手续费＝交易金额*手续费率
		BigDecimal feeb = payAmountbig.multiply(new BigDecimal(paytypeSchema.RechrRate).divide(hundred));
		// intValue truncates, so a fee under one hundredth becomes 0 and skips the dialog.
		int fee = feeb.intValue();
		if (fee > 0)
		{
			// Net amount in whole units. (1000 - 20) / 100 gives 9.80 after formatting.
			BigDecimal actualEntryAmount = new BigDecimal(payAmount - fee).divide(hundred);
			String entrStr = df.format(actualEntryAmount);
			Logger.log("实际到账:" + entrStr);
			// The net amount is turned back into hundredths (9.80 becomes about 980) so all three
			// values go through the same formatter.
			String content = getString(ResourceUtils.getStringId(this, "ipay_sub_game_chargefeee_tips"),
					AmountFormatter.formatAmount(payAmount, ""), AmountFormatter.formatAmount(fee, ""), AmountFormatter.formatAmount(Float.valueOf(entrStr).floatValue() * 100, ""));

			new CommonDialog.Builder(this).setTitle(ResourceUtils.getString(this, "ipay_common_dialog_title"))
					.setMessage(content).setCancelable(false)
					.setNeutralButton("继续支付", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							arg0.dismiss();
							// This is the same dispatch as the no-fee branch below. Pay type 6
							// goes to the hub activity, and every other type is charged through
							// the SDK.
							if (paytypeSchema.PayType == 6)
							{
								if (needPayPassword(payAmount))
								{
									paytypeSchema.reqPayPwd = 1;
								}
								startPayHub(paytypeSchema, payAmount);
							} else
							{
								FenteNix.mSDKMain.startCharge(FenteNix.mSDKMain.buildChargeInfo(paytypeSchema, payAmount), SelectAmountActivity.this);
							}
						}
					})
					.setNegativeButton("其他支付方式", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							// Only closes the dialog; the user stays on this screen to change the
							// amount or go back.
							arg0.dismiss();

						}
					}).show();
		} else
		{
			if (paytypeSchema.PayType == 6)
			{
				// Asks for the pay password when the amount is over the no-password limit for the
				// user type.
				if (needPayPassword(payAmount))
				{
					paytypeSchema.reqPayPwd = 1;
				}
				startPayHub(paytypeSchema, payAmount);
			} else
			{
				FenteNix.mSDKMain.startCharge(FenteNix.mSDKMain.buildChargeInfo(paytypeSchema, payAmount), SelectAmountActivity.this);
			}
		}

	}

	/**
	 * True only when payvalue is above the cashier's no-password limit and the user type equals
	 * "T".
	 */
	private static boolean needPayPassword(int payvalue){
		boolean isneedPayPwd = false;
		if(payvalue > Cashier.instance().getNoPwdLimit() && Cashier.instance().getUserType().equals("T"))
			isneedPayPwd= true ;
		return isneedPayPwd;
	}
	private void startPayHub(Paytype_Schema schema, int payvalue)
	{
		Intent intent = new Intent();
		// Pay type 6 opens MiniPayHubActivity and 5 opens FenteNixHubActivity. In this class it is
		// only called with type 6.
		if (6 == schema.PayType)
		{
			intent.setClass(this, MiniPayHubActivity.class);
		} else if (5 == schema.PayType)
		{
			intent.setClass(this, FenteNixHubActivity.class);
		}
		// Marks this as a charge started from this screen and passes the pay type and the amount
		// in hundredths.
		intent.putExtra("COME_TYPE", 1);
		intent.putExtra("PAY_TYPE_MARK", schema.PayType);
		intent.putExtra("PAY_TYPE_ISCHAEGE_MARK", true);
		intent.putExtra("PAY_TYPE_VALUE_MARK", payvalue);
		startActivity(intent);
	}
	
	/**
	 * 校验充值金额是否在支付方式支持的金额范围内
	 * @param usrInput  用户输入的金额 -> 元
	 * @return
	 */
	private boolean validateAmount(EditText usrInput)
	{
		// 当用户输入时
		String usrAmount = usrInput.getText().toString();
		try
		{
			// Every failing check clears the field, except this one for an already empty field,
			// and shows a toast before returning false.
			if (TextUtils.isEmpty(usrAmount))
			{
				String string = "输入的金额不能为空,请重新输入!";
				showToastAtCenter(string);
				return false;
			}
			// The key listener allows digits only, but any parse failure still goes to the catch
			// below.
			float f = Float.parseFloat(usrAmount);
			if (TextUtils.isEmpty(usrAmount))
			{
				String string = "您输入的金额不正确,请重新输入!";
				Logger.log("最大充值金额：" + paytypeSchema.MaxPayFee);
				// 重置文本框
				usrInput.setText("");
				showToastAtCenter(string);
				return false;
			} else if ((int) (f * 100) <= 0)
			{
				String string = "输入的最小金额为1元,请重新输入!";
				Logger.log("最大充值金额：" + paytypeSchema.MaxPayFee);
				// 重置文本框
				usrInput.setText("");
				showToastAtCenter(string);
				return false;
			} else if (f * 100 > paytypeSchema.MaxPayFee)
			{
				// The maximum is shown in whole units by integer division: 50050 shows as 500.
				String string = "您最多可支付" + paytypeSchema.MaxPayFee / 100 + "元";
				Logger.log("最大充值金额：" + paytypeSchema.MaxPayFee);
				// 重置文本框
				usrInput.setText("");
				showToastAtCenter(string);
				return false;
			} else if (f * 100 < paytypeSchema.Minpayfee)
			{
				String string = "您最少需支付" + paytypeSchema.Minpayfee / 100 + "元";
				Logger.log("最大充值金额：" + paytypeSchema.MaxPayFee);
				// 重置文本框
				usrInput.setText("");
				showToastAtCenter(string);
				return false;
			}
			// On success it stores the amount in hundredths as a side effect: "12" becomes 1200.
			payAmount = (int) (Float.parseFloat(usrAmount) * 100);
			return true;
		} catch (Exception e)
		{
			String string = "您输入的金额不合法,请重新输入!";
			// 重置文本框
			usrInput.setText("");
			showToastAtCenter(string);
			return false;
		}
	}

	/**
	 * 计算扣除手续费后的虚拟币数量
	 * 
	 * @param usrAmount
	 */
	private double calcActualAmount(int usrAmount)
	{
		BigDecimal amount = new BigDecimal(usrAmount);
		// Fee part in whole units: 10 at rate 2 gives 0.2. Dividing by 100 always ends, so no
		// rounding mode is needed.
		BigDecimal actualEntryAmount = amount.multiply(new BigDecimal(paytypeSchema.RechrRate).divide(new BigDecimal(100)));
		// (10 - 0.2) × 10 = 98; callers then multiply by 100 before formatting.
		return amount.subtract(actualEntryAmount).multiply(new BigDecimal(10)).doubleValue();
	}

	/**
	 * Final and empty, so SMS and card errors reported by the base activity cause no action here.
	 */
	@Override
	protected final void onSmsError(String errMsg)
	{}

	@Override
	protected final void onCardError(String errMsg)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Logs the same back events as the title bar's back button.
			switch (paytypeSchema.PayType) {
			case 4:
				AnalyticsSession.trackEvent("recharge_cup_backtolist", null);
				break;
			case 6:
				AnalyticsSession.trackEvent("recharge_ifastpay_backtolist",
						null);
				break;
			case 401:
			case 501:
				AnalyticsSession.trackEvent("recharge_alipay_backtolist",
						null);
				break;
			case 402:
			case 502:
				AnalyticsSession.trackEvent("recharge_tenpay_backtolist",
						null);
				break;
			case 16:
				AnalyticsSession.trackEvent("recharge_baidupay_backtolist",
						null);
				break;
			case 403:
				AnalyticsSession.trackEvent("recharge_wechatpay_backtolist",
						null);
				break;
			default:
				break;
			}
			finish();
		}
		// The key still goes to the superclass after the screen has been finished here.
		return super.onKeyDown(keyCode, event);
	}

}

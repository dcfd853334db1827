/*
 * Screen where the user turns the no-password limit for small payments on or off and picks its
 * amount. onCreate loads the limit options and the saved limit from PayConfigHelper, marks the
 * matching option and shows or hides the option list. The submit button sends the chosen limit, or
 * 0 when the switch is off, through FenteNix.mSDKMain.setNoPwdLimit with the old pay password
 * taken from the intent. PwdSettingCallback closes the loading dialog, saves the limit locally on
 * success, or else shows the error. amountEnabled, selectedIndex and noPwdLimit are shared by the
 * click handlers, the list and the callback.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.net.ResponseCallback;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.protocol.response.SetAccountInfoResp;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.view.TitleBarManageUI;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSmallAmountValueActivty extends BaseActivity implements
		View.OnClickListener {

	private final String tag = AccountSmallAmountValueActivty.class
			.getSimpleName();
	
	private TitleBarManageUI titleBar;
	private RelativeLayout backLayout;
	private ImageView amountSwitch;
	/**
	 * True while the switch is on; only then is the option at selectedIndex sent on submit.
	 */
	private boolean amountEnabled = true;
	private Button submitButton;
	/**
	 * Limit in the same units as noPwdList entries; first the saved "no_pwd" value, then the value
	 * being submitted, which the success callback writes back.
	 */
	private int noPwdLimit = 0;
	/**
	 * Limit options in units of one hundredth of the displayed amount, since each label divides by
	 * 100.
	 */
	private ArrayList<Integer> noPwdList;
	/**
	 * Display labels built in step with noPwdList, so an index means the same option in both
	 * lists.
	 */
	private ArrayList<String> amountLabels;

	// 错误码
	public final int RetCode_351 = 6411;
	public final int RetCode_352 = 6400;

	/**
	 * On acknowledging an error dialog with either of these codes, the whole pay flow is closed
	 * and reported as a failed payment.
	 */
	public final int RetCode_2020 = 2020;
	public final int RetCode_2010 = 2010;

	public final int RetCode_other = 99999;

	public final int RetCode_0 = 0; // 成功
	LinearLayout listContainer;
	TextView tipsView;
	private IPayLoadingDialog loadingDialog;
	/**
	 * Index into noPwdList and amountLabels; stays 0, the first option, when the saved limit
	 * matches no option.
	 */
	private int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this,
				"ipay_ui_small_value_layout"));

		View titleLayout = findViewById(ResourceUtils.getId(this,
				"fentenix_ui_title_bar"));
		titleBar = new TitleBarManageUI(this, titleLayout);
		titleBar.setMasterTitle(ResourceUtils.getString(this,
				"fentenix_ui_account_small_value_title_tv_master"));
		titleBar.setSubTitle(PayConfigHelper.getInstance().getPayHub_title());
		titleBar.setRightImageView(-1, View.GONE);
		backLayout = (RelativeLayout) titleLayout
				.findViewById(ResourceUtils.getId(this, "title_bar_layout_back"));
		backLayout.setOnClickListener(this);
		// 保存设置
		 submitButton= (Button) findViewById(ResourceUtils
				.getId(this, "btn_submit"));
		 // The loading dialog is kept in a field so the callback can dismiss it when the request
		 // returns.
		 submitButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					loadingDialog = new IPayLoadingDialog(
							AccountSmallAmountValueActivty.this);
					loadingDialog.setMessage("正在保存设置结果...");
					loadingDialog.show();
					String payPwd = getIntent().getStringExtra("OLD_PAY_PWD");
					// With the switch off, 0 is sent, which onCreate also reads as "disabled" on
					// the next visit.
					if(amountEnabled){
						noPwdLimit=noPwdList.get(selectedIndex);
					}else{
						noPwdLimit=0;
					}
					FenteNix.mSDKMain.setNoPwdLimit(noPwdLimit,
							payPwd, new PwdSettingCallback());
				}
			});
			
		listContainer= (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_listview"));
		amountSwitch = (ImageView) findViewById(ResourceUtils.getId(this, "btn_account_amount_set"));
		
		amountSwitch.setOnClickListener(this);
		tipsView=(TextView) findViewById(ResourceUtils.getId(this, "tv_amount_tips"));
		noPwdList=(ArrayList<Integer>) PayConfigHelper.getInstance().getNoPwdList();
		// A missing or empty server list falls back to four built-in options, so
		// amountLabels.get(selectedIndex) below always has an element.
		if(noPwdList==null||noPwdList.size()<=0){
			if(noPwdList==null){
				noPwdList=new ArrayList<Integer>();
			}
			noPwdList.add(5000);
			noPwdList.add(10000);
			noPwdList.add(20000);
			noPwdList.add(50000);
		}
		String value = PayConfigHelper.getInstance().get("no_pwd");
		// An empty or missing saved value counts as 0, which leaves the switch off.
		noPwdLimit = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
		amountLabels=new ArrayList<String>();
		for(int i=0;i<noPwdList.size();i++){
			// Integer division: 5000 becomes "50元"; a value such as 5050 would also show "50元".
			// When an option equals the saved limit, its index becomes the selection.
			amountLabels.add(noPwdList.get(i)/100+"元");
			if(noPwdLimit==noPwdList.get(i)){
				selectedIndex=i;
			}
		}
		
		String tips="使用爱贝快付和"+
				PayConfigHelper.getInstance().getUnit()+
				"日累计消费金额小于"+amountLabels.get(selectedIndex)+"，无需输入支付密码";
		tipsView.setText(tips);
		// Any limit of 0 or below starts the screen with the switch off and the list hidden.
		if(noPwdLimit<=0){
			amountEnabled=false;
			
		}else{
			amountEnabled=true;
		}
		if(amountEnabled){
			listContainer.setVisibility(View.VISIBLE);
			amountSwitch.setImageResource(ResourceUtils.getDrawableId(
					this, "ipay_ui_radio_group_on"));
			showAmountList();
		}else{
			listContainer.setVisibility(View.GONE);
			amountSwitch.setImageResource(ResourceUtils.getDrawableId(
							this, "ipay_ui_radio_group_off"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Asks for confirmation before leaving; a null or empty title or message is replaced by a
	 * default, and only the positive button finishes the activity.
	 */
	public void showCancleDialog(String title, String msg, final int fromMode) {
        CommonDialog.Builder builder;
        if (title == null || "".equals(title)) {
            title = "提  示";
        }
        if (msg == null || "".equals(msg)) {
            msg = "您确定要退出？";
        }
        builder = new CommonDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setMessageCenter(true);
        builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }
	

	@Override
	public void onClick(View view) {
		// The ids are looked up by name at runtime, so clicks are matched by comparing ids rather
		// than by a switch.
		if (view.getId() == ResourceUtils.getId(this,
				"btn_account_amount_set")) {
			if (amountEnabled) {
				amountEnabled = false;
				amountSwitch.setImageResource(ResourceUtils.getDrawableId(
						this, "ipay_ui_radio_group_off"));
				listContainer.setVisibility(View.GONE);
			} else {
				amountEnabled = true;
				amountSwitch.setImageResource(ResourceUtils.getDrawableId(
						this, "ipay_ui_radio_group_on"));
				listContainer.setVisibility(View.VISIBLE);
				// The list is rebuilt each time the switch turns on, keeping the earlier
				// selectedIndex checked.
				showAmountList();
			}
		}else if (view.getId() == ResourceUtils.getId(this,
				"title_bar_layout_back")) {
			showCancleDialog("提  示", "确定放弃修改免密设置?", 0);
			
		}
		
	}

	/**
	 * Handles the reply to setNoPwdLimit: onPostExeute for a reply that arrived and onError for a
	 * failed request.
	 */
	final class PwdSettingCallback implements ResponseCallback {
		@Override
		public final void onPreExecute() {
		}

		@Override
		public final void onPostExeute(JSONObject jo) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog.cancel();
				loadingDialog = null;
			}
			Logger.debug("----修改小额免密Json：" + jo.toString());
			SetAccountInfoResp res = SetAccountInfoResp
					.decodeJson(SetAccountInfoResp.class, jo);
			String msg;
			int retCode;
			// A reply that does not decode, or has a nonzero RetCode, takes the error branch
			// below.
			if (null != res && res.getmHeader().RetCode == RetCode_0) {
				showToastAtCenter("保存成功");
				// Stored only after the server accepts, so the next onCreate shows the new limit.
				PayConfigHelper.getInstance().put("no_pwd",noPwdLimit+"");
				finish();
				// The returned order, when present, is passed to Cashier so its fee and pay-type
				// data follow the new setting.
				if (res.order != null) {
					Cashier.instance().notifyFeeInfo(res.order);
					Cashier.instance().notifyPayTypeInfo(res.order);
				}
			} else {
				if (res != null) {
					retCode = res.getmHeader().RetCode;
				} else {
					// -1 marks a reply that could not be decoded; it matches neither special code,
					// so the dialog only closes.
					retCode = -1;
				}

				// A decoded reply with an empty ErrMsg falls back to the localized network error
				// text, as an undecoded reply does.
				if (res == null ||  TextUtils.isEmpty(res.getmHeader().ErrMsg)) {
					msg = ResourceUtils.getLocalizedString(
							AccountSmallAmountValueActivty.this,
							"pay_network_unconnent");
				} else {
					msg = res.getmHeader().ErrMsg;
				}
				Logger.error(msg);
				
				final String errMsg;
				final int errorCode;

				errMsg = msg;
				errorCode = retCode;

				CommonDialog.Builder builder;
			    builder = new CommonDialog.Builder(AccountSmallAmountValueActivty.this);
			    builder.setTitle("提示");
			    LayoutInflater inflater = LayoutInflater.from(AccountSmallAmountValueActivty.this);
			    View v = inflater.inflate(ResourceUtils.getLayoutId(
			    		AccountSmallAmountValueActivty.this, "ipay_ui_common_tip_layout"), null);
			    TextView tipView = (TextView) v
							.findViewById(ResourceUtils.getId(AccountSmallAmountValueActivty.this,
									"tv_tip"));
			
					ImageView imageTip = (ImageView) v
							.findViewById(ResourceUtils.getId(AccountSmallAmountValueActivty.this,
									"image_tip"));
			
					imageTip.setVisibility(View.GONE);
					tipView.setText(errMsg);
			    builder.setContentView(v);
			    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	// Ends the pay flow through the shared result callback and then clears it,
				    	// so the result is reported once.
				    	if (errorCode == RetCode_2020 || errorCode == RetCode_2010) {
				    		 finishFullPyaHub();
						     FenteNix.mPayResultCallback.onPayResult(FenteNix.PAY_ERROR, "", errMsg);
						     FenteNix.mPayResultCallback = null;
						     Map<String, String> map = new HashMap<String, String>();
						     map.put("msg", errorCode + "");
				    	}
				    	dialog.dismiss();
				    }
			    });
			    builder.show();
			    Map<String, String> map = new HashMap<String, String>();
			    map.put("msg", errorCode + "");
			}
		}

		@Override
		public final void onError(JSONObject jo) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog.cancel();
				loadingDialog = null;
			}
			String msg="";
			int retCode = -1;
			// If "ErrMsg" is absent, getString throws before getInt runs, so retCode stays -1 and
			// the default message is used.
			try {
				msg = jo.getString("ErrMsg");
				retCode = jo.getInt(ABSHeader.Ret_Code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(msg)) {
				msg = ResourceUtils.getLocalizedString(
						AccountSmallAmountValueActivty.this,
						"pay_network_unconnent");
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("msg", retCode + "");
			// Error display and handling is left to ErrorWrapper with the code and message.
			ErrorWrapper.init(AccountSmallAmountValueActivty.this).onWrapper(retCode,
					msg);
		}

		public final void dismissPD() {
		}
	}



	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation dialog as the title bar's back button.
		showCancleDialog("提  示", "确定放弃修改免密设置?", 1);
	}
	
	/**
	 * ListView that reports the height of all its rows instead of a scrolling window, so every
	 * option shows inside the container.
	 */
	public class MyListView extends ListView {
        public MyListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A MeasureSpec keeps its size in the low 30 bits, so shifting by 2 gives the largest
            // size that fits; AT_MOST lets the list stop at its content height.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
		
    }
	

	/**
	 * Creates a single-choice list of amountLabels and puts it in listContainer.
	 */
	private void showAmountList() {
		MyListView listView=new MyListView(this,null);
		listView.setDividerHeight(0);
        listView.setAdapter(new ArrayAdapter<String>(this,
        		ResourceUtils.getLayoutId(this,
        				"ipay_layout_common_single_dialog_item"),
        		ResourceUtils.getId(this,
        				"checked_tv"), amountLabels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Only the selection and tip text change here; nothing is sent until the submit
            	// button is pressed.
            	selectedIndex=position;
            	String tips="使用爱贝快付和"+
        				PayConfigHelper.getInstance().getUnit()+
        				"日累计消费金额小于"+amountLabels.get(position)+"，无需输入支付密码";
            	tipsView.setText(tips);
            }
        });
        	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Checks and scrolls to the current option so an earlier choice stays visible when the
            // list is rebuilt.
            listView.setItemChecked(selectedIndex, true);
            listView.setSelection(selectedIndex);
        // Clearing first keeps repeated calls from stacking several lists in the container.
        listContainer.removeAllViews();
        listContainer.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	
	/**
	 * Pressing home does nothing extra on this screen.
	 */
	@Override
	public void onHomePressed() {
		
	}
}

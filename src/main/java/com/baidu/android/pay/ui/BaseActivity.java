/*
 * Base screen for the payment flow that loads shared payment data, builds the view and manages
 * dialogs, orientation and result callbacks. onCreate fixes the orientation, registers the exit
 * receiver, then runs initData, initView and initEvent in that order. If initData returns false,
 * it marks the screen invalid and reports a cancel instead. Payment, user, SP and bind-card models
 * are read from the PayDataManager singleton on a fresh start. They are saved to and restored from
 * the instance Bundle so a recreated screen can refill the singleton. Subclasses pass a layout
 * name to initView and override the dialog and confirm hooks.
 */
package com.baidu.android.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.PayResultHelper;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.PayInfo;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.model.UserModel;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.IdentifyCodeGetFailDialog;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.view.CommonDialog2;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.MessageDialog;
import com.baidu.android.pay.view.MessageDialog2;
import com.baidu.android.pay.view.PhoneChooserDialog;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 该类中封装了充值过程中共有的数据结构，联网用到的参数可能在子类新定义
 */
public abstract class BaseActivity extends Activity implements Constants {

    protected static final int RESULT_CODE_LOGIN = 101;

    /**
     * 返回按钮
     */
    protected View mTitleBack;

    /**
     * 标题栏标题
     */
    protected TextView mTitleText;

    protected boolean mBelongPaySdk = true;

    /**
     * 登录或者注册按钮
     */
    protected View mLoginOrReg;

    public CashdeskResponse.SP mSp;

    protected String mPrice;

    protected String mOrderNo;

    protected String mParams;

    protected String mGoodsName;

    protected String mAppName = "";

    protected String mPhone;

    protected String mSpNo;

    protected PayInfo mPayinfo;

    public DirectPayPay mPay;

    public UserModel mUser;

    protected String mCompany;

    protected String mPayFrom;

    /**
     * Stays -1 until setOrientation runs, then holds ORIENTATION_LANDSCAPE or
     * ORIENTATION_PORTRAIT.
     */
    protected int mOrition = -1;

    public String mDialogMsg;

    /**
     * Set to false only when initData reports that the screen cannot load.
     */
    protected boolean mValid = true;

    public BaseHandler mHandler = new BaseHandler(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before any content is set, so the first layout is inflated
        // in the final orientation.
        setOrientation();
        IntentFilter filter = new IntentFilter("com.baidu.android.pay.EXIT");
        // The receiver is registered before initData, even when loading fails, so onDestroy's
        // unregister call is always balanced.
        registerReceiver(mExitReceiver, filter);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        if (initData(savedInstanceState)) {
            initView("");
            initEvent();
        } else {
            mValid = false;
            callBackClientCancel();
        }
    }

    /**
     * @return 是否能正常加载
     */
    protected boolean initData(Bundle savedInstanceState) {

        // On recreation the saved copies win, and the singleton is refilled only where it now
        // holds nothing, so newer shared data is not overwritten.
        if (savedInstanceState != null) {
            mDialogMsg = savedInstanceState.getString("dialogMsg");
            Serializable temp = null;
            temp = savedInstanceState.getSerializable("deliver_pay_info");
            if (temp != null && temp instanceof PayInfo) {
                mPayinfo = (PayInfo) temp;
                if (PayDataManager.getInstance().getPayInfo() == null) {
                    PayDataManager.getInstance().setPayInfo(mPayinfo);
                }
            }
            temp = savedInstanceState.getSerializable("deliver_user_info");
            if (temp != null && temp instanceof UserModel) {
                mUser = (UserModel) temp;
                if (PayDataManager.getInstance().getUser() == null) {
                    PayDataManager.getInstance().setUser(mUser);
                }
            }
            temp = savedInstanceState.getSerializable("deliver_sp_info");
            if (temp != null && temp instanceof CashdeskResponse.SP) {
                mSp = (CashdeskResponse.SP) temp;
                if (PayDataManager.getInstance().getSp() == null) {
                    PayDataManager.getInstance().setSp(mSp);
                }
            }
            temp = savedInstanceState.getSerializable("deliver_bind_cards_info");
            if (temp != null && temp instanceof DirectPayPay) {
                mPay = (DirectPayPay) temp;
                if (PayDataManager.getInstance().getDirectPayPay() == null) {
                    PayDataManager.getInstance().setDirectPayPay(mPay);
                }
            }

        } else {
            // On a fresh start every model comes from the shared singleton, and any of them may be
            // null.
            mPayinfo = PayDataManager.getInstance().getPayInfo();
            mUser = PayDataManager.getInstance().getUser();
            mSp = PayDataManager.getInstance().getSp();
            mPay = PayDataManager.getInstance().getDirectPayPay();

        }

        // After this block mPayFrom is never null: it is "" without a PayInfo, or when PayInfo
        // carries no payFrom.
        if (mPayinfo == null) {
            mPayFrom = "";
        } else {

            mPrice = mPayinfo.hasDiscount() ? mPayinfo.mPayAmount : mPayinfo.mPrice;// 使用折后的价格

            mParams = mPayinfo.mParams;
            mOrderNo = mPayinfo.mOrderNo;
            mGoodsName = mPayinfo.mGoodName;
            mSpNo = mPayinfo.mSpNO;
            mPhone = mPayinfo.mPhone;
            mPayFrom = mPayinfo.payFrom;
            if (mPayFrom == null) {
                mPayFrom = "";
            }
            if (mSp != null) {
                // mCompany stays null when there is no PayInfo or no SP.
                mCompany = mSp.sp_company;
            }
        }

        // This base version always succeeds. The cancel path in onCreate is reached only through
        // an override that returns false.
        return true;
    }

    protected void initView(String layoutName) {
        // The base onCreate passes "", so nothing is inflated here. Subclasses call this with a
        // layout resource name, which is resolved by name through ResourceHelper.
        if (!TextUtils.isEmpty(layoutName)) {
            setContentView(ResourceHelper.getLayoutId(this, layoutName));
            mTitleBack = findViewById(ResourceHelper.getId(this, "title_back"));
            mLoginOrReg = findViewById(ResourceHelper.getId(this, "btn_Login_or_reg"));
            // Either view may be absent from a layout and come back null, which initEvent also
            // checks for.
            if (PayDataManager.getInstance().shouldShowLoginOrReg() && mLoginOrReg != null) {
                mLoginOrReg.setVisibility(View.VISIBLE);
            }

        }
    }

    protected void initEvent() {
        if (mTitleBack != null) {
            mTitleBack.setOnClickListener(mTitleBackClickListener);
        }
        if (mLoginOrReg != null) {
            mLoginOrReg.setOnClickListener(new ClearCookieClickListener(this));
        }
    }

    /**
     * 设置屏幕方向
     */
    public void setOrientation() {
        mOrition = PreferencesManager.getPreferencesManager(BaseActivity.this).getInt("orientation");
        LogUtil.logd("mOrition=" + mOrition);
        // A stored value other than the two orientation constants, such as ORIENTATION_UNDEFINED,
        // falls back to portrait.
        if (mOrition != Configuration.ORIENTATION_LANDSCAPE && mOrition != Configuration.ORIENTATION_PORTRAIT) {
            mOrition = Configuration.ORIENTATION_PORTRAIT;
        }
        // 横屏
        if (mOrition == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mOrition == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void onDestroy() {
        if (mExitReceiver != null) {
            unregisterReceiver(mExitReceiver);
        }

        super.onDestroy();
    }

    /**
     * Any id not listed here gets a plain MessageDialog. The casts to MessageDialog in
     * onPrepareDialog rely on their ids reaching this default branch.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_WAIT:
                dialog = new LoadingDialog(this);
                break;
            case DIALOG_IMAGE_TIP:
                dialog = new MessageDialog2(this);
                break;
            case DIALOG_ITP_SMS:
                dialog = new com.baidu.android.pay.util.IdentifyCodeGetFailDialog(this);
                break;
            case DIALOG_SELECT_CONTACTS:
                dialog = new PhoneChooserDialog(this);
                break;
            case DIALOG_TIP_MOBILE:
                dialog = new CommonDialog2(this);
                break;
            default:
                dialog = new MessageDialog(this);
                break;
        }

        return dialog;
    }

    /**
     * This runs each time a managed dialog is about to show, so texts such as mDialogMsg are
     * refreshed on every display and not only at creation.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_EXIT_CLIENT:
                // 添加一起对话框
                final MessageDialog quitDialog = (MessageDialog) dialog;
                quitDialog.setCanceledOnTouchOutside(false);
                // Balance top-up payments get their own abandon wording on both the message and
                // the positive button. Every other payFrom uses the generic abandon-pay text.
                if (mPayinfo != null && "pay_from_balance_charge".equals(mPayinfo.getPayFrom())) {
                    quitDialog.setMessage(ResourceHelper.getString(this, "ebpay_confirm_abandon_balance_charge"));
                } else {
                    quitDialog.setMessage(ResourceHelper.getString(this, "ebpay_confirm_abandon_pay"));
                }

                quitDialog.setNegativeButton(ResourceHelper.getStringId(this, "ebpay_cancel"), new DismissDialog4ClickListener(this));
                int resid = ResourceHelper.getStringId(this, "ebpay_abandon_pay");
                if (mPayinfo != null && "pay_from_balance_charge".equals(mPayinfo.getPayFrom())) {
                    resid = ResourceHelper.getStringId(this, "ebpay_abandon_balance_charge");
                }
                quitDialog.setPositiveButton(resid, new DismissDialog4CancelClickListener(this));
                break;

            case DIALOG_ERROR_EXIT:

                // 添加一起对话框
                MessageDialog alertDialog = (MessageDialog) dialog;
                // mDialogMsg is set by callers before showing the dialog and is kept across
                // recreation through onSaveInstanceState.
                alertDialog.setMessage(mDialogMsg);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setNegativeButton(ResourceHelper.getStringId(this, "ebpay_not_exit"), new DismissDialog7ClickListener(this));
                alertDialog.setPositiveButton(ResourceHelper.getStringId(this, "ebpay_exit"), new DismissDialog7CancelClickListener(this));
                break;

            case DIALOG_CONFIM:
                // 添加一起对话框
                MessageDialog messageDialog = (MessageDialog) dialog;
                messageDialog.setMessage(mDialogMsg);
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.setNegativeButton(ResourceHelper.getStringId(this, "ebpay_cancel"), new DialogCancelClickListener(this));
                messageDialog.setPositiveButton(ResourceHelper.getStringId(this, "ebpay_confirm"), new DialogConfirmClickListener(this));
                break;

            case DIALOG_LOGOUT:

                MessageDialog confirmLogoutDailog = (MessageDialog) dialog;
                confirmLogoutDailog.setTitle(ResourceHelper.getStringId(this, "ebpay_confirm_logout"));
                confirmLogoutDailog.setCanceledOnTouchOutside(false);
                confirmLogoutDailog.setNegativeButton(ResourceHelper.getStringId(this, "ebpay_cancel"), new DismissDialog9ClickListener(this));
                confirmLogoutDailog.setPositiveButton(ResourceHelper.getStringId(this, "ebpay_confirm"), new DismissDialog9OnlyClickListener(this));
                break;

            case DIALOG_NO_NETWORK:
                final MessageDialog netDialog = (MessageDialog) dialog;

                netDialog.setMessage(getString(ResourceHelper.getStringId(this, "ebpay_no_network")));
                netDialog.setCanceledOnTouchOutside(false);
                netDialog.setNegativeButton(ResourceHelper.getStringId(this, "ebpay_cancel"), new DismissDialog11ClickListener(this));
                netDialog.setPositiveButton(ResourceHelper.getStringId(this, "ebpay_setting"), new OpenNetworkSettingsClickListener(this));
                break;
            case DIALOG_TIP_CLOSE:
                MessageDialog psd = (MessageDialog) dialog;
                psd.setMessage(mDialogMsg);
                psd.setCanceledOnTouchOutside(false);
                psd.setPositiveButton(ResourceHelper.getStringId(this, "ebpay_confirm"), new DismissDialog12ClickListener(this));
                // This is a single-button notice: only the confirm button stays visible.
                psd.hideNegativeButton();
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * The back arrow's listener, attached in initEvent when the layout has a title_back view.
     */
    protected View.OnClickListener mTitleBackClickListener = new HideKeyboardClickListener(this);

    /**
     * Reports a cancel to the client with an empty notify. A null order number is turned into ""
     * first, so order_no is never null.
     */
    protected void callBackClientCancel() {
        GlobalUtil.hideKeyboard(this);
        PayStateContent content = new PayStateContent();
        if (null == mOrderNo) {
            mOrderNo = "";
        }
        content.order_no = mOrderNo;
        content.notify = "";
        // The same PAY_STATUS_CANCEL code is passed both as the status and into the built state.
        PayResultHelper.notifyPayResult(BaseActivity.this, PAY_STATUS_CANCEL, PayResultHelper.buildPayState(PAY_STATUS_CANCEL, content));
    }

    protected void callBackClientSuccess(PayStateContent payContent) {
        GlobalUtil.hideKeyboard(this);
        PayResultHelper.notifyPayResult(BaseActivity.this, PAY_STATUS_SUCCESS, PayResultHelper.buildPayState(PAY_STATUS_SUCCESS, payContent));
    }

    /**
     * errorCode is passed unchanged both as the reported status and into the built state.
     */
    protected void callBackClientError(int errorCode, PayStateContent content) {
        GlobalUtil.hideKeyboard(this);
        PayResultHelper.notifyPayResult(BaseActivity.this, errorCode, PayResultHelper.buildPayState(errorCode, content));
    }

    protected void confimExitClient() {
        GlobalUtil.safeShowDialog(BaseActivity.this, DIALOG_EXIT_CLIENT, "");
    }

    protected void onSaveInstanceState(Bundle outState) {
        // An empty message is not saved, so after recreation mDialogMsg stays null.
        if (!TextUtils.isEmpty(mDialogMsg)) {
            outState.putString("dialogMsg", mDialogMsg);
        }
        // These keys must match the ones read back in initData. A null model is stored as null and
        // skipped on restore by the instanceof checks.
        outState.putSerializable("deliver_pay_info", mPayinfo);
        outState.putSerializable("deliver_user_info", mUser);
        outState.putSerializable("deliver_sp_info", mSp);
        outState.putSerializable("deliver_bind_cards_info", mPay);
        super.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mDialogMsg = savedInstanceState.getString("dialogMsg");
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void showToast(int resourceId) {
        String text = getString(resourceId);
        showToast(text);
    }

    protected void showToast(String text) {
        GlobalUtil.toast(this, text);
    }

    public void startActivityWithExtras(Bundle bundle, Class<?> activity) {
        // With no bundle given, the extras this screen was started with are forwarded to the next
        // screen. If there are none, an empty Bundle is used.
        if (bundle == null) {
            bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
        }
        Intent intent = new Intent(this, activity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The same forwarding rules as startActivityWithExtras apply, but the target is started for a
     * result with requestCode.
     */
    public void startActivityForResultWithExtras(Bundle extra, Class<?> activity, int requestCode) {
        if (extra == null) {
            extra = getIntent().getExtras();
        }
        if (extra == null) {
            extra = new Bundle();
        }
        Intent intent = new Intent(this, activity);
        intent.putExtras(extra);
        startActivityForResult(intent, requestCode);
    }

    /**
     * hide back button in Titleber
     */
    public void hideBackView() {
        if (mTitleBack != null) {
            mTitleBack.setVisibility(View.GONE);
        }
    }

    public void toast(String text) {
        showToast(text);
    }

    public void toast(int resourceId) {
        showToast(resourceId);
    }

    /**
     * Divides the amount by 100 and fixes two decimals. For example "12345" gives 123.45, and an
     * empty or null string gives 0.00.
     */
    public BigDecimal priceToBigDecimal(String priceStr) {
        String price = TextUtils.isEmpty(priceStr) ? "0" : priceStr;
        return ((new BigDecimal(price)).divide(new BigDecimal(100))).setScale(2);
    }

    /**
     * Both hooks only dismiss DIALOG_CONFIM here. Subclasses override them to act on the user's
     * choice.
     */
    protected void onDialogConfim() {
        GlobalUtil.safeDismissDialog(this, DIALOG_CONFIM);
    }

    protected void onDialogCancel() {
        GlobalUtil.safeDismissDialog(this, DIALOG_CONFIM);
    }

    @Override
    public void onBackPressed() {
        GlobalUtil.hideKeyboard(this);
        super.onBackPressed();
    }

    /**
     * key is a string resource name. The title view is looked up once and cached, and a missing
     * view or an empty string leaves the title unchanged.
     */
    protected void setTitleText(String key) {
        if (mTitleText == null) {
            mTitleText = (TextView) findViewById(ResourceHelper.getId(this, "ebpay_title_text"));
        }
        if (mTitleText == null) {
            return;
        }
        String titleText = ResourceHelper.getString(BaseActivity.this, key);
        if (!TextUtils.isEmpty(titleText)) {
            mTitleText.setText(titleText);
        }
    }

    protected void showKeyboard(View view) {
        LogUtil.logd("showKeyboard");
        if (view == null) {
            return;
        }
        // The soft keyboard is requested 100 ms later on the view's own queue rather than at once.
        view.postDelayed(new ShowSoftInputRunnable(this, view), 100L);
    }

    private BroadcastReceiver mExitReceiver = new ExitBroadcastReceiver(this);
    /**
     * This value is static, so every screen of this class shares one click clock.
     */
    private static long sLastClickTime;

    /**
     * 快速点击拦截 调用方法： if (isFastDoubleClick()) { return; }
     */
    protected boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // For example, with an accepted click at 1000 ms, a tap at 1300 ms returns true and leaves
        // the stamp at 1000. A tap at 1600 ms is 600 ms later, so it returns false and becomes the
        // new stamp.
        long timeD = time - sLastClickTime;

        // A zero or negative gap, such as when the clock moves back, counts as a fresh click.
        if (0 < timeD && timeD < 500L) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }
}

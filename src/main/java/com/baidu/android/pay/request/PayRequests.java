/*
 * Builds ResRequest objects for the wallet's payment, card, SMS and mobile-password endpoints, one
 * static factory per endpoint. Each factory picks the HTTP or HTTPS wallet host from HostConfig,
 * appends a path, and attaches either a query string or a list of name/value pairs before setting
 * method, cache, persistence and auth flags on the request. Card and identity values pass through
 * encryptField, which checks the shared encryptedFields list and encrypts with SafePay. Password
 * values are derived by PasswordUtil using a fresh seed, and that seed is itself encrypted before
 * it is added. Each factory returns the configured request, except that buildCardUnbindRequest may
 * return null.
 */
package com.baidu.android.pay.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.ResMethod;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.config.HostConfig;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.codec.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 和Baidu通信格式话的类
 */
public final class PayRequests {
    static String imageBaseUrl = "";

    /**
     * Parameter names whose values encryptField encrypts. It is public and mutable, so adding or
     * removing a name changes the behaviour of every builder that calls encryptField.
     */
    public static ArrayList encryptedFields = new ArrayList();

    static {
        // The five sensitive card, identity and phone fields. Any other name, such as vcode or
        // true_name, passes through encryptField unchanged.
        encryptedFields.add("card_no");
        encryptedFields.add("valid_date");
        encryptedFields.add("cvv2");
        encryptedFields.add("identity_code");
        encryptedFields.add("phone_number");
    }

    public static String passportUrl = "http://wappass.example/passport/";

    public static ResRequest buildImageRequest(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // 如果url的头部没有http://或https://，加上配置的图片下载依赖地址
            url = imageBaseUrl + url;
        }
        ResRequest result = new ResRequest(ResType.image, url);
        // This is the only builder here that sets persist to true alongside useCache false. Auth
        // level 2 is set by every builder in this class.
        result.setMethod(ResMethod.get).setUseCache(false).setPersist(true).setAuthLevel(2);
        return result;
    }

    /**
     * Chooses the path from the from tag: pay_from_zhuanzhang selects transfer2card,
     * pay_from_huafei selects reservable, and any other value, null included, keeps the direct
     * path. params is appended after "?" with no further encoding, so it must already be a valid
     * query string.
     */
    public static ResRequest buildDirectPayRequest(String params, String from) {
        String path = "/api/0/pay/0/wireless/0/direct/0";
        if ("pay_from_zhuanzhang".equals(from)) {
            // 转账到银行卡进这里
            path = "/api/0/pay/0/wireless/0/transfer2card/0";
        } else if ("pay_from_huafei".equals(from)) {
            // 话费充值
            path = "/api/0/pay/0/wireless/0/reservable/0";
        }

        // Uses the HTTPS wallet host, as buildChargeRequest and buildWirelessPayRequest do; the
        // card, SMS and password builders use the HTTP host.
        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpsHost() + path + "?" + params);
        // setEncode(1) is applied only to this request among the builders in this class.
        result.setMethod(ResMethod.get).setUseCache(false).setAuthLevel(2).setEncode(1);
        return result;
    }

    public static ResRequest buildChargeRequest() {
        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpsHost()
                + "/api/0/pay/0/wireless/0/charge_request/0");
        result.setMethod(ResMethod.get).setUseCache(false).setAuthLevel(2);
        return result;
    }

    /**
     * card_no is encrypted and added only when non-empty, and card_no_bind is added raw only when
     * non-empty. request_type and is_transfer are always added, even when null, with request_type
     * first and is_transfer last.
     */
    public static ResRequest buildCardInfoRequest(String request_type, String card_no, String card_no_bind, String is_transfer) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("request_type", request_type));

        if (!TextUtils.isEmpty(card_no)) {
            card_no = encryptField("card_no", card_no);
            params.add(new BasicNameValuePair("card_no", card_no));
        }
        if (!TextUtils.isEmpty(card_no_bind))
            params.add(new BasicNameValuePair("card_no_bind", card_no_bind));
        params.add(new BasicNameValuePair("is_transfer", is_transfer));
        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/card_info/");
        result.setPostParams(params).setMethod(ResMethod.post).setUseCache(false).setAuthLevel(2);
        return result;
    }

    /**
     * Posts the caller's list exactly as given. Nothing is encrypted here, so any encryption of
     * card values is done by the caller before this call.
     */
    public static ResRequest buildCardCheckRequest(List<BasicNameValuePair> params) {
        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/card_check/");
        result.setPostParams(params).setMethod(ResMethod.post).setUseCache(false).setAuthLevel(2);
        return result;
    }

    /**
     * Sends the encrypted card number plus one form of verification. phone_number and vcode are
     * used when both are non-empty, and that branch wins even if mobile_pwd is also given.
     * Otherwise the mobile password is used. With neither available the method returns null, and
     * callers have to handle that.
     */
    public static ResRequest buildCardUnbindRequest(String card_no,
                                                    String phone_number, String vcode, String mobile_pwd) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        card_no = encryptField("card_no", card_no);
        params.add(new BasicNameValuePair("card_no", card_no));

        if (!TextUtils.isEmpty(phone_number) && !TextUtils.isEmpty(vcode)) {
            phone_number = encryptField("phone_number", phone_number);

            params.add(new BasicNameValuePair("phone_number", phone_number));
            params.add(new BasicNameValuePair("vcode", vcode));
        } else if (!TextUtils.isEmpty(mobile_pwd)) {
            // A fresh seed feeds handlePwd to derive mobile_pass, and only afterwards is the seed
            // encrypted for sending. Reordering these steps would derive the password from the
            // encrypted seed instead of the plain one.
            String seed = PasswordUtil.getSeed();
            String mobile_pass = PasswordUtil.handlePwd(mobile_pwd, seed);
            seed = SafePay.getInstance().encrypt(seed);
            params.add(new BasicNameValuePair("mobile_pass", mobile_pass));
            params.add(new BasicNameValuePair("seed", seed));
        } else {
            return null;
        }
        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/card_unbind/");
        // The expiry is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. buildSendSmsRequest uses the
        // same value.
        result.setMethod(ResMethod.post).setPostParams(params).setAuthLevel(2).setPersist(false).setUseCache(false).setExpires(24 * 60 * 60 * 1000L);
        return result;
    }

    /**
     * phone_number and card_no both go through encryptField, so a null or empty value is sent as
     * "" rather than left out. request_type is fixed at "1", and the token comes from the Account
     * bound to the given context.
     */
    public static ResRequest buildSendSmsRequest(Context context, String phone_number, String card_no) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        phone_number = encryptField("phone_number", phone_number);
        params.add(new BasicNameValuePair("phone_number", phone_number));

        card_no = encryptField("card_no", card_no);
        params.add(new BasicNameValuePair("card_no", card_no));

        params.add(new BasicNameValuePair("request_type", "1"));
        
        String token = Account.getInstance(context).getBfbToken();
        params.add(new BasicNameValuePair("token", token));
        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/send_sms/");
        result.setMethod(ResMethod.post).setPostParams(params).setAuthLevel(2).setPersist(false).setUseCache(false).setExpires(24 * 60 * 60 * 1000L);
        return result;
    }

    /**
     * Posts the caller's parameters unchanged to the cashdesk endpoint on the HTTPS host.
     */
    public static ResRequest buildWirelessPayRequest(List<BasicNameValuePair> params) {
        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpsHost() + "/_u/cashdesk/wireless_pay");
        result.setMethod(ResMethod.post).setPostParams(params).setMethod(ResMethod.post).setAuthLevel(2).setUseCache(false);
        return result;
    }

    /**
     * Builds a signed trans-state query. A null bankNo is turned into "" first, so the bank_no
     * parameter and the signature source carry the same value.
     */
    public static ResRequest buildTransStateRequest(String order_no, String bankNo) {
        String key = "YOUR_SIGN_KEY";
        if (bankNo == null) {
            bankNo = "";
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("name", "get_easypay_trans_state_android"));
        params.add(new BasicNameValuePair("order_no", order_no));
        params.add(new BasicNameValuePair("bank_no", bankNo));
        // service=wireless_charge is added only when the shared pay info's payFrom equals
        // pay_from_balance_charge. getPayInfo() must return non-null here, or the field access
        // throws.
        if ("pay_from_balance_charge".equals(PayDataManager.getInstance().getPayInfo().payFrom)) {
            params.add(new BasicNameValuePair("service", "wireless_charge"));
        }

        // The signature source fixes the order as order_no, name, bank_no, then key, and is hashed
        // with MD5. For order_no 42 and an empty bankNo it reads
        // "order_no=42&name=get_easypay_trans_state_android&bank_no=&key=" followed by the key.
        // The service parameter is not part of it, and any change to order or separators changes
        // the hash.
        StringBuilder signSource = new StringBuilder();
        signSource.append("order_no=").append(order_no);
        signSource.append("&name=get_easypay_trans_state_android");
        signSource.append("&bank_no=").append(bankNo);
        signSource.append("&key=").append(key);
        String sign = MD5.toMD5(signSource.toString());
        params.add(new BasicNameValuePair("sign", sign));

        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/mc/0/wireless_interface/0");
        result.setMethod(ResMethod.get).setPostParams(params).setAuthLevel(2).setUseCache(false);
        return result;
    }

    /**
     * card_no, identity_code, phone_number, valid_date and cvv2 go through encryptField, so null
     * or empty ones are sent as "" rather than dropped. true_name and vcode are sent raw, and
     * identity_type is always "1".
     */
    public static ResRequest buildCardBindRequest(String card_no, String true_name,
                                                  String identity_code, String phone_number, String vcode,
                                                  String mobilePwdFirst, String mobilePwdSecond, String valid_date, String cvv2,
                                                  String channel_no) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // 这里的card_no是原始卡号
        card_no = encryptField("card_no", card_no);
        params.add(new BasicNameValuePair("card_no", card_no));

        params.add(new BasicNameValuePair("true_name", true_name));
        params.add(new BasicNameValuePair("identity_type", "1"));

        identity_code = encryptField("identity_code", identity_code);
        params.add(new BasicNameValuePair("identity_code", identity_code));

        phone_number = encryptField("phone_number", phone_number);
        params.add(new BasicNameValuePair("phone_number", phone_number));

        params.add(new BasicNameValuePair("vcode", vcode));

        // Password fields are added only when both entries are non-empty. mobilePwdSecond appears
        // only in this check, and both sent values derive from mobilePwdFirst.
        if (!TextUtils.isEmpty(mobilePwdFirst) && !TextUtils.isEmpty(mobilePwdSecond)) {
            // mobile_pass is the simple form of the password encrypted by SafePay.
            // mobile_pass_confirm is handlePwd of the same password with a new seed. The seed is
            // encrypted only after handlePwd has used its plain value.
            String simplePwd = PasswordUtil.handlePwdSimple(mobilePwdFirst);
            String seed = PasswordUtil.getSeed();
            String mobile_pass_confirm = PasswordUtil.handlePwd(mobilePwdFirst, seed);

            mobilePwdFirst = SafePay.getInstance().encrypt(simplePwd);
            params.add(new BasicNameValuePair("mobile_pass", mobilePwdFirst));
            params.add(new BasicNameValuePair("mobile_pass_confirm", mobile_pass_confirm));

            seed = SafePay.getInstance().encrypt(seed);
            params.add(new BasicNameValuePair("seed", seed));
        }

        valid_date = encryptField("valid_date", valid_date);
        params.add(new BasicNameValuePair("valid_date", valid_date));
        cvv2 = encryptField("cvv2", cvv2);
        params.add(new BasicNameValuePair("cvv2", cvv2));
        if (!TextUtils.isEmpty(channel_no))
            params.add(new BasicNameValuePair("channel_no", channel_no));

        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/card_bind");
        result.setMethod(ResMethod.post).setPostParams(params).setAuthLevel(2).setUseCache(false);
        return result;
    }

    /**
     * Builds the same parameters as buildCardBindRequest, in the same order and with the same
     * encryption and password handling, but posts to card_repair. Keep the two in step when
     * changing either.
     */
    public static ResRequest buildCardRepairRequest(String card_no, String true_name,
                                                    String identity_code, String phone_number, String vcode,
                                                    String mobilePwdFirst, String mobilePwdSecond, String valid_date, String cvv2,
                                                    String channel_no) {


        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // 这里的card_no是原始卡号

        card_no = encryptField("card_no", card_no);
        params.add(new BasicNameValuePair("card_no", card_no));
        params.add(new BasicNameValuePair("true_name", true_name));
        params.add(new BasicNameValuePair("identity_type", "1"));
        identity_code = encryptField("identity_code", identity_code);
        params.add(new BasicNameValuePair("identity_code", identity_code));
        phone_number = encryptField("phone_number", phone_number);
        params.add(new BasicNameValuePair("phone_number", phone_number));
        params.add(new BasicNameValuePair("vcode", vcode));

        if (!TextUtils.isEmpty(mobilePwdFirst) && !TextUtils.isEmpty(mobilePwdSecond)) {
            String simplePwd = PasswordUtil.handlePwdSimple(mobilePwdFirst);
            String seed = PasswordUtil.getSeed();
            String mobile_pass_confirm = PasswordUtil.handlePwd(mobilePwdFirst, seed);
            mobilePwdFirst = SafePay.getInstance().encrypt(simplePwd);
            params.add(new BasicNameValuePair("mobile_pass", mobilePwdFirst));
            params.add(new BasicNameValuePair("mobile_pass_confirm", mobile_pass_confirm));
            seed = SafePay.getInstance().encrypt(seed);
            params.add(new BasicNameValuePair("seed", seed));
        }

        valid_date = encryptField("valid_date", valid_date);
        params.add(new BasicNameValuePair("valid_date", valid_date));
        cvv2 = encryptField("cvv2", cvv2);
        params.add(new BasicNameValuePair("cvv2", cvv2));
        if (!TextUtils.isEmpty(channel_no))
            params.add(new BasicNameValuePair("channel_no", channel_no));

        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/card_repair");
        result.setMethod(ResMethod.post).setPostParams(params).setAuthLevel(2).setUseCache(false);
        return result;
    }

    /**
     * Follows the bind layout, but always sends card_no_bind as "" and runs the password block
     * unconditionally, with no emptiness check on mobile_pwd. The incoming mobile_pwd_confirm
     * value is overwritten by the derived one before it is added.
     */
    public static ResRequest buildResetPassRequest(String card_no, String true_name, String identity_code,
                                                   String phone_number, String vcode, String mobile_pwd, String mobile_pwd_confirm,
                                                   String valid_date, String cvv2, String channel_no) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        card_no = encryptField("card_no", card_no);
        params.add(new BasicNameValuePair("card_no", card_no));
        // 忘记网银密码时，这个字段置空
        params.add(new BasicNameValuePair("card_no_bind", ""));

        params.add(new BasicNameValuePair("true_name", true_name));
        params.add(new BasicNameValuePair("identity_type", "1"));
        identity_code = encryptField("identity_code", identity_code);
        params.add(new BasicNameValuePair("identity_code", identity_code));
        phone_number = encryptField("phone_number", phone_number);
        params.add(new BasicNameValuePair("phone_number", phone_number));
        params.add(new BasicNameValuePair("vcode", vcode));

        // The order matters as in the other builders: handlePwdSimple and handlePwd both read the
        // plain mobile_pwd before it is replaced by its encrypted form.
        String simplePwd = PasswordUtil.handlePwdSimple(mobile_pwd);
        String seed = PasswordUtil.getSeed();
        mobile_pwd_confirm = PasswordUtil.handlePwd(mobile_pwd, seed);
        mobile_pwd = SafePay.getInstance().encrypt(simplePwd);
        params.add(new BasicNameValuePair("mobile_pass", mobile_pwd));
        params.add(new BasicNameValuePair("mobile_pass_confirm", mobile_pwd_confirm));
        seed = SafePay.getInstance().encrypt(seed);
        params.add(new BasicNameValuePair("seed", seed));

        valid_date = encryptField("valid_date", valid_date);
        params.add(new BasicNameValuePair("valid_date", valid_date));
        cvv2 = encryptField("cvv2", cvv2);
        params.add(new BasicNameValuePair("cvv2", cvv2));
        if (!TextUtils.isEmpty(channel_no))
            params.add(new BasicNameValuePair("channel_no", channel_no));

        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/reset_pass");
        result.setMethod(ResMethod.post).setPostParams(params).setAuthLevel(2).setUseCache(false);
        return result;
    }

    /**
     * Posts mobile_pwd, key and seed exactly as given, with no encryption here.
     * buildMobilePasswordCheckRequest sends the same three fields to a different path.
     */
    public static ResRequest buildMobilePasswordVerifyRequest(String mobile_pwd, String key, String seed) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mobile_pwd", mobile_pwd));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("seed", seed));

        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/mobile_password_verify");
        result.setPostParams(params).setMethod(ResMethod.post).setUseCache(false).setAuthLevel(2);

        return result;
    }

    /**
     * order_no, sp_no and total_amount are added as a group only when order_no is non-empty; sp_no
     * and total_amount are not checked themselves. bind_without_pay is always "1", including when
     * order details are present.
     */
    public static ResRequest buildVerifySmsRequest(String phone_number, String vcode, String order_no, String sp_no, String total_amount) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        phone_number = encryptField("phone_number", phone_number);
        params.add(new BasicNameValuePair("phone_number", phone_number));
        params.add(new BasicNameValuePair("vcode", vcode));
        if (!TextUtils.isEmpty(order_no)) {
            params.add(new BasicNameValuePair("order_no", order_no));
            params.add(new BasicNameValuePair("sp_no", sp_no));
            params.add(new BasicNameValuePair("total_amount", total_amount));
        }
        params.add(new BasicNameValuePair("bind_without_pay", "1"));

        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + "/_u/wireless/verify_sms");
        result.setPostParams(params).setMethod(ResMethod.post).setUseCache(false).setAuthLevel(2);
        return result;
    }

    /**
     * Same parameter set as buildMobilePasswordVerifyRequest, posted to mobile_password_check.
     * Values are sent as given.
     */
    public static ResRequest buildMobilePasswordCheckRequest(String mobile_pwd, String key, String seed) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mobile_pwd", mobile_pwd));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("seed", seed));

        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost()
                + "/_u/wireless/mobile_password_check");
        result.setPostParams(params).setMethod(ResMethod.post).setUseCache(false).setAuthLevel(2);
        return result;
    }

    /**
     * All five values are posted raw in the given order. Any encryption of the new password, seed
     * or session key happens before this call.
     */
    public static ResRequest buildMobilePasswordModifyRequest(String new_mobile_pwd,
                                                              String confirm_new_mobile_pwd, String key_no, String seed, String sess_key) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("new_mobile_pwd", new_mobile_pwd));
        params.add(new BasicNameValuePair("confirm_new_mobile_pwd", confirm_new_mobile_pwd));
        params.add(new BasicNameValuePair("key_no", key_no));
        params.add(new BasicNameValuePair("seed", seed));
        params.add(new BasicNameValuePair("sess_key", sess_key));

        ResRequest result = new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost()
                + "/_u/wireless/mobile_password_modify");
        result.setPostParams(params).setMethod(ResMethod.post).setUseCache(false).setAuthLevel(2);
        return result;
    }

    /**
     * 对敏感字段进行加密
     */
    public static String encryptField(String paramName, String paramValue) {
        // Only names in encryptedFields are changed: a non-empty value is encrypted by SafePay and
        // a null or empty one becomes "". Any other name returns its value untouched, null
        // included. For example, encryptField("cvv2", null) gives "", while encryptField("vcode",
        // null) gives null.
        String result = paramValue;
        // Without braces, the else below pairs with the inner isEmpty check, so unlisted names
        // skip both branches and keep paramValue.
        if (encryptedFields.contains(paramName))
            if (!TextUtils.isEmpty(paramValue)) {
                result = SafePay.getInstance().encrypt(paramValue);
            } else {
                result = "";
            }
        return result;
    }
}

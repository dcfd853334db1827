package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's view settings (Body "View") for the cashier screens, kept from the last answer
 * that carried them.
 */
public class ViewInfoCache {

    private static ViewInfoCache instance;

    /** View.PayView: 1 the wallet hub, 2 the mini hub, anything else the normal cashier. */
    private int payHubLeadFlag;
    private int regLeadFlag;
    private String regInfo;
    private String smsCode;
    private int reqPayPwd;
    private Map allShows = new HashMap();

    public static synchronized ViewInfoCache getInstance() {
        if (instance == null) {
            instance = new ViewInfoCache();
        }
        return instance;
    }

    public static synchronized void destroy() {
        // The next getInstance starts from defaults: normal cashier, no pay password, no texts.
        // Holders of the old instance keep its values.
        instance = null;
    }

    /**
     * A null view changes nothing.
     */
    public void notifyInitOrUpdate(View_Schema view) {
        if (view == null) {
            return;
        }
        payHubLeadFlag = view.getPayView();
        regLeadFlag = view.getLeadRegFlag();
        regInfo = view.getRegInfo();
        smsCode = view.getSmsCode();
        reqPayPwd = view.getReqPayPwd();
        // Copied so later changes to the schema's map do not show here. A null map throws
        // NullPointerException after the fields above have already changed.
        allShows = new HashMap(view.getPayTypeShowes());
    }

    public int getPayHubLeadFlag() {
        return payHubLeadFlag;
    }

    public int getRegLeadFlag() {
        return regLeadFlag;
    }

    public String getRegInfo() {
        return regInfo;
    }

    public String getSmsCode() {
        return smsCode;
    }

    /** View.ReqPayPwd 1: the pay password is asked. */
    public boolean isNeedPayPwd() {
        return reqPayPwd == 1;
    }

    /** The pay types' texts, keyed by PayType as a decimal string. */
    public Map getAllShows() {
        // The live map, not a copy.
        return allShows;
    }
}

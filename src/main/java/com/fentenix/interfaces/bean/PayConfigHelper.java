/*
 * Reads and writes the SDK's stored pay configuration through one shared PreferencesHelper. It
 * returns raw strings with defaults, or parses hyphen-separated values into exchange rates, event
 * switches and amount lists. getInstance creates the single instance lazily, and the private
 * constructor is what assigns the static prefs, so every use goes through getInstance first.
 * Server configuration arrives either as Param_Schema arrays through put or as a ClientCfg_Schema
 * through updateClientCfg. The getters read those keys back from prefs on each call, and nothing
 * is cached apart from the list returned by getChargeList.
 */
package com.fentenix.interfaces.bean;

import android.text.TextUtils;

import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Param_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.utils.ArithmeticUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayConfigHelper {
    private static PayConfigHelper instance = null;

    public static final String KEY_EVENT_LIST = "events";    //上报事件的开关信息、
    public static final String EVENT_SW = "event_sw";       //上报事件的总开关信息
    public static final String KEY_QUERY_TIMES = "send_times";//查询定单的间隔
    public static final String KEY_PUSH = "push_sw";       //查询订单的PUSH开关
    public static final String KEY_VERSION = "ver";               //版本号信息
    /**
     * Holds the same string as GUIDE_SW, so both constants address one stored entry.
     */
    public static final String KEY_REGISTER_SWITCH = "guide_sw";       //注册引导
    public static final String LAST_PATY_TYPE_KEY = "last_pety_type_key"; //上次支付的银行的缩写
    public static final String GUIDE_SW = "guide_sw";
    public static final String RECH = "rech";
    public static final String NOPWDLIST = "nopwdlist";
    /**
     * Stored as "rmb-xuni-name", for example "1-10-gold", and parsed by getCurRate.
     */
    public static final String CUR_RATE = "cur_rate";
    public static final String KEY_HELP_URL = "help_url";
    public static final String KEY_NOPWD = "no_pwd";
    public static final String KEY_FAQ_URL = "faq_url";
    public static final String KEY_AGR_URL = "agr_url";
    public static final String KEY_BANK_URL = "bank_url";
    public static final String KEY_SERVICE_TEL = "service_tel";
    public static final String KEY_BANK_RECH = "bank_rech";
    public static final String KEY_MOBI_CFG = "mobi_cfg";
    public static final String KEY_GAME_CFG = "game_cfg";
    public static final String KEY_PAYHUB_TITLE = "payhub_title";
    public static final String KEY_UNIT = "unit";
    /**
     * Static, yet assigned by the private constructor, so it is null until getInstance has run
     * once.
     */
    private static PreferencesHelper prefs;

    private int sendCount = 0; //查询订单时的发送次数
    private int errorCount = 0;//查询定单是的系统错误次数
    private int retryLimit = 3; //查询订单次数的限制
    private String cachedPayInfo = "";//缓存的支付信息
    private String cachedTransId = "";//缓存的交易ID

    private PayConfigHelper() {
        prefs = new PreferencesHelper();
    }

    /**
     * Amounts are in fen. With rmb_r=1 and xuni_r=10, 500 fen gives 5 yuan × 10 / 1 = 50 units. If
     * no rate is stored, rmb_r is 0, so 0 is returned.
     */
    public int getRmb2Xnb(int rmb) {
        CUR_RATE rate = getCurRate();
        if (rate.rmb_r == 0) return 0;
        return (int) ArithmeticUtils.divide(ArithmeticUtils.multiply(ArithmeticUtils.divide(rmb,100d),rate.xuni_r),rate.rmb_r);
    }

    /**
     * This is the inverse of getRmb2Xnb: 50 units × 1 / 10 × 100 = 500 fen. A rate with xuni_r of
     * 0 gives 0, and the cast to int truncates the result.
     */
    public int getXnb2Rmb(double xnb) {
        CUR_RATE rate = getCurRate();
        if (rate.xuni_r == 0) return 0;
        return (int)ArithmeticUtils.multiply(ArithmeticUtils.divide(ArithmeticUtils.multiply(xnb,rate.rmb_r),rate.xuni_r),100);
    }

    /**
     * A fresh CUR_RATE is built from prefs on every call. Parts fill in order: "1-10" sets both
     * rates, then arr[2] throws and is caught, leaving xuni_name null. A non-numeric part stops
     * parsing at that point, so "1-x-gold" leaves xuni_r at 0.
     */
    public CUR_RATE getCurRate() {
        CUR_RATE cur_rate = new CUR_RATE();
        
        String str = prefs.getString(CUR_RATE, "");
        if (TextUtils.isEmpty(str)) return cur_rate;
        try {
            String[] arr = str.split("-");
            if(arr==null || arr.length==0)return cur_rate;
            cur_rate.rmb_r = Integer.parseInt(arr[0]);
            cur_rate.xuni_r = Integer.parseInt(arr[1]);
            cur_rate.xuni_name = arr[2];
        } catch (Exception e) {
        }
        
        return cur_rate;
    }

    public static PayConfigHelper getInstance() {
        if (null == instance) {
            instance = new PayConfigHelper();
        }

        return instance;
    }

    /**
     * 事件上报总开关
     * @return
     */
    public boolean getEventSw() {
        // Only "1" enables reporting; a missing entry defaults to "0", and any other value counts
        // as off.
        String str = prefs.getString(EVENT_SW, "0");
        if ("1".equalsIgnoreCase(str)) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * 版本信息
     * @return
     */
    public String getCfgVersion() {
        return prefs.getString(KEY_VERSION, "0");
    }

    /**
     * Reads KEY_FAQ_URL, which updateClientCfg fills from serviceUrl; KEY_HELP_URL is not read
     * here.
     */
    public String getHelpUrl() {
        return prefs.getString(KEY_FAQ_URL, "");
    }
    
    public String getAgreeUrl() {
        return prefs.getString(KEY_AGR_URL, "");
    }
    
    public String getBankListUrl() {
        return prefs.getString(KEY_BANK_URL, "");
    }
    
    public String getServiceTel() {
        return prefs.getString(KEY_SERVICE_TEL, "");
    }

    public String getMobiCfg() {
        return prefs.getString(KEY_MOBI_CFG,"");

    }

    public String getGameCfg() {
        return prefs.getString(KEY_GAME_CFG,"");
    }

    public String getPayHub_title() {
        return prefs.getString(KEY_PAYHUB_TITLE,"悦付收银台");
    }

    public String getUnit() {
        return prefs.getString(KEY_UNIT,"悦付币");
    }

    /**
     * 调用时放入prefs类
     * @param params
     */
    public void put(Param_Schema[] params) {
        prefs.put(params);
    }

    public void put(String key, String value) {
        prefs.put(key, value);
    }

    /**
     * Returns "" for a key that was never stored, so callers cannot tell a missing entry from an
     * empty one.
     */
    public String get(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Parses four flags in the order firm-soft-app-trans, so "1-0-1-1" makes firm, app and trans
     * true. A shorter string sets only the leading flags, and the caught index error leaves the
     * rest false.
     */
    public STATIC_ON_OFF getStaticOnOff() {
        STATIC_ON_OFF onOff = new STATIC_ON_OFF();
        String eventStr = prefs.getString(KEY_EVENT_LIST, "");
        if (TextUtils.isEmpty(eventStr)) return onOff;

        try {
            String[] arr = eventStr.split("-");
            if(arr==null || arr.length==0)return onOff;
            onOff.firm = arr[0].equals("1");
            onOff.soft = arr[1].equals("1");
            onOff.app = arr[2].equals("1");
            onOff.trans = arr[3].equals("1");
        } catch (Exception e) {
        }
        return onOff;
    }

    /**
     * 查询订单的开关时间
     * @return
     */
    public int getQueryCfgInterv() {
        // Defaults to 5 when the entry is missing or not an integer; the parsed value is not
        // range-checked, so 0 or a negative number passes through.
        int interval = 5;
        try {
            interval = Integer.parseInt(prefs.getString(KEY_QUERY_TIMES, "5"));
            return interval;
        } catch (Exception e) {
            return 5;
        }

    }

    /**
     * 查询订单的push开关
     * @return
     */
    public boolean getPayPushCfg() {
        String pushSw = prefs.getString(KEY_PUSH, "");
        return pushSw.equals("1");
    }

    /**
     * save other information
     * @param info
     */
    public void updateClientCfg(ClientCfg_Schema info){
        // Writes eleven keys. CUR_RATE, NOPWDLIST and the event switches are not among them, so
        // this call leaves their stored values unchanged. info must not be null.
        prefs.put(PayConfigHelper.KEY_FAQ_URL, info.serviceUrl);
        prefs.put(PayConfigHelper.KEY_AGR_URL, info.agreenUrl);
        prefs.put(PayConfigHelper.KEY_BANK_URL, info.bankListUrl);
        prefs.put(PayConfigHelper.RECH, info.rech);
        prefs.put(PayConfigHelper.KEY_BANK_RECH, info.bankRech);
        prefs.put(PayConfigHelper.KEY_GAME_CFG, info.gameCfg);
        prefs.put(PayConfigHelper.KEY_SERVICE_TEL, info.serviceTel);
        prefs.put(PayConfigHelper.KEY_MOBI_CFG, info.mobiCfg);
        // cfgVersion is concatenated into a string, which getCfgVersion returns as stored.
        prefs.put(PayConfigHelper.KEY_VERSION, ""+info.cfgVersion);
        prefs.put(PayConfigHelper.KEY_PAYHUB_TITLE,info.payhub_title);
        prefs.put(PayConfigHelper.KEY_UNIT,info.unit);
    }

    /**
     * One list is shared by all getChargeList calls. Each call clears and refills it and returns
     * this same object, so a list obtained earlier changes on the next call.
     */
    List chargeList = new ArrayList<Integer>();

    /**
     * info must not be null, because its PayType is read before any try block.
     */
    public List getChargeList(Paytype_Schema info) {
        if (chargeList != null && chargeList.size() > 0) chargeList.clear();
        String rechStr = "";
        // PayType 4 reads the bank amount list; every other pay type reads the general rech list.
        if(info.PayType==4){
            rechStr = prefs.getString(PayConfigHelper.KEY_BANK_RECH, "");
        }else{
            rechStr = prefs.getString(PayConfigHelper.RECH, "");
        }
        if (TextUtils.isEmpty(rechStr)) return chargeList;

        try {
            String[] arr = rechStr.split("-");
            if(arr==null || arr.length==0)return chargeList;

            for (int i = 0; i < arr.length; i++) {
                try {
                    //充值金额要大于最小支付金额   Minpayfee
                    int value = Integer.parseInt(arr[i]);
                    // Entries are whole yuan, compared in fen against Minpayfee. With "10-50-100"
                    // and a Minpayfee of 2000, 10 becomes 1000 and is dropped, while 50 and 100
                    // are kept and stored as yuan.
                    if(new BigDecimal(value).multiply(new BigDecimal(100)).intValue()>=info.Minpayfee){
                        chargeList.add(Integer.parseInt(arr[i]));
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return chargeList;
    }

    public List getNoPwdList() {
        // Unlike getChargeList, this builds a new list on each call. Non-numeric entries are
        // dropped one at a time, so "5-x-20" gives [5, 20].
        List<Integer> noPwdList = new ArrayList<Integer>();
        String noPwdStr = prefs.getString(PayConfigHelper.NOPWDLIST, "");
        if (TextUtils.isEmpty(noPwdStr)) return noPwdList;
        try {
            String[] arr = noPwdStr.split("-");
            if(arr==null || arr.length==0)return noPwdList;
            for (int i = 0; i < arr.length; i++) {
                try {
                    noPwdList.add(Integer.parseInt(arr[i]));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return noPwdList;
    }

    public static class STATIC_ON_OFF {
        public boolean firm;
        public boolean soft;
        public boolean app;
        public boolean trans;
    }

    /**
     * Both rates default to 0, which makes getRmb2Xnb and getXnb2Rmb return 0.
     */
    public static class CUR_RATE {
        public int rmb_r;
        public int xuni_r;
        public String xuni_name;
    }

}

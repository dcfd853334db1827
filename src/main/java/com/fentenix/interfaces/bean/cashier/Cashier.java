/*
 * Cashier holds the shared in-memory state of one cashier session: the order and its fee, the pay
 * and charge types offered, the account's balance and bound bank cards. Server data comes in
 * through the notify methods, which replace lists and then rebuild filterPaytypeList (or
 * chargeTypeList) against the current price, balance, card configs and bound cards. init() must
 * run before notifyPayTypeInfo or either filter, because those read mobileCardConfig and
 * gameCardConfig. notifyFeeInfo should run before notifyPayTypeInfo, since getFinalPay reads
 * currFeeinfo and falls back to -1 when it is absent. The getters then serve screens that pick a
 * type and compute the amount to pay or charge.
 */
package com.fentenix.interfaces.bean.cashier;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.interfaces.bean.MobileCardConfig;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.response.BegSessionCardPayRsp;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;
import com.fentenix.utils.AmountFormatter;
import com.fentenix.utils.ArithmeticUtils;
import com.fentenix.utils.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Cashier {

    /**
     * Lazily created by instance(); destroy() and notifyClean() drop it so the next instance()
     * call builds a fresh Cashier.
     */
    private static Cashier sInstance;

    /**
     * Set only from a resource of type 10 parsed with Integer.parseInt; it keeps its old value
     * when no such resource arrives, and the wallet filter keeps type 5 only while this is above
     * zero.
     */
    private long balance;

    /**
     * Holds PaySchemaBean entries from parseBankCards; notify methods clear it or replace it with
     * a new list.
     */
    private List bankCardBinds = new ArrayList();
    private Account_Schema account;
    private Order_Schema order;
    /**
     * 所有活动信息
     */
    private List activities;
    /**
     * 该订单能否使用钱包支付
     */
    private boolean supportWallet;

    /**
     * 所有FeeInfo的列表
     */
    private List feeInfoList;
    /**
     * 当前的FeeInfo
     */
    private Feeinfo_Schema currFeeinfo;
    // 所有支付方式
    private List paytypeList;

    /**
     * Stays null until a getter or notify method creates it; the filters may set it back to null
     * when paytypeList is empty.
     */
    private List filterPaytypeList = null;

    /**
     * Points either to an entry of paytypeList or to the matching entry of filterPaytypeList, and
     * feeds getFinalPay() and getFinalChargePrice().
     */
    private Paytype_Schema currPaytype;

    /**
     * Replaced by filterChargeTypes, so it can become null when the incoming charge types are
     * empty.
     */
    private List chargeTypeList;
    /**
     * Both card configs are null until init() runs, and notifyPayTypeInfo reloads them from
     * PayConfigHelper each time.
     */
    private MobileCardConfig mobileCardConfig;
    private MobileCardConfig gameCardConfig;

    public static final int CHARGE = 0;
    public static final int PAY = 1;
    public static final int ONECLICKPAY = 20; // 一键支付

    /**
     * Checks for null twice, once without the lock and once inside it, so that two threads racing
     * on the first call still end up with one shared instance.
     */
    public static Cashier instance() {
        if (sInstance == null) {
            synchronized (Cashier.class) {
                if (sInstance == null) {
                    sInstance = new Cashier();
                }
            }
        }
        return sInstance;
    }

    public Paytype_Schema getmCurrPaytypeSchema() {
        return currPaytype;
    }

    /**
     * Fills the list fields but leaves the card configs null; init() is still required.
     */
    public Cashier() {
        activities = new ArrayList();
        supportWallet = false;
        account = new Account_Schema();
        feeInfoList = new ArrayList();
        paytypeList = new ArrayList();
        chargeTypeList = new ArrayList();
    }

    public void init() {
        mobileCardConfig = new MobileCardConfig();
        gameCardConfig = new MobileCardConfig();
    }

    public MobileCardConfig getMobileCardConfig() {
        return mobileCardConfig;
    }

    public MobileCardConfig getGameCardConfig() {
        return gameCardConfig;
    }

    /**
     * 当前可用支付方式
     */
    public List getmFilterPaytypeSchema() {
        // Created on demand so callers always get a list, even before notifyPayTypeInfo runs.
        if (filterPaytypeList == null) {
            filterPaytypeList = new ArrayList();
        }
        return filterPaytypeList;
    }

    public Feeinfo_Schema getmCurrFeeinfoSchema() {
        // Returns an empty Feeinfo_Schema rather than null before notifyFeeInfo has chosen a fee.
        if (currFeeinfo == null) {
            currFeeinfo = new Feeinfo_Schema();
        }
        return currFeeinfo;
    }

    public List getmFeeinfoSchema() {
        if (feeInfoList == null) {
            feeInfoList = new ArrayList();
        }
        return feeInfoList;
    }

    public List getmPaytypeSchema() {
        if (paytypeList == null) {
            paytypeList = new ArrayList();
        }
        return paytypeList;
    }

    /**
     * 获取feeinfo信息
     */
    public void notifyFeeInfo(Order_Schema schema) {
        // feeInfoList can be null after notifyClean, so the clear is guarded.
        if (feeInfoList != null) {
            feeInfoList.clear();
        }
        // An order without Feeinfo still replaces the stored order but leaves currFeeinfo at its
        // previous value.
        order = schema;
        if (schema != null && schema.Feeinfo != null) {
            feeInfoList.add(schema.Feeinfo);
        }
        // feeInfoList holds at most one entry here, so the first entry is the only fee choice.
        if (feeInfoList != null && !feeInfoList.isEmpty()) {
            currFeeinfo = (Feeinfo_Schema) feeInfoList.get(0);
        }
    }

    /**
     * 获取支付方式列表
     */
    public void notifyPayTypeInfo(Order_Schema schema) {
        if (filterPaytypeList != null) {
            filterPaytypeList.clear();
        } else {
            filterPaytypeList = new ArrayList();
        }
        if (paytypeList != null) {
            paytypeList.clear();
        } else {
            paytypeList = new ArrayList();
        }
        // Reloads both card configs before the types are filtered, because the type 1 and type 2
        // checks read their card lists and maximum fee.
        mobileCardConfig.init(PayConfigHelper.getInstance().getMobiCfg());
        gameCardConfig.init(PayConfigHelper.getInstance().getGameCfg());
        if (schema.PaytypeList != null) {
            for (int i = 0; i < schema.PaytypeList.length; i++) {
                Paytype_Schema temp = schema.PaytypeList[i];
                paytypeList.add(temp);
            }
        }
        // Until a filtered match is found below, the first raw entry is the current type; on an
        // empty list currPaytype keeps the previous value.
        if (paytypeList != null && !paytypeList.isEmpty()) {
            currPaytype = (Paytype_Schema) paytypeList.get(0);
        }
        // supportWallet looks at the raw list, so it is true whenever a type 5 entry is offered,
        // even if the filter drops it for a zero balance.
        supportWallet = false;
        if (paytypeList != null && !paytypeList.isEmpty()) {
            for (Iterator iterator = paytypeList.iterator(); iterator
                    .hasNext();) {
                Paytype_Schema temp = (Paytype_Schema) iterator.next();
                if (temp.PayType == 5) { // 钱包
                    supportWallet = true;
                    break;
                }
            }
        }
        // Copies five fields of the first type 6 entry into a new object; later changes to the
        // list entry do not reach it.
        specialPaytype = null;
        if (paytypeList != null && !paytypeList.isEmpty()) {
            for (Iterator iterator = paytypeList.iterator(); iterator
                    .hasNext();) {
                Paytype_Schema temp = (Paytype_Schema) iterator.next();
                if (temp.PayType == 6) {
                    specialPaytype = new Paytype_Schema();
                    specialPaytype.Discount = temp.Discount;
                    specialPaytype.IfSplit = temp.IfSplit;
                    specialPaytype.Minpayfee = temp.Minpayfee;
                    specialPaytype.PayType = temp.PayType;
                    specialPaytype.PayTypeDesc = temp.PayTypeDesc;
                    break;
                }
            }
        }

        // Filtering uses getFinalPay per type, which reads currFeeinfo, so the fee must already be
        // set for the prices to be meaningful.
        filterPaytypeList = filterAvailablePayTypes(paytypeList);

        if (filterPaytypeList != null) {
            for (Iterator iterator = filterPaytypeList.iterator(); iterator
                    .hasNext();) {
                Paytype_Schema temp = (Paytype_Schema) iterator.next();
                // Swaps currPaytype for the filtered entry of the same PayType; if that type was
                // filtered out, currPaytype remains the unfiltered first entry.
                if (temp.PayType == currPaytype.PayType) {
                    currPaytype = temp;
                    break;
                }
            }
        }
    }

    /**
     * Replaces the activity list in array order; a null activity array just leaves the list empty.
     */
    public void notifyActivityInfo(BegSessionCardPayRsp schema) {
        if (activities != null) {
            activities.clear();
        }

        if (schema.getActivityList() != null) {
            for (int i = 0; i < schema.getActivityList().length; i++) {
                Activity_Schema temp = schema.getActivityList()[i];
                activities.add(temp);
            }
        }
    }

    /**
     * Copies the incoming array, records a copy of the first type 6 entry (seven fields, including
     * RechrRate and fastPayIndex), then filters the list in place.
     */
    public void nofityChargeTypeInfo(Paytype_Schema[] chargetypeSchema) {
        if (chargeTypeList != null) {
            chargeTypeList.clear();
        } else {
            chargeTypeList = new ArrayList();
        }
        if (chargetypeSchema != null) {
            for (int i = 0; i < chargetypeSchema.length; i++) {
                chargeTypeList.add(chargetypeSchema[i]);
            }
        }
        chargeSpecialPaytype = null;
        if (chargeTypeList != null && !chargeTypeList.isEmpty()) {
            for (Iterator iterator = chargeTypeList.iterator(); iterator
                    .hasNext();) {
                Paytype_Schema temp = (Paytype_Schema) iterator.next();
                if (temp.PayType == 6) {
                    chargeSpecialPaytype = new Paytype_Schema();
                    chargeSpecialPaytype.Discount = temp.Discount;
                    chargeSpecialPaytype.IfSplit = temp.IfSplit;
                    chargeSpecialPaytype.Minpayfee = temp.Minpayfee;
                    chargeSpecialPaytype.PayType = temp.PayType;
                    chargeSpecialPaytype.PayTypeDesc = temp.PayTypeDesc;
                    chargeSpecialPaytype.RechrRate = temp.RechrRate;
                    chargeSpecialPaytype.fastPayIndex = temp.fastPayIndex;
                    break;
                }
            }
        }

        // A null or empty input makes filterChargeTypes return null, so chargeTypeList is then
        // null.
        chargeTypeList = filterChargeTypes(chargeTypeList);
    }

    /**
     * 获取resourc List
     */
    public void notifyAccountChanged(Resource_Schema[] list) {
        // Bank cards are cleared before the length check, so a null or empty list removes all
        // cards but keeps balance and does not refilter.
        if (bankCardBinds != null) {
            bankCardBinds.clear();
        }

        if (list != null && list.length != 0) {
            if (account == null) {
                account = new Account_Schema();
            }
            account.ResrcList = list;
        } else {
            return;
        }
        // A NumberFormatException from the balance field ends the loop silently, so resources
        // after the bad one are not read.
        try {
            if (bankCardBinds != null) {
                bankCardBinds.clear();
            }
            for (int i = 0; i < account.ResrcList.length; i++) {
                // 10: 余额, 20: 绑定的银行卡
                if (account.ResrcList[i].ResrcType == 10) {
                    balance = Integer
                            .parseInt(account.ResrcList[i].ResrcInfo);
                }
                if (account.ResrcList[i].ResrcType == 20) {
                    bankCardBinds = parseBankCards(account.ResrcList[i].ResrcInfo);
                }
            }
        } catch (NumberFormatException e) {
        }
        // Refilters so the wallet type reflects the new balance.
        filterPaytypeList = filterAvailablePayTypes(paytypeList);
    }

    /**
     * Delegates fully to PayConfigHelper; the same lookup decides which charge types
     * filterChargeTypes keeps.
     */
    public List getChargeValueWith(Paytype_Schema pay_schema) {
        return PayConfigHelper.getInstance().getChargeList(pay_schema);
    }

    /**
     * Keeps a type only when PayConfigHelper has a non-empty charge value list for it; type 6 is
     * then kept, types 2 and 1 also need a non-empty game or mobile card list, and any other type
     * is kept.
     */
    private List filterChargeTypes(List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        // Iterates a read-only view and builds a new list, leaving the list passed in untouched.
        List data = Collections.unmodifiableList(list);
        ArrayList result = new ArrayList(data.size());
        for (Iterator iterator = data.iterator(); iterator.hasNext(); ) {
            Paytype_Schema temp = (Paytype_Schema) iterator.next();
            if (temp == null) {
                continue;
            }
            List chargeValue = PayConfigHelper.getInstance().getChargeList(
                    temp);
            if (chargeValue == null) {
                continue;
            }
            if (chargeValue.size() == 0) {
                continue;
            }
            if (temp.PayType == 6) {
                result.add(temp);
                continue;
            }
            if (temp.PayType == 2) { // 游戏卡
                List cardlist = gameCardConfig.getAllCardList();
                if (cardlist != null && !cardlist.isEmpty()) {
                    result.add(temp);
                }
                continue;
            }
            if (temp.PayType == 1) { // 手机卡
                List cardlist = mobileCardConfig.getAllCardList();
                if (cardlist != null && !cardlist.isEmpty()) {
                    result.add(temp);
                }
                continue;
            }
            result.add(temp);
        }
        return result;
    }

    /**
     * Empties and nulls the lists, so later getFeeinfo and getPaytype getters recreate them
     * lazily, while activities and chargeTypeList stay null.
     */
    public void notifyClean() {
        activities.clear();
        activities = null;
        feeInfoList.clear();
        feeInfoList = null;
        paytypeList.clear();
        paytypeList = null;
        chargeTypeList.clear();
        chargeTypeList = null;
        account = null;
        // Only the shared reference is dropped; a caller still holding this object sees the
        // cleared state.
        sInstance = null;
    }

    /**
     * Unlike notifyClean, this leaves the current object's data as it is.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }

    /**
     * 通知切换列表
     */
    public void notifyFeeSelectChanged(int index) {
        // An index outside feeInfoList is caught and logged, leaving currFeeinfo and the filtered
        // list unchanged.
        try {
            currFeeinfo = (Feeinfo_Schema) feeInfoList.get(index);
            filterPaytypeList = filterAvailablePayTypes(paytypeList);
        } catch (Exception e) {
            Logger.error("notifyFeeSelectChanged error, e="
                    + e.getLocalizedMessage());
        }
    }

    /**
     * 通知Account解绑
     */
    public void notifyAccountChangedCardBind(String[] bindIds) {
        // Either empty input ends the method before refiltering.
        if (bindIds == null || bindIds.length == 0) {
            return;
        }
        if (bankCardBinds == null || bankCardBinds.isEmpty()) {
            return;
        }
        int bankCardSize = bankCardBinds.size();
        // Maps each non-empty bindid to its index; a bindid that appears twice keeps its later
        // index.
        Map<String, Integer> id_position = new HashMap<String, Integer>(
                bankCardBinds.size());
        for (int i = 0; i < bankCardSize; i++) {
            PaySchemaBean paySchemaBean = (PaySchemaBean) bankCardBinds.get(i);
            if (paySchemaBean == null)
                continue;
            if (TextUtils.isEmpty(paySchemaBean.bindid))
                continue;
            id_position.put(paySchemaBean.bindid, i);
        }
        // 位置对应删除前的列表
        List original = new ArrayList(bankCardBinds);
        // Indexes refer to the copy taken before removal, and remove works by object, so earlier
        // removals do not shift later lookups. An id missing from the map throws when unboxed,
        // which is caught and stops removal of the remaining ids.
        try {
            for (String bindTemp : bindIds) {
                if (TextUtils.isEmpty(bindTemp))
                    continue;
                bankCardBinds.remove(original.get(id_position.get(bindTemp).intValue()));
            }
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
        // Both filters are rerun so pay and charge types depending on bound cards match the
        // shortened list.
        filterPaytypeList = filterAvailablePayTypes(paytypeList);
        chargeTypeList = filterChargeTypes(chargeTypeList);
    }

    /**
     * 通知Account发生变化。
     */
    public void notifyAccountChanged(Account_Schema schema) {
        // A null schema leaves account, balance and cards untouched.
        if (schema == null) {
            return;
        }
        // Copies into the existing account object, so references to it held elsewhere see the new
        // values.
        account.LoginName = schema.LoginName;
        account.AccountID = schema.AccountID;
        account.ResrcList = schema.ResrcList;
        account.NoPwdLimit = schema.NoPwdLimit;
        account.AccountType = schema.AccountType;
        account.AStatus = schema.AStatus;
        account.tips = schema.tips;
        // Stores the limit as a decimal string under "no_pwd"; 3000 becomes "3000".
        PayConfigHelper.getInstance().put("no_pwd", schema.NoPwdLimit + "");
        if (schema.RechrTypeList != null) {
            account.RechrTypeList = schema.RechrTypeList;
        }
        try {
            if (bankCardBinds != null) {
                bankCardBinds.clear();
            }
            // Cards are cleared first, so an account without a type 20 resource ends with no bound
            // cards.
            for (int i = 0; account.ResrcList != null && i < account.ResrcList.length; i++) {
                // The type check reads schema.ResrcList and the value reads account.ResrcList,
                // which are the same array after the copy above. A null ResrcList skips this
                // loop.
                if (schema.ResrcList[i].ResrcType == 10) {
                    balance = Integer
                            .parseInt(account.ResrcList[i].ResrcInfo);
                }
                if (account.ResrcList[i].ResrcType == 20) {
                    bankCardBinds = parseBankCards(account.ResrcList[i].ResrcInfo);
                }
            }
        } catch (NumberFormatException e) {
        }
        // Rerun so the wallet entry follows the balance just parsed.
        filterPaytypeList = filterAvailablePayTypes(paytypeList);
    }

    /**
     * 通知支付方式
     */
    public void notifyPayTypeSelChanged(Paytype_Schema paytypeSchema) {
        // Stores the given object as is, without checking that it is in filterPaytypeList; null is
        // accepted.
        currPaytype = paytypeSchema;
    }

    /**
     * 解析bankcard resource，格式: bindid,bankname,cardtype,lastno&
     * 123123123123,PINGANBANK,CC,1111&123123123123,PINGANBANK,CC,1111
     */
    private static ArrayList parseBankCards(String bankResources) {
        // Every exit returns this list, so callers never receive null.
        ArrayList result = new ArrayList();
        if (AmountFormatter.isBlank(bankResources)) {
            return result;
        }

        // Splits on "&" into one string per card, then on "," into fields in the order bindid,
        // bankname, cardtype, lastno.
        if (!TextUtils.isEmpty(bankResources)) {
            String[] cardList = bankResources.split("&");
            if (cardList == null || cardList.length == 0) {
                return result;
            }
            for (String temp : cardList) {
                try {
                    // A card with fewer than four fields throws an index exception and is skipped
                    // by the catch below.
                    String[] fileds = temp.split(",");
                    PaySchemaBean data = new PaySchemaBean();
                    data.bindid = fileds[0];
                    data.bankname = fileds[1];
                    data.cardtype = fileds[2];
                    String lastno = fileds[3];
                    // Keeps at most the last four characters: "6222001234" becomes "1234", while
                    // "12" stays "12".
                    data.lastno = lastno.length() <= 4 ?
                            lastno : lastno.substring(lastno.length() - 4);
                    // Only a card with exactly five fields sets ifentrustpay; a non-numeric fifth
                    // field throws and drops that card.
                    if (fileds.length == 5) {
                        data.ifentrustpay = Integer.valueOf(fileds[4]);
                    }
                    result.add(data);
                } catch (Exception e) {
                    continue;
                }
            }
        }
        return result;
    }

    /**
     * 过滤出当前金额条件下可用的支付方式
     */
    private List filterAvailablePayTypes(List paylist) {
        // Returns null rather than an empty list, so filterPaytypeList becomes null when no pay
        // types are known.
        if (paylist == null || paylist.isEmpty()) {
            return null;
        }
        // Reads through a read-only view and fills a new list, so the source list is never
        // changed.
        List data = Collections.unmodifiableList(paylist);
        ArrayList filterPaylist = new ArrayList(data.size());
        for (Iterator iterator = data.iterator(); iterator.hasNext(); ) {
            Paytype_Schema temp = (Paytype_Schema) iterator.next();
            if (temp == null) {
                continue;
            }
            // Each type is priced with its own Discount against currFeeinfo.Price; a failure gives
            // -1, which is compared like any price.
            int currPayPrice = getFinalPay(temp);
            // Game card: needs price at least Minpayfee and a non-empty game card list. With price
            // 900 and Minpayfee 1000 it is dropped.
            if (temp.PayType == 2) { // 游戏卡
                if (currPayPrice < temp.Minpayfee)
                    continue;
                List cardlist = gameCardConfig.getAllCardList();
                if (cardlist != null && !cardlist.isEmpty()) {
                    filterPaylist.add(temp);
                }
                continue;
            } else if (temp.PayType == 5) { // 钱包
                long balance = this.getBalance();
                if (balance > 0L) {
                    filterPaylist.add(temp);
                }
                continue;
            } else if (temp.PayType == 1) { // 手机卡
                if (currPayPrice < temp.Minpayfee)
                    continue;
                if (mobileCardConfig.getAllCardMaxFee() < currPayPrice)
                    continue;
                List cardlist = mobileCardConfig.getAllCardList();
                if (cardlist != null && !cardlist.isEmpty()) {
                    filterPaylist.add(temp);
                }
                continue;
            }
            // Any other type is kept when its price reaches Minpayfee.
            if (currPayPrice >= temp.Minpayfee) {
                filterPaylist.add(temp);
                continue;
            }
        }
        return filterPaylist;
    }

    public String getLoginName() {
        if (account == null) {
            return "";
        }
        return account.LoginName;
    }

    public String getWaresName() {
        if (order == null) {
            return "";
        }
        return order.WaresName;
    }

    public String getAppName() {
        if (order == null) {
            return "";
        }
        return order.AppName;
    }

    public String getTransID() {
        if (order == null) {
            return "";
        }
        return order.TransID;
    }

    public long getBalance() {
        return balance;
    }

    public boolean isSupportWallet() {
        return supportWallet;
    }

    /**
     * Reads account directly; after notifyClean account is null.
     */
    public int getNoPwdLimit() {
        return account.NoPwdLimit;
    }

    public List getmChargetypeSchema() {
        return chargeTypeList;
    }

    public List getActivityList() {
        return activities;
    }

    /**
     * 获取最终充值金额
     */
    public int getFinalChargePrice(int inputPrice) {
        // Result is the charge amount, 1 as a floor, or -1 when any step throws, for example with
        // no current pay type.
        int finalPay = 0;
        try {
            // With a positive Discount, the value ArithmeticUtils.multiplyAll returns for
            // inputPrice, 1, 100 plus RechrRate and Discount is divided by 100; otherwise the
            // value for the first three is used without division.
            if (currPaytype.Discount > 0) {
                BigDecimal charge = ArithmeticUtils.multiplyAll(
                        String.valueOf(inputPrice),
                        String.valueOf(1),
                        String.valueOf(100 + currPaytype.RechrRate),
                        String.valueOf(currPaytype.Discount));
                // The division by 100 is exact, and intValue drops the fraction: 10550 gives
                // 105.5, truncated to 105.
                finalPay = charge.divide(new BigDecimal("100")).intValue();
            } else {
                finalPay = ArithmeticUtils.multiplyAll(
                        String.valueOf(inputPrice),
                        String.valueOf(1),
                        String.valueOf(100 + currPaytype.RechrRate)).intValue();
            }
            // A truncated zero is raised to 1, so a successful call never returns 0.
            if (finalPay == 0) {
                finalPay = 1;
            }
        } catch (Exception e) {
            finalPay = -1;
        }
        return finalPay;
    }

    public void updateLastPayType(Context context, Paytype_Schema schema) {
        PreferencesHelper help = new PreferencesHelper(context);
        // Saves only the PayType number, under the key "last_pety_type_key".
        help.put("last_pety_type_key", schema.PayType);
    }

    /**
     * 获取最终支付金额
     */
    public int getFinalPay() {
        return getFinalPay(currPaytype);
    }

    /**
     * 获取最终支付金额
     */
    public int getFinalPay(Paytype_Schema schema) {
        // Computes with the given schema's Discount and currFeeinfo.Price; a null schema or fee is
        // caught and returns -1.
        int finalPay = 0;
        try {
            BigDecimal charge = ArithmeticUtils.multiplyAll(
                    String.valueOf(currFeeinfo.Price),
                    String.valueOf(1),
                    String.valueOf(schema.Discount));
            // Division by 100 then truncation: a returned 95000 gives 950, a returned 50 gives 0.5
            // and then 0.
            finalPay = charge.divide(new BigDecimal("100")).intValue();
            // Raised to 1 so a tiny discounted price never reads as free.
            if (finalPay == 0) {
                finalPay = 1;
            }
        } catch (Exception e) {
            finalPay = -1;
        }
        return finalPay;
    }

    /**
     * True only when the list exists and holds at least one card.
     */
    public boolean isBankCardBind() {
        if (bankCardBinds == null || bankCardBinds.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public void clearBankCardBind() {
        if (bankCardBinds != null) {
            bankCardBinds.clear();
        }
    }

    /**
     * Returns null for an empty list or an index outside 0 to size minus 1 instead of throwing.
     */
    public PaySchemaBean getCurCardBind(int position) {
        if (bankCardBinds == null || bankCardBinds.isEmpty()) {
            return null;
        } else if (position >= 0 && position < bankCardBinds.size()) {
            return (PaySchemaBean) bankCardBinds.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, so callers that change it change the cashier's cards; an empty list
     * comes back as null.
     */
    public List getCardBindBeans() {
        if (bankCardBinds == null || bankCardBinds.isEmpty()) {
            return null;
        } else {
            return bankCardBinds;
        }
    }

    public String getUserType() {
        return account.AccountType;
    }

    /**
     * Written by notifyPayTypeInfo: null, or a copy of the first type 6 pay type.
     */
    private Paytype_Schema specialPaytype;

    /**
     * Written by nofityChargeTypeInfo: null, or a copy of the first type 6 charge type including
     * RechrRate and fastPayIndex.
     */
    private Paytype_Schema chargeSpecialPaytype;

    /**
     * Searches the filtered list only, so a type dropped by filterAvailablePayTypes returns null;
     * the first match wins.
     */
    public Paytype_Schema getPayType(int payType) {
        for (Iterator iterator = filterPaytypeList.iterator(); iterator
                .hasNext(); ) {
            Paytype_Schema tmpPaytype = (Paytype_Schema) iterator
                    .next();
            if (tmpPaytype.PayType == payType) {
                return tmpPaytype;
            }
        }
        return null;
    }

    /**
     * Searches chargeTypeList after filterChargeTypes, returning the first entry with the given
     * PayType or null.
     */
    public Paytype_Schema getChargeType(int payType) {
        for (Iterator iterator = chargeTypeList.iterator(); iterator
                .hasNext(); ) {
            Paytype_Schema tmpPaytype = (Paytype_Schema) iterator
                    .next();
            if (tmpPaytype.PayType == payType) {
                return tmpPaytype;
            }
        }
        return null;
    }
}

/*
 * Stand-in for the one-click (bank card) pay host of the pay SDK (Config.oneClickUrl + "abs") and
 * for the pay server's order step of the one-click PayType (6, /c/pay), which cannot be reached
 * here. A second handler set on a PayServerStub (same wire format and keys): point both
 * Config.apiUrl and Config.oneClickUrl (with a trailing "/") at its url(). The cards bound with
 * bind() are the pay server's account's bound cards (its ResrcList, type 20).
 *
 * /c/pay (PayType 6) books the order on the pay server (its id, unpaid and queried at /c/qr like
 * any of its orders until markPaid) and opens a session (TokenID): with the bindid of a bound card
 * the first page is "cardinfo" for that card, with no bindid it is "cardno"; an unknown bindid
 * answers 6420. Orders of the other pay types are the pay server's own. /abs reads the header's
 * CmdID and TokenID:
 *   801 (PageID + ElementList) cardno: a card the bank knows -> cardinfo page with the fields its
 *       type needs; cardinfo: the holder's name, id number and phone checked against the bank ->
 *       an SMS code "sent" (lastSmsCode) and the verifycode page; verifycode: the code checked ->
 *       no next page (the app polls the result);
 *   802 sends a new SMS code; 803 answers 106 (pending) at the first poll of a session, then
 *       unpaid (1007) unless a test's own markPaid(orderId) made the order paid (0).
 * Answers carry CmdID = request's CmdID + 8000.
 */
package com.fentenix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class OneClickServerStub {

    public static final int PAY_TYPE = 6;
    public static final int PENDING = 106;
    public static final int UNPAID = 1007;
    public static final int CARD_UNSUPPORTED = 1001;
    public static final int NO_SESSION = 1005;
    public static final int HOLDER_MISMATCH = 2001;
    public static final int WRONG_CODE = 2002;
    public static final int MISSING_FIELD = 2003;
    public static final int BIND_INVALID = 6420;

    /** A card the bank knows. */
    static final class Card {
        final String number, type, holder, idNumber, phone;

        Card(String number, String type, String holder, String idNumber, String phone) {
            this.number = number;
            this.type = type;
            this.holder = holder;
            this.idNumber = idNumber;
            this.phone = phone;
        }

        boolean credit() {
            return "信用卡".equals(type);
        }

        String masked() {
            return number.substring(0, 4) + " **** **** " + number.substring(number.length() - 4);
        }
    }

    /** One order's card session. */
    static final class Session {
        final String orderId;
        Card card;
        String smsCode;
        boolean verified;
        int polls;

        Session(String orderId) {
            this.orderId = orderId;
        }
    }

    private final PayServerStub server;
    private final Map<String, Card> cards = new ConcurrentHashMap<String, Card>();
    /** The user's bound cards, in the order they were bound: bindid -> card number. */
    private final Map<String, String> bindings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private volatile String lastSmsCode;
    private volatile String lastToken;
    /** Seconds the app waits before it may ask for the SMS code again (GetSmsTime). */
    public volatile int smsWaitSeconds = 60;

    private OneClickServerStub(PayServerStub server) {
        this.server = server;
    }

    /** Registers /abs and /c/pay on the server. */
    public static OneClickServerStub on(PayServerStub server) {
        OneClickServerStub stub = new OneClickServerStub(server);
        server.oneClick = stub;
        server.on("/c/pay", stub::order);
        server.on("/abs", stub::abs);
        return stub;
    }

    /** A card the bank knows; type "借记卡" or "信用卡". */
    public OneClickServerStub addCard(String number, String type, String holder, String idNumber, String phone) {
        cards.put(number, new Card(number, type, holder, idNumber, phone));
        return this;
    }

    /** Binds a known card to the user under bindid. */
    public OneClickServerStub bind(String bindid, String number) {
        bindings.put(bindid, number);
        return this;
    }

    /**
     * The bound cards as the pay server's account lists them (ResrcType 20): "bindid,bank,card
     * type,last digits" joined by '&'; the bank is not known here and stays empty.
     */
    String boundCards() {
        synchronized (bindings) {
            return bindings.entrySet().stream().filter(bound -> cards.containsKey(bound.getValue())).map(bound -> {
                String number = bound.getValue();
                return bound.getKey() + ",," + cards.get(number).type + "," + number.substring(number.length() - 4);
            }).collect(Collectors.joining("&"));
        }
    }

    /** The code of the last SMS "sent" to a card holder. */
    public String lastSmsCode() {
        return lastSmsCode;
    }

    /** The TokenID of the last session opened. */
    public String lastToken() {
        return lastToken;
    }

    private JSONObject order(PayServerStub.Call call) throws JSONException {
        JSONObject body = call.body();
        if (body.optInt("PayType") != PAY_TYPE) {
            return server.placeOrder(call);
        }
        String bindid = "";
        if (body.has("PayInfo")) {
            bindid = new JSONObject(body.getString("PayInfo")).optString("bindid");
        }
        Card card = null;
        if (!bindid.isEmpty()) {
            String number = bindings.get(bindid);
            card = number == null ? null : cards.get(number);
            if (card == null) {
                return PayServerStub.error(BIND_INVALID, "绑定的银行卡已失效，请重新选择");
            }
        }
        Session session = new Session(server.book(body));
        session.card = card;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);
        lastToken = token;
        JSONObject payParam = card == null ? new JSONObject().put("PageID", "cardno") : cardInfoPage(card);
        payParam.put("TokenID", token);
        JSONObject orderInfo = new JSONObject().put("OrderID", session.orderId).put("PayChannel", PAY_TYPE)
                .put("PayParam", payParam.toString());
        return PayServerStub.ok(new JSONObject().put("OrderInfo", orderInfo));
    }

    /** Body of the cardinfo page: what is known of the card, and the fields its type needs. */
    private static JSONObject cardInfoPage(Card card) throws JSONException {
        JSONArray shown = new JSONArray().put(element("CardNum", card.masked())).put(element("CardType", card.type));
        JSONArray names = new JSONArray().put("UserName").put("CDTNum");
        if (card.credit()) {
            names.put("CVN2").put("TimeAvailable");
        }
        names.put("PhoneNum");
        return new JSONObject().put("PageID", "cardinfo").put("ElementList", shown).put("ElementNameList", names);
    }

    private static JSONObject element(String name, String value) throws JSONException {
        return new JSONObject().put("Name", name).put("Value", value);
    }

    private JSONObject abs(PayServerStub.Call call) throws JSONException {
        int cmd = call.request.optInt("CmdID");
        Session session = sessions.get(call.request.optString("TokenID"));
        JSONObject answer;
        if (session == null) {
            answer = PayServerStub.error(NO_SESSION, "支付会话已失效，请重新下单");
        } else if (cmd == 801) {
            answer = submit(session, call.body());
        } else if (cmd == 802) {
            answer = session.smsCode == null ? PayServerStub.error(MISSING_FIELD, "请先填写银行卡信息")
                    : sendSms(session, PayServerStub.ok(new JSONObject()));
        } else if (cmd == 803) {
            answer = poll(session);
        } else {
            answer = PayServerStub.error(PayServerStub.ERR_SERVER, "不支持的命令：" + cmd);
        }
        return answer.put("CmdID", cmd + 8000).put("TokenID", call.request.optString("TokenID"));
    }

    private JSONObject submit(Session session, JSONObject body) throws JSONException {
        Map<String, String> fields = new ConcurrentHashMap<String, String>();
        JSONArray list = body.optJSONArray("ElementList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject each = list.getJSONObject(i);
            fields.put(each.getString("Name"), each.getString("Value"));
        }
        String page = body.optString("PageID");
        if ("cardno".equals(page)) {
            Card card = cards.get(fields.getOrDefault("CardNum", ""));
            if (card == null) {
                return PayServerStub.error(CARD_UNSUPPORTED, "暂不支持该银行卡，请查看支持的银行卡列表");
            }
            session.card = card;
            return PayServerStub.ok(cardInfoPage(card));
        }
        if ("cardinfo".equals(page) && session.card != null) {
            Card card = session.card;
            JSONArray names = cardInfoPage(card).getJSONArray("ElementNameList");
            for (int i = 0; i < names.length(); i++) {
                if (fields.getOrDefault(names.getString(i), "").isEmpty()) {
                    return PayServerStub.error(MISSING_FIELD, "请填写完整的银行卡信息");
                }
            }
            if (!card.holder.equals(fields.get("UserName")) || !card.idNumber.equalsIgnoreCase(fields.get("CDTNum"))
                    || !card.phone.equals(fields.get("PhoneNum"))) {
                return PayServerStub.error(HOLDER_MISMATCH, "持卡人信息与银行预留信息不符");
            }
            JSONArray shown = new JSONArray()
                    .put(element("SmsCheckTip", "验证码已发送至手机" + card.phone.substring(0, 3) + "****"
                            + card.phone.substring(7)))
                    .put(element("GetSmsTime", String.valueOf(smsWaitSeconds)));
            return sendSms(session, PayServerStub.ok(new JSONObject().put("PageID", "verifycode").put("ElementList", shown)));
        }
        if ("verifycode".equals(page) && session.smsCode != null) {
            if (!session.smsCode.equals(fields.get("VerifyCode"))) {
                return PayServerStub.error(WRONG_CODE, "短信验证码错误，请重新输入");
            }
            session.verified = true;
            return PayServerStub.ok(new JSONObject());
        }
        return PayServerStub.error(MISSING_FIELD, "页面顺序错误");
    }

    private JSONObject sendSms(Session session, JSONObject answer) {
        session.smsCode = String.format("%06d", random.nextInt(1000000));
        lastSmsCode = session.smsCode;
        return answer;
    }

    private JSONObject poll(Session session) throws JSONException {
        if (!session.verified) {
            return PayServerStub.error(UNPAID, "订单未支付");
        }
        if (server.isPaid(session.orderId)) {
            return new JSONObject().put("RetCode", 0).put("ErrMsg", "");
        }
        if (session.polls++ == 0) {
            return PayServerStub.error(PENDING, "支付处理中");
        }
        return PayServerStub.error(UNPAID, "订单未支付");
    }
}

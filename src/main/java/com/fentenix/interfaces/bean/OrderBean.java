/*
 * Carries the state of one order between steps of the pay flow: the chosen pay type, the JSON
 * string returned when the order is placed, prices and fee limits, wallet and charge flags,
 * balance, password and transaction id. Most members are plain getters and setters. setPayChannel
 * is the exception: it derives the display name and page entry from the pay type's numeric
 * PayType, so both always follow the channel last set. Instances are Serializable, so every
 * non-transient object field is written out with them.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.PayChannelSheme;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

import java.io.Serializable;

/**
 * 下单之后的相关对象
 */
public class OrderBean implements Serializable{

    /**
     * 2 is the value horizontal_or_vertical takes for vertical layout; that field starts at 0,
     * which is neither 1 nor 2 until its setter runs.
     */
    public static final int VERTICAL = 2;    /* 竖排*/
    
    /**
     * payByBind starts at 0, the same value as FLAG_PAYANDBIND, so an order that never calls
     * setPayByBind reads as pay-plus-bind.
     */
    public final static int FLAG_PAYWITHBIND    = 1;     /** 1:绑卡支付*/
    
    public final static int FLAG_PAYANDBIND     = 0;     /** 0: 支付+绑卡*/
    
    /**
     * Serializing an OrderBean also serializes this field, configInfo and feeInfo, so their
     * classes need to implement Serializable whenever these fields are non-null.
     */
    private Paytype_Schema payChannel;/*支付方式直观支付*/

    
    private String payInfo; /*下单成功返回的json承载对象*/
    
    private String feeID;
    
    /**
     * Boxed, unlike the other price fields, so it stays null until set, and auto-unboxing it while
     * unset throws NullPointerException.
     */
    private Integer originalPrice;
   
    private int finalPayPrice;
    
    private boolean supportWallet;
    
    private boolean charge;
    
    private String payPwd;
    
    /**
     * The minimum and maximum limits for paying and charging are four independent fields; nothing
     * here checks that a minimum stays at or below its maximum.
     */
    private int minPayFee;
    
    private int minChargeFee;
    
    private int maxPayFee;
    
    private int maxChargeFee;
    
    private int discount;
    
    private int rechrRate;
    
    private int ifSplit;
    
    private int ignoreLast = 0;     //1:不抹零\0:正常支付
    
    private MobileCardConfig configInfo;
    
    private Feeinfo_Schema feeInfo;
    
    private long balance;
    
    private int horizontal_or_vertical = 0;     // 1 表示横向，2表示纵向

    /**
     * This field has no setter. It and payChannelEntry stay null until setPayChannel runs, and
     * afterwards they change only through it.
     */
    private String payChannelName;//显示名

    private String payChannelEntry;//html js交互进入下一级页面名

    private int payByBind = 0;//判断是否绑卡支付
    
    private String transID;
    
    public Paytype_Schema getPayChannel() {
        return payChannel;
    }

    /**
     * payChannel must not be null, since the switch reads its PayType.
     */
    public void setPayChannel(Paytype_Schema payChannel) {
        this.payChannel = payChannel;
        // Several codes share a channel: 30, 31 and 32 all map to SMS, 401 and 501 to ALIPAY, and
        // 402 and 502 to TENPAY, while 403 alone maps to WEIXINPAY. For example, PayType 501 sets
        // the ALIPAY name and entry.
        switch (payChannel.PayType) {
        case 1:
            this.payChannelName = PayChannelSheme.SHENZHOUFU.getChannelName();
            this.payChannelEntry = PayChannelSheme.SHENZHOUFU.getChannelEntry();
            break;
        case 2:
            this.payChannelName = PayChannelSheme.GAMECARD.getChannelName();
            this.payChannelEntry = PayChannelSheme.GAMECARD.getChannelEntry();
            break;
        case 4:
            this.payChannelName = PayChannelSheme.UPPAY.getChannelName();
            this.payChannelEntry = PayChannelSheme.UPPAY.getChannelEntry();
            break;
        case 5:
            this.payChannelName = PayChannelSheme.VIRTUALCOIN.getChannelName();
            this.payChannelEntry = PayChannelSheme.VIRTUALCOIN.getChannelEntry();
            break;
        case 6:
            this.payChannelName = PayChannelSheme.FASTPAY.getChannelName();
            this.payChannelEntry = PayChannelSheme.FASTPAY.getChannelEntry();
            break;
        case 16:
            this.payChannelName = PayChannelSheme.BAIDUPAY.getChannelName();
            this.payChannelEntry = PayChannelSheme.BAIDUPAY.getChannelEntry();
            break;
        case 30:
        case 31:
        case 32:
            this.payChannelName = PayChannelSheme.SMS.getChannelName();
            this.payChannelEntry = PayChannelSheme.SMS.getChannelEntry();
            break;
        case 401:
        case 501:
            this.payChannelName = PayChannelSheme.ALIPAY.getChannelName();
            this.payChannelEntry = PayChannelSheme.ALIPAY.getChannelEntry();
            break;
        case 402:
        case 502:
            this.payChannelName = PayChannelSheme.TENPAY.getChannelName();
            this.payChannelEntry = PayChannelSheme.TENPAY.getChannelEntry();
            break;
        case 403:
            this.payChannelName = PayChannelSheme.WEIXINPAY.getChannelName();
            this.payChannelEntry = PayChannelSheme.WEIXINPAY.getChannelEntry();
            break;
        // Any unlisted code, such as 3, sets both values to empty strings rather than null, so an
        // unknown channel shows up as "".
        default:
            this.payChannelName = "";
            this.payChannelEntry = "";
            break;
        }
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getFeeID() {
        return feeID;
    }

    public void setFeeID(String feeID) {
        this.feeID = feeID;
    }

    public Integer getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Integer originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPayChannelName() {
        return payChannelName;
    }

    public String getPayChannelEntry() {
        return payChannelEntry;
    }

    public int getHorizontal_or_vertical() {
        return horizontal_or_vertical;
    }

    public void setHorizontal_or_vertical(int horizontal_or_vertical) {
        this.horizontal_or_vertical = horizontal_or_vertical;
    }

    public int getMinPayFee() {
        return minPayFee;
    }

    public void setMinPayFee(int minPayFee) {
        this.minPayFee = minPayFee;
    }

    public int getMinChargeFee() {
        return minChargeFee;
    }

    public void setMinChargeFee(int minChargeFee) {
        this.minChargeFee = minChargeFee;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getRechrRate() {
        return rechrRate;
    }

    public void setRechrRate(int rechrRate) {
        this.rechrRate = rechrRate;
    }

    public int getIfSplit() {
        return ifSplit;
    }

    public void setIfSplit(int ifSplit) {
        this.ifSplit = ifSplit;
    }

    public int getIgnoreLast() {
        return ignoreLast;
    }

    public void setIgnoreLast(int ignoreLast) {
        this.ignoreLast = ignoreLast;
    }

    public int getPayByBind() {
        return payByBind;
    }

    public void setPayByBind(int payByBind) {
        this.payByBind = payByBind;
    }

	public MobileCardConfig getConfigInfo() {
		return configInfo;
	}

	public void setConfigInfo(MobileCardConfig configInfo) {
		this.configInfo = configInfo;
	}

	public boolean isSupportWallet() {
		return supportWallet;
	}

	public void setSupportWallet(boolean supportWallet) {
		this.supportWallet = supportWallet;
	}

	/**
	 * Kept separate from originalPrice; nothing here derives one from the other, so callers set
	 * both.
	 */
	public int getFinalPayPrice() {
		return finalPayPrice;
	}

	public void setFinalPayPrice(int finalPayPrice) {
		this.finalPayPrice = finalPayPrice;
	}

	public Feeinfo_Schema getFeeInfo() {
		return feeInfo;
	}

	public void setFeeInfo(Feeinfo_Schema feeInfo) {
		this.feeInfo = feeInfo;
	}

	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public boolean isCharge() {
		return charge;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	public String getPayPwd() {
		return payPwd;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}

	public String getTransID() {
		return transID;
	}

	public void setTransID(String transID) {
		this.transID = transID;
	}

	public int getMaxPayFee() {
		return maxPayFee;
	}

	public void setMaxPayFee(int maxPayFee) {
		this.maxPayFee = maxPayFee;
	}

	public int getMaxChargeFee() {
		return maxChargeFee;
	}

	public void setMaxChargeFee(int maxChargeFee) {
		this.maxChargeFee = maxChargeFee;
	}

	/**
	 * Lists only some fields. supportWallet, charge, payPwd, finalPayPrice, balance, feeInfo,
	 * configInfo, transID, maxPayFee, maxChargeFee and payByBind are left out, and payChannel
	 * appears through its own toString.
	 */
	@Override
    public String toString() {
        return "OrderBean [payChannel=" + payChannel + ", payInfo=" + payInfo
                + ", feeID=" + feeID + ", originalPrice=" + originalPrice
                + ", payChannelName=" + payChannelName + ", payChannelEntry="
                + payChannelEntry + ", minPayFee=" + minPayFee
                + ", minChargeFee=" + minChargeFee + ", discount=" + discount
                + ", rechrRate=" + rechrRate + ", ifSplit=" + ifSplit
                + ", ignoreLast=" + ignoreLast + ", horizontal_or_vertical="
                + horizontal_or_vertical + "]";
    }
}

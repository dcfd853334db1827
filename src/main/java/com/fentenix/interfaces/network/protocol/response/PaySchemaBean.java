package com.fentenix.interfaces.network.protocol.response;

import java.io.Serializable;

/**
 * One bound bank card, as Cashier reads it from the account's type-20 resource
 * ("bindid,bankname,cardtype,lastno[,ifentrustpay]").
 */
public class PaySchemaBean implements Serializable {
    public String bindid;
    public String bankname;
    public String cardtype;
    /** The last four digits of the card number. */
    public String lastno;
    /**
     * No serialVersionUID is declared, so changing fields breaks reading beans serialized before.
     */
    public String msisdn;
    public int ifentrustpay;
}

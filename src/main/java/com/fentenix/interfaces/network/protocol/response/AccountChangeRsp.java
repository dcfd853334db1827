/*
 * Reads the Body of an account-change answer into one account object and one array of charge
 * types. The nested decoding is left to ABSIO, and the header is read apart from this.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户变更应答: Body keys AccountInfo and RechrTypeList. A section the answer leaves out stays
 * null.
 */
public class AccountChangeRsp extends Response {

    private Account_Schema accountInfo;

    public Paytype_Schema[] RechrTypeList;

    @Override
    public void bodyReadFrom(JSONObject json) {
        // If the answer has no Body, both fields stay null.
        if (json == null || !json.has("Body"))
            return;
        try {
            JSONObject body = json.getJSONObject("Body");
            // optJSONObject gives null for a missing or non-object AccountInfo, and decodeSchema
            // then returns null.
            accountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.optJSONObject("AccountInfo"));
            // decodeSchemaArray builds a real Paytype_Schema[], so this cast holds. A
            // RechrTypeList that is not an array throws into the catch, with accountInfo already
            // set.
            RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Account_Schema getAccountInfo() {
        return accountInfo;
    }
}

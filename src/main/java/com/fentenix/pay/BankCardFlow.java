/*
 * Drives a bank card payment flow. startFlow parses a form JSON and opens the activity for its
 * page. submitElements, requestBankInfo and queryPayResult send requests and report back to a
 * Handler as a Message whose arg1 is a code chosen by page type and outcome, with obj carrying the
 * parsed page, response or error text. Static fields hold the listener, the access token and one
 * loading dialog. startFlow must run first, because every later request reads the token it stores.
 * Each request here shows the loading dialog, and every callback path below dismisses it before it
 * sends its message.
 */
package com.fentenix.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.AppContext;
import com.fentenix.fastpay.callback.PayListener;
import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivity;
import com.fentenix.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.fastpay.ui.VerificationCodeActivity;
import com.fentenix.net.ResponseCallback;
import com.fentenix.protocol.JsonFieldParser;
import com.fentenix.protocol.request.CardInfoRequest;
import com.fentenix.protocol.request.ElementRequest;
import com.fentenix.protocol.response.CardInfoResponse;
import com.fentenix.protocol.response.PageInfo;
import com.fentenix.protocol.element.CardEntity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BankCardFlow
{

    /**
     * The state codes run from 0 to 5. They are public static but not final, so any code can
     * reassign them.
     */
    public static int STATE_INIT = 0;
    public static int STATE_CANCEL = 1;
    public static int STATE_ERROR = 2;
    public static int STATE_SUCCESS = 3;
    public static int STATE_RETRY = 4;
    public static int STATE_TIMEOUT = 5;
    
   
    /**
     * startFlow assigns this before its null check, so a null listener still replaces the previous
     * one.
     */
    public static PayListener listener;
    /**
     * showLoading and dismissLoading share this single dialog reference; dismissLoading sets it
     * back to null after closing a visible dialog.
     */
    private static ProgressDialog loadingDialog;


    /**
     * startFlow stores the token; submitElements and requestBankInfo attach it to their requests,
     * and the PayResultQuery constructor reads it.
     */
    public static String token;

    // Reads PageID, ElementList and ElementNameList from the form JSON; null if it cannot be parsed
    private static PageInfo parsePage(String Json)
    {
    	PageInfo info = null;
        try
        {
            JSONObject jsobj = new JSONObject(Json);
            info = new PageInfo();
            // getString throws when PageID is missing, so the catch below turns such a form into a
            // null result rather than an info with a null id.
            info.pageId = jsobj.getString("PageID");
            if(jsobj.has("ElementList"))
            {
                // ElementList and ElementNameList are optional; when one is absent, the matching
                // field keeps whatever value PageInfo starts with.
                info.elements = (CardEntity[])JsonFieldParser.parse(CardEntity.class, "ElementList", jsobj);
            }
            if(jsobj.has("ElementNameList"))
            {
                JSONArray eleconfigarray = jsobj.getJSONArray("ElementNameList");
                ArrayList<String> eleconfiglist = new ArrayList<String>();
                // Each ElementNameList entry is converted with toString, so a number or a nested
                // object is stored as its text form.
                for (int i = 0; i < eleconfigarray.length(); i++) {
                	eleconfiglist.add(eleconfigarray.get(i).toString());;
                }                	
                info.elementNames = eleconfiglist;	
            }           
        }
        catch (JSONException jsonexception)
        {
            // On any parse failure the partly filled info is discarded, and callers see only null.
            info = null;
            jsonexception.printStackTrace();
        }
        
        return info;
    }

    /**
     * Stores the listener, token and activity, checks the input, then opens the activity that
     * matches the form's PageID. It passes that activity the parsed PageInfo and sets rootActivity
     * to true.
     */
    public static void startFlow(Activity activty, String access_token, String formobj, PayListener paylistener)
    {
    	listener = paylistener;
        token = access_token;
        // The activity is registered with AppContext before any check runs, so it is set even when
        // the flow fails right away.
        AppContext.getInstance().setActivity(activty);
        // With no listener there is no one to report to, so the flow returns without a callback.
        // The token and activity stay stored.
        if (listener == null) return;
        // An empty form or an empty token ends the flow at once through onFailed.
        if (TextUtils.isEmpty(formobj))
        {
            listener.onFailed();
            return;
        }
        if (TextUtils.isEmpty(access_token))
        {
            listener.onFailed();
            return;
        }
        // Unparseable form JSON, or a form without a PageID, also ends in onFailed.
        PageInfo pageinfo = parsePage(formobj);
        if(pageinfo == null){
        	listener.onFailed();
        	return;
        }
        else if(pageinfo.pageId.equals("cardno")){
        	Intent intent = new Intent(activty,InputBankCarNoActivity.class);
        	intent.putExtra("cardno", pageinfo);
        	intent.putExtra("rootActivity",true);
        	activty.startActivity(intent);
        }
        else if(pageinfo.pageId.equals("cardinfo")){
        	Intent intent = new Intent(activty,InputBankCarMoreInfoActivity.class);
        	intent.putExtra("cardinfo", pageinfo);
        	intent.putExtra("rootActivity",true);
        	activty.startActivity(intent);
        }
        else if(pageinfo.pageId.equals("verifycode")){
        	Intent intent = new Intent(activty,VerificationCodeActivity.class);
        	intent.putExtra("verify", pageinfo);
        	intent.putExtra("rootActivity",true);
        	activty.startActivity(intent);
        }
    }

    // The handler receives the result code in arg1
    public static void submitElements(final Activity activity,final String type,CardEntity[] elementEntities,final Handler handler)
    {
    	// The request carries the page type, the entered elements and the stored token.
    	// showLoading runs before sending so that the callback's dismissLoading has a dialog to
    	// close.
    	ElementRequest elementRequest = new ElementRequest(type, elementEntities);
    	elementRequest.setToken(token);  
    	showLoading(activity);
        OneClickPay.getInstance().sendRequest(elementRequest, new ResponseCallback()
        {

            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onPostExeute(JSONObject jsonobject)
            {
                dismissLoading();        

                // The whole response is parsed as a PageInfo and passed on in msg.obj, for both
                // success and failure.
                PageInfo pageinfo = (PageInfo) PageInfo.parse(PageInfo.class, jsonobject);
                // OKey stays 0 when type is none of the three page ids, and the message is still
                // sent with that value.
                int OKey = 0;
                // Header code 0 selects a success code by page type. For example, type cardinfo
                // with code 0 sends arg1 20210.
                if(pageinfo.getHeader().code == 0){
                	if(type.equals("cardno")){
                		OKey = 20110;
                	}
                	else if(type.equals("cardinfo")){
                		OKey = 20210;
                	}
                	else if(type.equals("verifycode")){
                		OKey = 20310;
                	}
                	Message msg = Message.obtain();
                	msg.arg1 = OKey;
                	msg.obj = pageinfo;
                	handler.sendMessage(msg);
                }
                else{
                	// Any non-zero header code selects 20113, 20212 or 20312 and still sends the
                	// PageInfo, so the handler can read the server's text from it.
                	if(type.equals("cardno")){
                		OKey = 20113;
            		}
            		else if(type.equals("cardinfo")){
            			OKey = 20212;
                	}
            		else if(type.equals("verifycode")){
            			OKey = 20312;
                	}
                	Message msg = Message.obtain();
                	msg.arg1 = OKey;
                	msg.obj = pageinfo;
                	handler.sendMessage(msg);
                }
             }


            @Override
            public void onError(JSONObject jsonobject)
            {   
            	dismissLoading();
            	// Request errors use a third set of codes: 20111, 20211 or 20311. In this case obj
            	// holds a text message instead of a PageInfo.
            	int Ekey = 0;
            	if(type.equals("cardno")){
            		Ekey = 20111;
        		}
        		else if(type.equals("cardinfo")){
                	Ekey = 20211;
            	}
        		else if(type.equals("verifycode")){
        			Ekey = 20311;
            	}
            	String msg_error = "";
            	try {
            		// The error text comes from the ErrorMsg key. A missing key or an empty value
            		// falls back to the pay_network_unconnent string resource.
            		msg_error = jsonobject.getString("ErrorMsg");
    			} catch (JSONException e) {
    				msg_error = null;
    				e.printStackTrace();
    			}
            	if(TextUtils.isEmpty(msg_error)){
            		msg_error = ResourceUtils.getString(AppContext.getInstance().getContext(), "pay_network_unconnent");
    			}
            	
            	Message msg = Message.obtain();
        		msg.arg1 = Ekey;
        		msg.obj = msg_error;
        		handler.sendMessage(msg);
	    	     
            }

            @Override
            public void dismissPD()
            {

            }

        });
    }
    
    /**
     * Starts a PayResultQuery bound to this activity and turns its listener callbacks into handler
     * codes: 20410 for success, 20411 for error, 20412 for cancel and 20413 for an exit redirect.
     */
    public static void queryPayResult(final Activity activty,final Handler handler) {
    	
    	showLoading(activty);
    	new com.fentenix.pay.PayResultQuery(activty).start(new PayResultListener() {
			@Override
			public void onSuccess()
            {
                dismissLoading();
            	int OKey = 20410;
        		Message msg = Message.obtain();
        		msg.arg1 = OKey;
        		handler.sendMessage(msg);
            }

            @Override
            public void onError(String error)
            {
                dismissLoading();
                // An empty error is replaced with the fentenix_network_error resource text.
                if(TextUtils.isEmpty(error)){
                	error = ResourceUtils.getString(AppContext.getInstance().getContext(), "fentenix_network_error");
                }
                int Ekey = 20411;
                Message msg = Message.obtain();
        		msg.arg1 = Ekey;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel()
            {
                dismissLoading();
                int Ekey = 20412;
                Message msg = Message.obtain();
        		msg.arg1 = Ekey;
                // Cancel sends a fixed user-cancelled text in obj.
                msg.obj = "用户取消";
                handler.sendMessage(msg);
            }

			@Override
			public void onPageRedirect(final String msg, final String pageid) {
				
				dismissLoading();
				// Redirects reopen the matching input activity with FLAG_ACTIVITY_CLEAR_TOP, which
				// brings a running instance in the task back to the top and closes the activities
				// above it, then show the server message as a toast. Ids match here ignoring case,
				// and no PageInfo extra is attached.
				if(pageid.equalsIgnoreCase("cardno")){
					Intent intent = new Intent(activty,InputBankCarNoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activty.startActivity(intent);
					Toast.makeText(activty, msg, Toast.LENGTH_LONG).show();
				}
				else if(pageid.equalsIgnoreCase("cardinfo")){
					Intent intent = new Intent(activty,InputBankCarMoreInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activty.startActivity(intent);
					Toast.makeText(activty, msg, Toast.LENGTH_LONG).show();
				}
				else if(pageid.equalsIgnoreCase("verifycode")){
					Intent intent = new Intent(activty,VerificationCodeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activty.startActivity(intent);
					Toast.makeText(activty, msg, Toast.LENGTH_LONG).show();
				}
				else if(pageid.equalsIgnoreCase("exit")){
					
	                // exit is the only redirect that reaches the handler: it sends code 20413 with
	                // the server message. Any other unknown id only closes the loading dialog.
	                int Ekey = 20413;
	                Message msg2 = Message.obtain();
	        		msg2.arg1 = Ekey;
	                msg2.obj = msg;
	                handler.sendMessage(msg2);
				}
			}
		});
    }
    
    /**
     * Fetches card information using the stored token. Success sends 20510 with the
     * CardInfoResponse; every failure sends 20511 with a text message.
     */
    public static void requestBankInfo(final Activity activty,final Handler handler){
    	CardInfoRequest cardinforequest = new CardInfoRequest();
    	cardinforequest.setToken(token);
    	showLoading(activty);
        OneClickPay.getInstance().sendRequest(cardinforequest, new ResponseCallback()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onPostExeute(JSONObject jsonobject)
            {
                dismissLoading();
                CardInfoResponse cardInfoResponse = (CardInfoResponse) CardInfoResponse.parse(CardInfoResponse.class, jsonobject);
                // A null parse result and a non-zero header code are both treated as failure.
                if (cardInfoResponse != null && cardInfoResponse.getHeader().code == 0)
                {
                	int OKey = 20510;
            		Message msg = Message.obtain();
            		msg.arg1 = OKey;
            		msg.obj = cardInfoResponse;
            		handler.sendMessage(msg);
                }
                else
                {
                	String str = ResourceUtils.getString(AppContext.getInstance().getContext(), "fentenix_network_error");
                    // A null cardInfoResponse also reaches this branch and keeps the generic text.
                    if(cardInfoResponse != null && !TextUtils.isEmpty(cardInfoResponse.getHeader().message)){
                    	str = cardInfoResponse.getHeader().message;
                    }
                    int Ekey = 20511;
                    Message msg = Message.obtain();
            		msg.arg1 = Ekey;
                    // arg2 carries the header code, or -1 when no response could be parsed. For
                    // example, header code 7 gives arg2 7.
                    msg.arg2 = cardInfoResponse == null? -1 : cardInfoResponse.getHeader().code;
                    msg.obj = str;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(JSONObject jsonobject)
            {
                dismissLoading();
                String str = "";
                try
                {
                    // This path reads the ErrMsg key and never sets arg2, which an obtained
                    // Message leaves at 0.
                    str = jsonobject.getString("ErrMsg");
                }
                catch (JSONException jsonexception2)
                {
                    str = null;
                    jsonexception2.printStackTrace();
                }
                if (TextUtils.isEmpty(str))
                {
                    str = ResourceUtils.getString(AppContext.getInstance().getContext(), "fentenix_network_error");
                }
                
                int Ekey = 20511;
                Message msg = Message.obtain();
        		msg.arg1 = Ekey;
                msg.obj = str;
                handler.sendMessage(msg);
            }

            @Override
            public void dismissPD()
            {

            }

        });
    }

    /**
     * Each call builds a new IPayLoadingDialog and stores it in loadingDialog, replacing any
     * earlier reference.
     */
    public static void showLoading(Activity activity)
    {
        Logger.debug("---this is show prograss---");
        loadingDialog = new IPayLoadingDialog(activity);
        loadingDialog.show();
    }

    public static void dismissLoading()
    {
        Logger.debug("---this is dismiss prograss---");
        // Only a dialog that is still showing is dismissed and cleared, so a repeated call does
        // nothing.
        if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
    		loadingDialog = null;
		}
    }

    /**
     * Shows a titled alert with the given message and a single neutral button that closes it.
     */
    public static void showAlert(Activity activity, String alertMessage)
    {
    	CommonDialog.Builder builder = new CommonDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage(alertMessage);
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
		// The positive button background is set after show, using the fentenix_ui_confirm_disable
		// resource name.
		builder.setPositiveButton_bg(activity, "fentenix_ui_confirm_disable");
    }
}

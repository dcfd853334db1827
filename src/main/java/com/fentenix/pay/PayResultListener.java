/*
 * Outcomes a payment result query reports: success, error text, cancel, or a page redirect.
 */
package com.fentenix.pay;

public interface PayResultListener
{
    public	abstract void onSuccess();

    public	abstract void onError(String error);
    
    public void onPageRedirect(String msg,String pageid);

    public	abstract void onCancel();
}

/*
 * Declares one account lookup by login name that reports through a ResponseCallback.
 */
package com.fentenix.interfaces;

import com.fentenix.net.ResponseCallback;

public interface AccountSDKInterface {

    /**
     * 查询游戏账号信息
     */
    public void queryAccountInfo(String loginName, ResponseCallback callback);

}

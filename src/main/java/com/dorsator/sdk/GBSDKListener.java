/*
 * Base for SDK callbacks: every method has an empty body, so a caller overrides only the overloads
 * for the events it handles and the others do nothing.
 */
package com.dorsator.sdk;

import com.dorsator.sdk.model.GBSDKUserModel;

public abstract class GBSDKListener {
    public void message (String msg){}
    public void message(boolean flag){}
    /**
     * GBSDK.backPressed's exit dialog reports the clicked button through this int overload, then
     * calls the boolean one with true before exiting.
     */
    public void message (int result){}

    public void login (boolean isSuccess,String msg,GBSDKUserModel user){}
    public void login (boolean isSuccess,String msg,GBSDKUserModel user,boolean isFromPrivacy){}
    public void logout(boolean flag){}
    public void logout(boolean flag, String msg){}
    public void purchaseCancel(){}
    public void purchase(boolean flag, String message){}
    public void purchase(boolean flag, String goodid, String order_id){}
    public void purchase(boolean flag, String goodid, String order_id, String extra){}

    /**
     * 统计Listener
     */
    public void tracker(String type){}

    public void fbLike(String url, String num){}

    public void fbInvite(String toUsers){}

    public void checkUpload(boolean isUpload){}

    public void stats (String type){}

}

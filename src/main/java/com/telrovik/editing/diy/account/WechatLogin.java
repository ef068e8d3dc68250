/*
 * Wraps the WeChat open SDK for login. init registers the app once and stores a static instance,
 * login keeps the callback and sends a SendAuth request with the userinfo scope, and onResponse
 * routes the SDK's reply to that callback. getInstance returns null until init has run, and only
 * the callback from the latest login call is kept.
 */
package com.telrovik.editing.diy.account;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLogin {
    private static WechatLogin instance;
    private final IWXAPI api;
    private LoginCallback callback;

    public static WechatLogin getInstance(){
        return instance;
    }

    public static void init(Context context, String appId){
        // Later init calls are ignored, even with a different appId.
        if (instance==null){
            instance = new WechatLogin(context,appId);
        }
    }

    public WechatLogin(Context context,String appId) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    /**
     * Expects login to have set the callback first. On ERR_OK the response is cast to
     * SendAuth.Resp and its authorization code is passed on.
     */
    public void onResponse(BaseResp resp){
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                final String code = ((SendAuth.Resp)resp).code;
                callback.onSuccess(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消授权
                callback.onCancel();
                break;
            default:
                callback.onFailure();
        }
    }

    public void login(LoginCallback callback){
        this.callback = callback;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    //登录的回调函数
    public interface LoginCallback{
        // 获取code性登录
        void onSuccess(String code);
        void onCancel();
        /**
         * Receives every error code other than OK and user cancel.
         */
        void onFailure();
    }


}

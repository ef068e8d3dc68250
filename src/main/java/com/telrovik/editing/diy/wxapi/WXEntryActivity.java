/*
 * Receives WeChat SDK callbacks. onCreate hands the incoming Intent to the WeChat API with this
 * activity as the handler, and onResp forwards each response to the WechatLogin singleton.
 * finish() runs right after, so the activity shows nothing of its own. Requests from WeChat are
 * ignored.
 */
package com.telrovik.editing.diy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.telrovik.editing.diy.account.WechatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where the WeChat SDK answers the app: the response goes on to WechatLogin.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatLogin.getInstance().onResponse(resp);
    }
}

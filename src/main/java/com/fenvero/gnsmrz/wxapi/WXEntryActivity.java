/*
 * Receives the result of a WeChat share: onCreate builds the SDK API object and passes the
 * launching intent to handleIntent with this activity as the handler, which calls back onReq or
 * onResp. onResp turns the response code into a toast and closes the activity, and onDestroy
 * unregisters the API created in onCreate.
 */
package com.fenvero.gnsmrz.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxApi.unregisterApp();
    }
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Toast toast;
        // Success gets a short toast; cancel, denial and any other code get a long one, and finish
        // runs in every case.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                toast=    Toast.makeText(this, "分享成功",Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                toast=  Toast.makeText(this, "取消分享。", Toast.LENGTH_LONG);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                toast=   Toast.makeText(this, "请求被拒绝。", Toast.LENGTH_LONG);
                break;
            default:
                toast=   Toast.makeText(this, "请求返回", Toast.LENGTH_LONG);
                break;
        }
        toast.show();
        finish();
    }
}

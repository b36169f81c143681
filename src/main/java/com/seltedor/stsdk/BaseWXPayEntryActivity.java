/*
 * Handles WeChat payment response intents. The shared API object dispatches the intent, payment
 * results go to Unity as JSON with callback id -1, and the activity finishes after any response,
 * after an unhandled intent, or when stopped. Other response types send nothing but still close
 * the activity.
 */
package com.seltedor.stsdk;

import android.app.Activity;
import android.os.Bundle;

import com.seltedor.stsdk.util.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI m_wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("StSdk", "BaseWXPayEntryActivity onCreate ---begin---");
        super.onCreate(savedInstanceState);
        m_wxApi = WxSdkApiHelper.GetOrNewWxApi(this);

        try {
            // A false return means no callback fired, so the activity closes here. An exception is
            // only logged, and onStop closes the activity later.
            if (!m_wxApi.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            Log.e("StSdk", "BaseWXPayEntryActivity m_wxApi.handleIntent failled");
            e.printStackTrace();
        }
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.d("StSdk", "BaseWXPayEntryActivity.onReq, req.getType:" + req.getType());
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        Log.d("StSdk", "BaseWXPayEntryActivity.onResp, req.getType:" + resp.getType());
        switch (resp.getType()) {
        case ConstantsAPI.COMMAND_PAY_BY_WX:
            OnSendPayResp(resp);
            break;
        default:
            break;
        }

        // Runs for every response type, so the activity does not stay open after a callback.
        finish();
    }

    void OnSendPayResp(BaseResp resp) {
        Log.d("StSdk", "OnSendPayResp, resp.getType:" + resp.getType());
        PayResp r = (PayResp) resp;
        Log.d("StSdk", "OnSendPayResp, resp.errCode:" + r.errCode);

        try {
            JSONObject jPay = new JSONObject();
            // Builds the same JSON fields as the payment reply of BaseWXApiEntryActivity. Null
            // fields other than errStr drop out through JSONObject.put.
            jPay.put("errCode", r.errCode);
            if (r.errStr != null) {
                jPay.put("errStr", r.errStr);
            }
            jPay.put("prepayId", r.prepayId);
            jPay.put("returnKey", r.returnKey);
            jPay.put("extData", r.extData);

            UnityMsgSender.SendMsg(CallbackFuncIds.WXPayResp, -1, jPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop closes the activity once the user leaves it, even when no callback
        // came.
        finish();
    }
}

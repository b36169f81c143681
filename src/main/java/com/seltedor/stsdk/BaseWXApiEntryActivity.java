/*
 * Receives WeChat response intents, turns auth, share and payment responses into JSON messages for
 * Unity, and then closes. onCreate gets the shared API object from WxSdkApiHelper and lets
 * handleIntent dispatch to onReq or onResp; an intent it does not handle closes the activity at
 * once. onResp routes by response type and then finishes, and onStop also finishes, so the screen
 * does not stay behind the game.
 */
package com.seltedor.stsdk;

import android.app.Activity;
import android.os.Bundle;

import com.seltedor.stsdk.util.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWXApiEntryActivity extends Activity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI m_wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("StSdk", "BaseWXApiEntryActivity onCreate ---begin---");
		super.onCreate(savedInstanceState);
		m_wxApi = WxSdkApiHelper.GetOrNewWxApi(this);

		try {
			// A false return means no callback was made, so nothing else would close the activity.
			// An exception is only logged, and the activity stays open until onStop.
			if (!m_wxApi.handleIntent(getIntent(), this)) {
				finish();
			}
		} catch(Exception e) {
			Log.e("StSdk", "BaseWXApiEntryActivity m_wxApi.handleIntent failled");
			e.printStackTrace();
		}
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are only logged; the activity stays open until onStop.
		Log.d("StSdk", "onReq, req.getType:" + req.getType());
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		Log.d("StSdk", "onResp, req.getType:" + resp.getType());
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			OnSendPayResp(resp);
			break;
		case ConstantsAPI.COMMAND_SENDAUTH:
			OnSendAuthResp(resp);
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			OnSendMessageToWXResp(resp);
			break;
		default:
			break;
		}

		// Finishes for every response type, including types that send nothing to Unity.
		finish();
	}

	private void OnSendAuthResp(BaseResp resp) {
		Log.d("StSdk", "OnSendAuthResp, resp.getType:" + resp.getType());
		SendAuth.Resp r = (SendAuth.Resp) resp;
		Log.d("StSdk", "OnSendAuthResp, resp.errCode:" + r.errCode);

		try {
			JSONObject jAuth = new JSONObject();
			jAuth.put("errCode", r.errCode);
			jAuth.put("code", r.code);
			jAuth.put("state", r.state);
			jAuth.put("lang", r.lang);
			jAuth.put("country", r.country);

			// Auth replies use callback id -1. A null code, state, lang or country leaves that key
			// out of the JSON.
			UnityMsgSender.SendMsg(CallbackFuncIds.WXAuthResp, -1, jAuth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void OnSendMessageToWXResp(BaseResp resp) {
		Log.d("StSdk", "OnSendMessageToWXResp, resp.getType:" + resp.getType());
		SendMessageToWX.Resp r = (SendMessageToWX.Resp) resp;
		Log.d("StSdk", "OnSendMessageToWXResp, resp.errCode:" + r.errCode);

		try {
			JSONObject jShare = new JSONObject();
			jShare.put("errCode", r.errCode);
			if (r.errStr != null) {
				jShare.put("errStr", r.errStr);
			}
			// The transaction string of the share request is parsed as the callback id. For
			// example, "42" gives 42, while a missing or non-numeric value such as "abc" leaves
			// -1.
			int callbackId = -1;
			try {
				if (r.transaction != null) {
					Log.d("StSdk", "OnSendMessageToWXResp, resp.transaction:" + r.transaction);
					callbackId = Integer.parseInt(r.transaction);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Log.d("StSdk", "OnSendMessageToWXResp, SendToUnity callbackId:" + callbackId);
			UnityMsgSender.SendMsg(CallbackFuncIds.WXShareResp, callbackId, jShare);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void OnSendPayResp(BaseResp resp) {
		Log.d("StSdk", "OnSendPayResp, resp.getType:" + resp.getType());
		PayResp r = (PayResp) resp;
		Log.d("StSdk", "OnSendPayResp, resp.errCode:" + r.errCode);

		try {
			JSONObject jPay = new JSONObject();
			jPay.put("errCode", r.errCode);
			if (r.errStr != null) {
				jPay.put("errStr", r.errStr);
			}
			jPay.put("prepayId", r.prepayId);
			jPay.put("returnKey", r.returnKey);
			jPay.put("extData", r.extData);

			// Payment replies use callback id -1. errStr is added only when present, and a null
			// prepayId, returnKey or extData drops out of the JSON.
			UnityMsgSender.SendMsg(CallbackFuncIds.WXPayResp, -1, jPay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
}

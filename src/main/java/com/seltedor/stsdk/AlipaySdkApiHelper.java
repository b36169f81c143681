/*
 * Runs Alipay payments off the main thread and reports each result to Unity as JSON. Init stores
 * the activity and creates a handler on the calling thread. Pay starts a worker thread that calls
 * payV2, then posts the result map with the caller's callback id to that handler. HandlePayMessage
 * turns that map into a JSON message for UnityMsgSender. Init must run before Pay, because the
 * activity and the handler are shared static fields.
 */
package com.seltedor.stsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.seltedor.stsdk.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipaySdkApiHelper {
	/**
	 * Message.what tag that HandlePayMessage accepts; it ignores any other tag.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static Activity m_activity = null;
	private static Handler m_handler = null;

	public static void Init(Activity activity, Intent intent) {
		m_activity = activity;
		Log.d("StSdk", "AlipaySdkApiHelper.Init id");
		// The no-argument Handler binds to the looper of the thread that calls Init. Called from
		// StSdkApi.HandleOnCreate inside onCreate, that is the main thread, so results go to Unity
		// from there.
		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				HandlePayMessage(msg, msg.arg1);
			}
		};
	}

	public static void Pay(final int callbackId, final String orderInfo) {
		Log.d("StSdk", "AlipaySdkApiHelper.Pay cbid=" + callbackId);
		// payV2 blocks, so it runs on a new thread and posts the result map back through
		// m_handler, with callbackId in arg1.
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(m_activity);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("StSdk", "AlipaySdkApiHelper.Pay res=" + result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.arg1 = callbackId;
				msg.obj = result;
				m_handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Copies the three payV2 result keys into JSON. JSONObject.put with a null value drops the
	 * key, so a missing entry is absent from the message rather than sent as null.
	 */
	private static void HandlePayMessage(Message msg, int callbackId) {
		switch (msg.what) {
		case SDK_PAY_FLAG: {
			@SuppressWarnings("unchecked")
			Map<String, String> payResult = (Map<String, String>) msg.obj;
			String resultInfo = payResult.get("result");
			String resultStatus = payResult.get("resultStatus");
			String memo = payResult.get("memo");

			try {
				JSONObject jPayResult = new JSONObject();
				jPayResult.put("resultStatus", resultStatus);
				jPayResult.put("result", resultInfo);
				jPayResult.put("memo", memo);

				UnityMsgSender.SendMsg(CallbackFuncIds.AlipayPayResp, callbackId, jPayResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}
	}

	class PayRunnable implements Runnable {
		private int callbackId;
		private Activity m_activity;
		private String orderInfo;
		private Handler mHandler;

		public PayRunnable(Activity activity, int callbackId, final String orderInfo) {

			m_activity = activity;
			this.callbackId = callbackId;
			this.orderInfo = orderInfo;

			this.mHandler = new Handler() {
				public void handleMessage(Message msg) {
					HandlePayMessage(msg, PayRunnable.this.callbackId);
				};
			};
		}

		public void run() {
			PayTask alipay = new PayTask(m_activity);
			Map<String, String> result = alipay.payV2(orderInfo, true);
			Log.i("msp", result.toString());

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}
}

/*
 * Wraps the WX open SDK. Init creates the shared API object with the app id from GenWxAppId and
 * registers it, and the other methods build login, share and pay requests and hand them to
 * sendReq. m_wxApi must be set by Init or GetOrNewWxApi before any other call, or they throw
 * NullPointerException. Share requests carry the callback id as their transaction string.
 */
package com.seltedor.stsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seltedor.stsdk.util.Log;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WxSdkApiHelper {
	private static IWXAPI m_wxApi = null;

    public static void Init(Activity activity, Intent intent)
    {
    	String appId = GenWxAppId();
    	Log.d("StSdk", "WxSdkApiHelper.Init id");
        // The third argument turns off the SDK's signature check.
        m_wxApi = WXAPIFactory.createWXAPI(activity, appId, false);
    	m_wxApi.registerApp(appId);
    	m_wxApi.setLogImpl(new WxLogImp());
    }
    
    public static boolean IsWXAppInstalled() {
    	return m_wxApi.isWXAppInstalled();
    }
    
    public static boolean OpenWXApp() {
    	return m_wxApi.openWXApp();
    }
    
    public static void Login(int callbackId, String state) {
    	Log.d("StSdk", "WxSdkApiHelper.Login cbid=" + callbackId);
    	
    	// 发送授权请求
		SendAuth.Req req = new SendAuth.Req();
		//授权读取用户信息
		req.scope = "snsapi_userinfo";
		//自定义信息
		req.state = state;
		m_wxApi.sendReq(req);
    }
    
    public static String GetRefreshTokenUrl(String refreshToken) {
    	// refreshToken is appended as is, so it must already be safe to place in a query string.
    	return "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + GenWxAppId() + "&grant_type=refresh_token&refresh_token=" + refreshToken;
    }
    
    public static void ShareText(int callbackId, int scene, String text, String description) {
    	Log.d("StSdk", "WxSdkApiHelper.ShareText cbid=" + callbackId);
    	
    	WXTextObject textObject = new WXTextObject();
		textObject.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The callback id travels as text, so 42 becomes "42", letting the response be tied to its
		// callback.
		req.transaction = Integer.toString(callbackId);
		req.message = msg;
		// Scene 0 selects the timeline; any other value shares to a chat session.
		req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		m_wxApi.sendReq(req);
    }
    
    static byte[] BitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100, so any transparency in the source is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
    
    public static void SharePic(int callbackId, int scene, String title, String description, byte[] imgData) {
    	Log.d("StSdk", "WxSdkApiHelper.SharePic cbid=" + callbackId);
    	
    	// decodeByteArray returns null for undecodable data, after which the size checks below
    	// throw.
    	Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
    	WXImageObject imgObj = new WXImageObject(bitmap);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = title;
		msg.description = description;
		
		// Images already within 128x128 reuse the original bytes as the thumbnail, without
		// re-encoding.
		if (bitmap.getWidth() <= 128 && bitmap.getHeight() <= 128) {
			msg.thumbData = imgData;
		} else {
			// 缩略图按比例缩放, 长边为128
			int originWidth = bitmap.getWidth();
			int originHeight = bitmap.getHeight();
			
			int destWidth = 0;
			int destHeight = 0;

			if (originWidth > originHeight) {
				destWidth = 128;
				// The long side becomes 128 and the other scales to match: 1024x512 gives 128x64,
				// 300x600 gives 64x128, and a square 256x256 takes the else branch to 128x128.
				destHeight = (int) ((float) originHeight * 128 / originWidth);
			} else {
				destHeight = 128;
				destWidth = (int) ((float) originWidth * 128 / originHeight);
			}
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
			msg.thumbData = BitmapToBytes(newBitmap);
		}
		
		// Frees the decoded pixels; it must stay after the WXImageObject construction and the
		// thumbnail scaling, which both read the bitmap.
		bitmap.recycle();
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Integer.toString(callbackId);
		req.message = msg;
		req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		m_wxApi.sendReq(req);
    }
    
    public static void ShareUrl(int callbackId, int scene, String url, String title, String description, byte[] thumbData) {
    	Log.d("StSdk", "WxSdkApiHelper.ShareUrl cbid=" + callbackId);
    	
    	WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		// Unlike SharePic, the thumbnail bytes are passed through without any resizing.
		msg.thumbData = thumbData;
		msg.description = description;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Integer.toString(callbackId);
		req.message = msg;
		req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		m_wxApi.sendReq(req);
    }
    
    public static void Pay(int callbackId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign, String extraData) {
    	Log.d("StSdk", "WxSdkApiHelper.Pay cbid=" + callbackId);
    	
    	PayReq payReq = new PayReq();
		// appId is the same id Init registered; every other field passes through unchanged.
		payReq.appId = GenWxAppId();
		payReq.partnerId = partnerId;
		payReq.prepayId= prepayId;
		payReq.nonceStr = nonceStr;
		payReq.timeStamp = timeStamp;
		payReq.packageValue = packageValue;
		payReq.sign = sign;
		payReq.extData = extraData;
		
		m_wxApi.sendReq(payReq);
    }
    
    public static IWXAPI GetOrNewWxApi(Activity activity) {
    	// An instance created by Init is reused; one created here skips registerApp and the log
    	// hook.
    	if (m_wxApi != null) {
    		return m_wxApi;
    	}
    	m_wxApi = WXAPIFactory.createWXAPI(activity, GenWxAppId(), false);
    	return m_wxApi;
    }
    
    ///////////////////////////生成微信id///////////////////////////////

    public static String GenWxAppId(){
    	// Init, GetOrNewWxApi, the refresh URL and Pay all take the app id from here.
    	return "YOUR_WX_APP_ID";
    }
}

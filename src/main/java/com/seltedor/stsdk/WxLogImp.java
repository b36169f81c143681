package com.seltedor.stsdk;

import com.seltedor.stsdk.util.Log;
import com.tencent.mm.opensdk.utils.ILog;

/**
 * Hands the WeChat SDK's log lines to util.Log, so they reach Android's log and Unity alike.
 */
public class WxLogImp implements ILog {
	@Override
	public void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

/*
 * Concrete WeChat pay callback activity; all of its behavior comes from BaseWXPayEntryActivity.
 */
package com.seltedor.battlefish.wxapi;

import com.seltedor.stsdk.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}

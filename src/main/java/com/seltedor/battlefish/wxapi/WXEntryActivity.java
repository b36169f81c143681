/*
 * Concrete WeChat callback activity; all of its behavior comes from BaseWXApiEntryActivity.
 */
package com.seltedor.battlefish.wxapi;

import com.seltedor.stsdk.BaseWXApiEntryActivity;

public class WXEntryActivity extends BaseWXApiEntryActivity {

}

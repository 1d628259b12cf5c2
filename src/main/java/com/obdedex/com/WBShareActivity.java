/*
 * Weibo share callback activity with all behaviour inherited from Umeng's base.
 */
package com.obdedex.com;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}

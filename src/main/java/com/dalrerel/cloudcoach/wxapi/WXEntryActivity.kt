package com.dalrerel.cloudcoach.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * Entry activity for WeChat callbacks, handled by the Umeng WeChat callback activity.
 */
class WXEntryActivity : WXCallbackActivity()

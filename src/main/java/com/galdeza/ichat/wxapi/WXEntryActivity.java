package com.galdeza.ichat.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 提供给第三方开发者集成微信登录使用。
 * 
 */
public class WXEntryActivity extends WXCallbackActivity{
}

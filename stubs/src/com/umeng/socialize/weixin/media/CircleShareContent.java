/*
 * Stand-in for the Umeng social SDK's WeChat share content (the SDK is not served).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}

/*
 * Stand-in for the Umeng social SDK's share content for one platform (the SDK is not served).
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}

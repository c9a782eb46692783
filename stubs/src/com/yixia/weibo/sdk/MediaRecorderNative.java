/*
 * Stand-in for the Yixia video recorder SDK's native recorder (a camera device, not served): the
 * recorder of MediaRecorderBase as it is.
 */
package com.yixia.weibo.sdk;

public class MediaRecorderNative extends MediaRecorderBase {
}

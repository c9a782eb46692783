/*
 * Stand-in for the Umeng social SDK's shareable thing (the SDK is not served).
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}

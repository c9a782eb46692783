package com.galdeza.ichat.cim.nio.constant;

/**
 * 功能描述：特殊用户ID
 */
public class SpecialUserId {
	//围观关注提醒
	public static final String VIDEO_FOLLOW_NOTICE = "-100001";
}

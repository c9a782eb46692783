/*
 * Holds string key names shared across the app for stored preference values.
 */
package com.galdeza.ichat.app;

public class PreferenceKey {
	//是否只有在wifi环境下才使用流量
	public static final String FLOW_CONTROL_ONLY_WIFI = "flow_control_only_wifi";
	public static final String FACE_LAST_SELECTED_GROUP_ID  = "face_last_selected_group_id";
	
}

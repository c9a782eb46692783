package com.galdeza.ichat.ui.trendcenter.circlefriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图、选视频时共用的静态选择状态。videoIds：我的视频编辑模式下勾选要删除的视频 id。
 */
public class Bimp {

	public static List<String> videoIds = new ArrayList<String>();
}

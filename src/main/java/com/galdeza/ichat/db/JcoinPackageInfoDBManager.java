/*
 * Inserts, looks up and updates JcoinPackageInfo rows in the send_jcoinpackage_info table, keyed
 * by packageId, through the inherited mBeanDao. Each update method builds parameterised SQL whose
 * last bound value is the packageId. getInstance creates one shared instance on its first call,
 * but the public constructor also allows other instances.
 */
package com.galdeza.ichat.db;

import com.galdeza.ichat.bean.JcoinPackageInfo;
import com.galdeza.ichat.commen.utils.F;

import java.util.HashMap;

public class JcoinPackageInfoDBManager extends BaseDBManager<JcoinPackageInfo> {

	private static JcoinPackageInfoDBManager manager;

	public JcoinPackageInfoDBManager() {
		super(JcoinPackageInfo.class);
	}

	public static JcoinPackageInfoDBManager getInstance(){
		if(manager == null) {
			manager = new JcoinPackageInfoDBManager();
		}
		return manager;
	}

	public void insert(JcoinPackageInfo info){
		this.mBeanDao.insert(info);
	}

	public JcoinPackageInfo getInfoByPackageId(String packageId) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The map holds a single condition: the packageId column must equal the given value.
		map.put("packageId", packageId);
		return this.mBeanDao.getbywhere(map);
	}


	/**
	 * 根据packageId 更新记录
	 *
	 * @param keyArr     需要更新的表列
	 * @param valuesArr       需要修改成的值
	 * @param packageId
	 */
	public void updateInfoByPackageId(String[] keyArr, String[] valuesArr, String packageId) {
		// Keys and values must both be non-null and the same length, because each key is paired
		// with the value at the same index. Otherwise an error is logged and no SQL runs.
		if (keyArr != null && valuesArr != null && keyArr.length == valuesArr.length) {
			StringBuilder sb = new StringBuilder();
			sb.append("update ").append("send_jcoinpackage_info").append(" set ");
			int keyLeg = keyArr.length;
			int valuesLeg = valuesArr.length;
			for (int i = 0; i < keyLeg; i++) {
				sb.append(keyArr[i] + "= ? ");
				if (i != (keyLeg - 1)) {
					sb.append(" , ");
				}
			}
			sb.append(" where packageId = ? ");
			// For keys {a, b} and values {x, y}, the SQL becomes set a= ? , b= ? where packageId =
			// ?, and params becomes {x, y, packageId}.
			String[] params = new String[valuesLeg + 1];
			for (int i = 0; i < valuesLeg; i++) {
				params[i] = valuesArr[i];
			}
			params[valuesLeg] = packageId;
			mBeanDao.execute(sb.toString(), params);
		} else {
			F.e("聚币礼包表更新出错");
		}
	}

	/**
	 * 保存发送人留言信息 packageId
	 *
	 * @param packageId
	 */
	public void updateSelfRemarkInfo(String selfRemark, String packageId) {
		String sql = "update send_jcoinpackage_info set selfRemark = ? where packageId = ? ";
		this.mBeanDao.execute(sql, new String[]{selfRemark,packageId});
	}

	/**
	 * 更新领取包状态 packageId
	 * 
	 * @param packageId
	 */
	public void updatePackageStatus(String packStatus, String packageId) {
		String sql = "update send_jcoinpackage_info set packStatus = ? where packageId = ? ";
		this.mBeanDao.execute(sql, new String[]{packStatus,packageId});

	}
}

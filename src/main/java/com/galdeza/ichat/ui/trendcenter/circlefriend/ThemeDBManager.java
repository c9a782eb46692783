/*
 * Stores and reads ThemeInfo rows through the inherited mBeanDao, behind one shared instance
 * created on the first getManager call. The list save inserts each element in turn and does
 * nothing for an empty list. getMaxSubmitTime asks for the largest stampVer in the im_themeInfo
 * table.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import com.galdeza.ichat.db.BaseDBManager;

import java.util.List;

public class ThemeDBManager extends BaseDBManager<ThemeInfo> {

    private ThemeDBManager(){
        super(ThemeInfo.class);
    }
    static ThemeDBManager manager;
    public static ThemeDBManager getManager() {
        if (manager == null) {
            manager = new ThemeDBManager();
        }
        return manager;
    }
    
    public void save(ThemeInfo themeInfo){
        mBeanDao.insert(themeInfo);
    }
    
    public List<ThemeInfo> queryList () {
        return mBeanDao.queryList();
    }
    public void save(List<ThemeInfo> themelist){
    	if(themelist.size()>0){
    		for(ThemeInfo themeinfo:themelist){
            save(themeinfo);
    		}
    	}
    }
	public long getMaxSubmitTime() {
		String sql = "select max(stampVer) from im_themeInfo";
		return mBeanDao.getMaxSubmitTime(sql, null);
	}
}

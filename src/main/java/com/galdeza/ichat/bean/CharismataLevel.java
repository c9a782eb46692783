/*
 * Describes one charm level's threshold, icon counts and next threshold, and turns a cumulative
 * charm value into a progress percentage.
 */
package com.galdeza.ichat.bean;

public class CharismataLevel {
	
	/**魅力等级**/
	public int level = 0;
	/**魅力临界值**/
	public int charismataNum = 0;
	/**一级魔信**/
	public int icoOneNum = 0;
	/**二级魔信**/
	public int icoTwoNum = 0;
	/**三级魔信**/
	public int icoThreeNum = 0;
	/**下一等级**/
	public int nextLvNum = 0;
	
	//进度条
	public int getProgress(int chramCum){
		// Uses integer arithmetic. With charismataNum 100, nextLvNum 300 and 150 passed in,
		// (50*100)/200 gives 25. Equal thresholds, as with the all-zero defaults, throw
		// ArithmeticException.
		return (chramCum-charismataNum)*100/(nextLvNum-charismataNum) ;
	}
	@Override
	public String toString() {
		return "CharismataLevel [level=" + level + ", charismataNum="
				+ charismataNum + ", icoOneNum=" + icoOneNum + ", icoTwoNum="
				+ icoTwoNum + ", icoThreeNum=" + icoThreeNum + ", nextLvNum="
				+ nextLvNum + "]";
	}
}

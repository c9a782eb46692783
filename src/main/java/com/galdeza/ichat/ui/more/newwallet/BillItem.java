package com.galdeza.ichat.ui.more.newwallet;

/**
 * 账单明细的一行（JCoinDetailActivity 由服务器的一条记录填好后显示）。
 */
class BillItem {
	/** 日，如 "5日" */
	String date;
	/** 时间 HH:mm:ss */
	String time;
	/** 说明 */
	String dowhat;
	/** 收入，如 "+10" */
	String howmuch;
	/** 支出，如 "-10" */
	String howmuchNegative;
	/** 对方头像 */
	String fromUserIcon;
	/** 按订单类型的图标 */
	int iconResId;
}

/*
 * Holds profile choice labels and computes a user's age and star sign from a birthday string of
 * the form year-month-day.
 */
package com.galdeza.ichat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserUtil {
	public final static String[] hobbys={"喝酒","泡吧","唱K","电影","足浴","桑拿","美食"};
	public final static String[] sex={"男","女"};
	public final static String[] jobs={"计算机/互联网/IT/通信","金融/银行/证券/投资","娱乐/艺术/表演","医疗/护理/制药","酒店/餐饮/旅游/其他服务",
		"文体/影视/写作/媒体","建筑/房地产/装修/物业","学术/设计/创意","市场/销售/公关"};
	public final static String[] yearlys={"5万以下","5万-8万","8万-10万","10万-20万","20万-50万","50万-100万",
		"100万-500万","500万-1000万","1000万-2000万","2000万-8000万","8000万-1亿","1亿以上"};
	/**
	 * Unlike the arrays above, these two are instance fields, so reading them needs a UserUtil
	 * object.
	 */
	public final String[] constellations ={"魔羯座","水瓶座","双鱼座","牡羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座","天蝎座","射手座","魔羯座"};
	public final String[] marriage={"单身","恋爱中","已婚","未婚","离婚","分居","同性","其他"};
	public static int Age(String brithday) throws Exception {
		int age=0;
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			String currentTime = formatDate.format(calendar.getTime());
			// Formatting and then parsing today drops the time of day, so only calendar fields are
			// compared.
			Date today = formatDate.parse(currentTime);
			Date brithDay = formatDate.parse(brithday);
			age = today.getYear() - brithDay.getYear();
			// Subtracts one when this year's birthday has not come yet; for example, a June
			// birthday checked in May gives the year difference minus one.
			if (today.getMonth() < brithDay.getMonth()
					|| (today.getMonth() == brithDay.getMonth() && today.getDate() < brithDay.getDate())) {
				age--;
			}
		} catch (Exception e) {
		}
		// A birthday that fails to parse leaves age at 0, because the exception is swallowed
		// despite the throws clause.
		return age;
	}
	/**
	 * 据生日计算星座
	 */
	public static String Constellation(String brithday) throws Exception {
		// A null birthday returns the empty string, and a parse failure or a missing part also
		// returns it through the catch.
		String s = "";
		if(brithday!=null) {
			try {
				String[] b= brithday.split("-");
				int month = Integer.parseInt(b[1]);
				int date = Integer.parseInt(b[2]);
				// The twelve ranges do not overlap, so a valid month and day match exactly one of
				// them; values outside every range, such as month 13, leave null.
				s = null;
		        if((month == 1 && date >= 21) || (month == 2 && date <= 18)) {
		            s = "水瓶座";
		        }
		        if((month == 2 && date >= 19) || (month == 3 && date <= 20)) {
		            s = "双鱼座";
		        }
		        // A month part of 3 with a day part of 21 lands here, while day 20 falls in the
		        // range above.
		        if((month == 3 && date >= 21) || (month == 4 && date <= 20)) {
		            s = "白羊座";
		        }
		        if((month == 4 && date >= 21) || (month == 5 && date <= 21)) {
		            s = "金牛座";
		        }
		        if((month == 5 && date >= 22) || (month == 6 && date <= 21)) {
		            s = "双子座";
		        }
		        if((month == 6 && date >= 22) || (month == 7 && date <= 22)) {
		            s = "巨蟹座";
		        }
		        if((month == 7 && date >= 23) || (month == 8 && date <= 23)) {
		            s = "狮子座";
		        }
		        if((month == 8 && date >= 24) || (month == 9 && date <= 23)) {
		            s = "处女座";
		        }
		        if((month == 9 && date >= 24) || (month == 10 && date <= 23)) {
		            s = "天秤座";
		        }
		        if((month == 10 && date >= 24) || (month == 11 && date <= 22)) {
		            s = "天蝎座";
		        }
		        if((month == 11 && date >= 23) || (month == 12 && date <= 21)) {
		            s = "射手座";
		        }
		        if((month == 12 && date >= 22) || (month == 1 && date <= 20)) {
		            s = "摩羯座";
		        }
			} catch (Exception e) {
				s="";
			}
		}
		return s;
	}
}

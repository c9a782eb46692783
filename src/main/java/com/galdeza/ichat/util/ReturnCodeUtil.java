/*
 * Turns a server return code into a user message and shows it through ToastManager. The codes and
 * texts are held in a static map filled once when the class loads.
 */
package com.galdeza.ichat.util;

import com.galdeza.ichat.cim.nio.constant.MsgBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 把接口返回码的含义（见 app.ReturnCode）提示给用户
 */
public class ReturnCodeUtil {

	/**
	 * Keys are codes as decimal strings, so the int overload converts with String.valueOf before
	 * the lookup.
	 */
	private static final Map<String, String> TEXTS = new HashMap<String, String>();

	static {
		TEXTS.put("1", "一般错误");
		TEXTS.put("2", "param参数错误");
		TEXTS.put("3", "sign数字签名验证错误");
		TEXTS.put("4", "校验码错误");
		TEXTS.put("5", "该命令字暂停使用，请升级版本");
		TEXTS.put("6", "手机号码格式错误");
		TEXTS.put("7", "查询无数据");
		TEXTS.put("8", "帐号不存在");
		TEXTS.put("9", "校验码无效或已过期");
		TEXTS.put("10", "昵称中含有系统保留字符或非法字符");
		TEXTS.put("11", "被邀请人已注册");
		TEXTS.put("12", "帐号登录密码错误");
		TEXTS.put("13", "安全问题答案错误");
		TEXTS.put("14", "设置的支付密码和登录密码不能相同");
		TEXTS.put("15", "密码强度太低");
		TEXTS.put("16", "该应用市场需要邀请码");
		TEXTS.put("17", "无效的邀请码");
		TEXTS.put("18", "帐号非法");
		TEXTS.put("19", "帐号不存在");
		TEXTS.put("20", "密码错误");
		TEXTS.put("21", "昵称与注册的昵称不一致");
		TEXTS.put("22", "身份证号码与注册的身份证号码不一致");
		TEXTS.put("23", "安全问题答案与注册的安全问题答案不一致");
		TEXTS.put("24", "支付账户被锁住,请明天再试");
		TEXTS.put("25", "账户余额不足");
		TEXTS.put("26", "交易流水号重复");
		TEXTS.put("27", "数据重复");
		TEXTS.put("28", "商户号非法");
		TEXTS.put("38", "群含有符合用户关键字信息");
		TEXTS.put("39", "邀请码错误");
		TEXTS.put("40", "该用户已经被冻结");
		TEXTS.put("41", "群黑名单");
		TEXTS.put("48", "发红包群发消息达到上限");
		TEXTS.put("49", "提现申请进入审核列表");
		TEXTS.put("50", "黑名单自动过期");
		TEXTS.put("51", "减少的聚币多于账户中拥有的聚币");
		TEXTS.put("200", "操作成功");
		TEXTS.put("403", "请求参数不够");
		TEXTS.put("404", "查询内容为空");
		TEXTS.put("405", "同一用户不能重复绑定相同的帐号");
		TEXTS.put("500", "系统繁忙");
	}

	/**
	 * 返回码的提示文字；没有登记的码为 "操作失败(码)"，没有码时为网络错误
	 */
	private static String getMessage(String code) {
		if (StringUtils.isBlank(code)) {
			return "网络异常，请稍后再试";
		}
		// The code is trimmed before the lookup, so " 7 " matches "7". An unregistered code such
		// as "99" gives "操作失败(99)".
		String text = TEXTS.get(code.trim());
		return text != null ? text : "操作失败(" + code.trim() + ")";
	}

	public static void showToast(String code) {
		ToastManager.getManager().show(getMessage(code));
	}

	public static void showToast(int code) {
		showToast(String.valueOf(code));
	}

	/**
	 * 长连接回执的返回码：10 为支付密码错误，其余同 HTTP 的返回码
	 */
	public static void showToast(MsgBody body) {
		// Code "10" is checked before the shared table, so long-connection receipts show the
		// payment-password message instead of the table's text for "10".
		ToastManager.getManager().show("10".equals(body.getCode()) ? "支付密码错误" : getMessage(body.getCode()));
	}
}

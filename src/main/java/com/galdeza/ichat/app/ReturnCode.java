package com.galdeza.ichat.app;

/**
 * 返回码参数
 */
public class ReturnCode {
	/**
	 * 一般错误
	 */
	public static final String CODE_1 = "1";
	/**
	 * param参数错误
	 */
	public static final String CODE_2 = "2";
	/**
	 * sign数字签名验证错误
	 */
	public static final String CODE_3 = "3";
	/**
	 * 校验码错误
	 */
	public static final String CODE_4 = "4";
	/**
	 * 该命令字暂停使用，请升级版本
	 */
	public static final String CODE_5 = "5";
	/**
	 * 手机号码格式错误
	 */
	public static final String CODE_6 = "6";
	/**
	 * 查询无数据
	 */
	public static final String CODE_7 = "7";
	/**
	 * 帐号不存在
	 */
	public static final String CODE_8 = "8";
	/**
	 * 校验码无效或已过期
	 */
	public static final String CODE_9 = "9";
	/**
	 * 昵称中含有系统保留字符或非法字符
	 */
	public static final String CODE_10 = "10";
	/**
	 * 被邀请人已注册
	 */
	public static final String CODE_11 = "11";
	/**
	 * 帐号登录密码错误
	 */
	public static final String CODE_12 = "12";
	/**
	 * 安全问题答案错误
	 */
	public static final String CODE_13 = "13";
	/**
	 * 设置的支付密码和登录密码不能相同
	 */
	public static final String CODE_14 = "14";
	/**
	 * 密码强度太低
	 */
	public static final String CODE_15 = "15";
	/**
	 * 该应用市场需要邀请码
	 */
	public static final String CODE_16 = "16";
	/**
	 * 无效的邀请码
	 */
	public static final String CODE_17 = "17";
	/**
	 * 帐号非法
	 */
	public static final String CODE_18 = "18";
	/**
	 * 帐号不存在
	 */
	public static final String CODE_19 = "19";
	/**
	 * 密码错误
	 */
	public static final String CODE_20 = "20";
	/**
	 * 昵称与注册的昵称不一致
	 */
	public static final String CODE_21 = "21";
	/**
	 * 身份证号码与注册的身份证号码不一致
	 */
	public static final String CODE_22 = "22";
	/**
	 * 安全问题答案与注册的安全问题答案不一致
	 */
	public static final String CODE_23 = "23";
	/**
	 * 支付账户被锁住,请明天再试
	 */
	public static final String CODE_24 = "24";
	/**
	 * 账户余额不足
	 */
	public static final String CODE_25 = "25";
	/**
	 * 交易流水号重复
	 */
	public static final String CODE_26 = "26";
	/**
	 * 数据重复
	 */
	public static final String CODE_27 = "27";
	/**
	 * 商户号非法
	 */
	public static final String CODE_28 = "28";
	/**
	 * 群含有符合用户关键字信息
	 */
	public static final String CODE_38 = "38";
	/**
	 * 邀请码错误
	 */
	public static final String CODE_39 = "39";
	/**
	 * 该用户已经被冻结
	 */
	public static final String CODE_40 = "40";
	/**
	 * 群黑名单
	 */
	public static final String CODE_41 = "41";
	/**
	 * 发红包群发消息达到上限
	 */
	public static final String CODE_48 = "48";
	/**
	 * 提现申请进入审核列表
	 */
	public static final String CODE_49 = "49";
	/**
	 * 黑名单自动过期
	 */
	public static final String CODE_50 = "50";
	/**
	 * 减少的聚币多于账户中拥有的聚币
	 */
	public static final String CODE_51 = "51";

	/**
	 * 同一用户不能重复绑定相同的帐号
	 */
	public static final String CODE_405 = "405";

	/**
	 * 此次消费后余额不能低于0
	 */
	public static final String CODE_200 = "200";

	/**
	 * 系统繁忙
	 */
	public static final String CODE_500 = "500";
}

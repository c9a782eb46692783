/*
 * Shared protocol constants: session attribute names, the default message order and a separator
 * byte, plus nested groups of codes. The groups cover return codes, recipient types, content
 * types, read status, request keys and operation types. All codes except OperType are strings, so
 * they must be compared with equals; MessageReceivedHandler, for example, compares body types with
 * "3" and request keys with "16".
 */
package com.galdeza.ichat.cim.nio.constant;

/**
 * Because this is an interface, every field is implicitly public static final and every nested
 * class is implicitly static, so callers write CIMConstant.MsgBodyType.SYS_MSG directly.
 */
public interface CIMConstant {
	String SESSION_KEY = "account";// 账户
	String SESSION_SECRET_KEY_NAME = "secretKey";// 加密秘钥
	String DEFAULT_SECRET_KEY = "PLACEHOLDER_SECRET_KEY_0";// 用户默认的密钥
	String SESSION_CLOSE_NAME = "closeSession";
	/**
	 * MessageReceivedHandler compares sender ids with this value to remap type "7" messages and
	 * type "6" messages.
	 */
	String SYSTEM_ACCOUNT = "1";
	/**
	 * 0x0a is the line-feed byte.
	 */
	byte MESSAGE_SEPARATE = 0x0a;
	/**
	 * 0x0001 is simply the int 1.
	 */
	int CIM_DEFAULT_MESSAGE_ORDER = 0x0001;// 默认发往服务器消息顺序

	/**
	 * These are the only int codes here; every other group holds strings.
	 */
	class OperType {
		/**
		 * 服务器推送消息
		 */
		public static final int PUSH = 0;
		/**
		 * 服务器响应消息
		 */
		public static final int RESPONSE = 1;
	}
	/**
	 * Return codes are strings of numeric values, so "200" must be matched with equals rather than
	 * parsed or compared by reference.
	 */
	class ReturnCode{
		//成功
		public static final String CODE_200 = "200";
		//请求参数不够
		public static final String CODE_403 = "403";
		//查询内容为空
		public static final String CODE_404 = "404";
		//系统内部错误
		public static final String CODE_500 = "500";
		//您已经在别处登录,现在被迫下线,如果不是您本人操作请及时修改密码.
		public static final String CODE_101 = "101";
		public static final String CODE_405 = "405";
		public static final String CODE_206 = "206";
	}
	/**
	 * 收信人类型
	 * 
	 */
	class MsgBodyType {
		// 系统消息
		public static final String SYS_MSG = "1";
		// 系统礼物消息
		public static final String SYS_GIFT_MSG = "2";
		// 聊天室消息
		public static final String GROUP_TO_USER_MSG = "3";
		//陌生人消息
		public static final String STRANGER_MSG = "4";
		// 礼物包赠送消息
		public static final String PACKAGE_MSG = "5";
		/**
		 * "6" is one of the single-chat types in isSingleType, and from sender "1" it is stored
		 * under user "0".
		 */
		public static final String WBJ_MSG = "6";
		// 点播消息
		public static final String VIDEO_MSG = "7";
		// 好友请求消息
		public static final String FRIEND_REQUEST_MSG = "8";
		// 后台消息
		public static final String BACKGROUND_MSG = "9";
		// 普通消息
		public static final String USER_MSG = "0";
	}
	/**
	 * 消息内容类型
	 * 
	 */
	class MsgContentType {
		// 文字消息
		public static final String NORMAL = "0";
		// 图片消息
		public static final String IMAGE = "1";
		// 语音消息
		public static final String VOICE = "2";
		// 文件消息
		public static final String FILE = "3";
		// 地址消息
		public static final String LOCATION = "4";
		// 礼物消息
		public static final String GIFT = "5";
		// 动态消息
		public static final String DYNAMIC_FACE = "6";
		// 动态分享消息
		public static final String DYNAMIC_FACE_SHARE = "7";
		// 视频消息
		public static final String VIDEO = "8";
		//大视频消息
		public static final String VIDEO_BIG = "9";
		//新礼物消息
		public static final String NEW_GIFT = "10";
		//新群消息
		public static final String GROUP_GPAGE = "11";
	}
	/**
	 * 消息阅读标识
	 * 
	 */
	class MsgStatusType {
		// 未读
		public static final String STATUS_NOT_READ = "0";
		// 已读
		public static final String STATUS_READ = "1";
		// 已读(语音发送)
		public static final String STATUS_READ_OF_VOICE = "2";
	}

	/**
	 * 消息类型
	 * 
	 */
	class RequestKey {
		// 用户授权
		public static final String CLIENT_AUTH = "0";
		// 用户注销
		public static final String CLIENT_LOGOUT = "1";
		// 心跳检测
		public static final String CLIENT_HEARTBEAT = "3";
		// 获取服务器离线消息
		public static final String GET_OFFLINE_MESSAGE = "5";
		// 美化资料
		public static final String MODIFY_PROFILE = "6";
		// 发送消息
		public static final String MESSAGE_SEND = "7";
		// 接送到消息回执
		public static final String MESSAGE_RECEIVED = "8";
		// 财富等级兑换
		public static final String WEALTH_EXCHANGE = "9";
		// 购买礼物
		public static final String BUY_GIFT = "10";
		// 赠送礼物
		public static final String SEND_GIFT = "11";
		// 造型兑换
		public static final String GIFT_EXCHANGE_CHARM = "12";
		// 围观币兑换
		public static final String GIFT_EXCHANGE_SILVER = "13";
		// 对暗恋金币兑换
		public static final String GIFT_EXCHANGE_JB = "14";
		//找回金币
		public static final String EXCHANGE_MONEY_JB = "15";
		//开通财富等级
		public static final String EXCHANGE_MONEY_OFFLINE = "16";
		//购买线下礼物
		public static final String EXCHANGE_MONEY_REC = "17";
		/****************围观检测***************/
		//围观赠送礼物
		public static final String SEND_VIDEO_GIFT = "20";
		/****************************************/
		/********钱包**************/
		//钱包使用充值卡充值金币
		public static final String WALLET_BROKENBUYJCOIN = "21";
		//钱包使用金币卡充值
		public static final String WALLET_JCARDBUYJCOIN = "22";
		//钱包提现
		public static final String WALLET_WITHDRAWAL = "23";
		//钱包购买金币
		public static final String WALLET_BUYJSCOIN = "24";
		/***************************/
		//提现
		public static final String JBEAN_WITHDRAWAL = "25";
		//群升级大群
		public static final String UPGRADEGROUPMAX = "26";
		//群黄钻版升级皇冠版
		public static final String BUYFACEGROUP = "27";
		public static final String JCOINPACKAGE_CREATEHANDLER = "28";
		/***************新礼物专辑**********/
		public static final String SEND_NEWGIFT = "29";
		public static final String VIDEO_SEND_NEWGIFT = "30";
		public static final String JCOINPACKAGE_ROBHANDLER = "31";
	}
	/**
	 * Unlike the other groups, these fields are not final and can be reassigned at runtime. Codes
	 * 800 to 803 share the leading "8" that MessageReceivedHandler tests on a content type to
	 * route circle notices and keep them silent.
	 */
	class MsgOperType{
		//收到消息
		public static String TYPE_100 = "100";
		//好友申请通知
		public static String TYPE_101 = "101";
		//动态通知
		public static String TYPE_102 = "102";
		//禁言通知
		public static String TYPE_103 = "103";
		//我的动态动态通知
		public static String TYPE_104= "104";
		//系统通知
		public static String TYPE_105= "105";
		//群公告通知
		public static String TYPE_106= "106";
		//踢人通知
		public static String TYPE_107= "107";
		//加入群通知
		public static String TYPE_108= "108";
		//退出群通知
		public static String TYPE_109= "109";
		//隐身状态通知,状态发生改变
		public static String TYPE_110= "110";
		//心跳包
		public static String TYPE_111= "111";
		//同一账号登陆
		public static String TYPE_112= "112";
		//消失的朋友通知
		public static String TYPE_113= "113";
		//禁止发言通知
		public static String TYPE_114= "114";
		//推广页面
		public static String TYPE_115= "115";
		//动态点赞通知
		public static String TYPE_800= "800";
		//动态评论通知
		public static String TYPE_801= "801";
		//动态回复通知
		public static String TYPE_802= "802";
		//动态@通知
		public static String TYPE_803= "803";
		// 接送到消息回执
		public static String TYPE_900= "900";
		//送视频
		public static String TYPE_901= "901";
		// 消息更新通知
		public static String TYPE_999 = "999";
	}
}

/*
 * Holds the HTTP endpoint addresses the app calls as public static strings, nearly all formed as
 * Constant.SERVER_URL + "/cgi/" + an endpoint name ending in ".api". Class initialization computes
 * them top to bottom, so a field that concatenates from INVIDE_U or API_URL must be declared after
 * the base it reads. reSet rereads Constant.SERVER_URL, rebuilds both bases and then the endpoint
 * strings, and also rewrites the payment notify address kept in AlipayKeys. Code that reads a
 * field after reSet gets the new host, while a String copied out of a field earlier keeps the old
 * one, since only the field reference is replaced.
 */
package com.galdeza.ichat.app;

import com.galdeza.ichat.framework.tools.alipay.AlipayKeys;

/**
 * All members are static: the URL fields plus the one method reSet. None of the fields is final,
 * which is what lets reSet overwrite them at run time. Because they are not final they are not
 * compile-time constants, so other classes read the current value from the field at each access
 * instead of carrying a copy baked in when they were compiled.
 */
public class URLConstant {

    /**
     * The invitation and QR-code base: it follows the server setting like API_URL (reSet moves it).
     * It must stay above GROUP_QR, ADDMEMBERQR, USER_TOREGISTERBYIE and USER_QRCODE, which
     * concatenate from it during class initialization.
     */
    public static String INVIDE_U = Constant.SERVER_URL + "/cgi/";
    /**
     * The shared prefix for most endpoints: for a server value X it holds X + "/cgi/", so
     * FRIEND_LIST_URL becomes X + "/cgi/friend_list.api". It is computed with the same expression
     * as INVIDE_U, so after class initialization the two are equal but separate strings; reSet
     * later makes INVIDE_U point at this very string. If Constant.SERVER_URL is null when the
     * class initializes, Java string concatenation yields "null/cgi/" instead of throwing, and
     * every field built from it inherits that prefix.
     */
    public static String API_URL = Constant.SERVER_URL + "/cgi/";
    /**
     * This is built from INVIDE_U, so it depends on being declared after INVIDE_U.
     */
    public static String GROUP_QR = INVIDE_U + "group_toAddMemberQR.api";
    /**
     * Built from INVIDE_U rather than API_URL, so it follows the invitation base. reSet rebuilds
     * it near the end of that method, which is still after INVIDE_U has been refreshed, whereas
     * GROUP_QR is rebuilt at the very start. The two QR fields differ only in endpoint name:
     * group_addMemberQR here and group_toAddMemberQR for GROUP_QR.
     */
    public static String ADDMEMBERQR = INVIDE_U + "group_addMemberQR.api"; // 二维码拉群
    /**
     * Web pages (common questions, agreements) served by the API server; reSet moves them with
     * it. REGISTER_AGREEMENT further down is the same page as GREEMENT_USER_PATH.
     */
    public static String PROBLEMS_PATH = API_URL + "faq_show.api";
    /**
     * Holds the same address as REGISTER_AGREEMENT, since both are API_URL + "agreement_user.api".
     * reSet rebuilds both from that same expression, so the pair stays equal after a server
     * change; editing the endpoint name on only one of the four places (two declarations, two
     * reSet lines) would make them differ.
     */
    public static String GREEMENT_USER_PATH = API_URL + "agreement_user.api";
    /**
     * Not the same endpoint as PARTNERS_AGREEMENT, which uses partners_agreementPartners.api; the
     * two fields are independent despite similar names, and reSet rebuilds each on its own line.
     */
    public static String AGREEMENT_PARTNERS_PATH = API_URL + "agreement_partners.api";
    /**
     * 用户注册接口
     */
    public static String USER_REGISTER_URL = API_URL + "reg_registerNew.api";
    /**
     * 用户验证接口
     */
    public static String USER_DETAILED_URL = API_URL + "reg_detailed.api";
    /**
     * 用户修改密码接口
     */
    public static String USER_MODIFYPASSWORD_URL = API_URL + "user_modifyPassword.api";
    /**
     * 附近的人接口
     */
    public static String USER_NEARBY_URL = API_URL + "user_findNearByList.api";


    /**
     * 附近的人接口
     */
    public static String NEW_USER_NEARBY_URL = API_URL + "user_queryAroundUserList.api";
    /**
     * 根据KeyId获取附近的人接口
     */
    public static String USER_NEARBYFINDBYKEYID = API_URL + "user_findNearListByKeyIdList.api";
    /**
     * 邂逅接口
     */
    public static String ENCOUNTER_URL = API_URL + "coincidence_list.api";
    /**
     * 用户验证码验证接口
     */
    public static String USER_CHECKCODE_URL = API_URL + "reg_checkCode.api";
    /**
     * 好友删除接口
     */
    public static String FRIEND_DELETE_URL = API_URL + "friend_delete.api";
    /**
     * 好友删除接口（新）
     */
    public static String FRIEND_DELETENEW_URL = API_URL + "friend_deleteNew.api";
    /**
     * The friend-side counterpart of GROUP_ADDTOCONTACTS, which targets group_addToContacts.api;
     * only the prefix before the underscore differs, so a change to one endpoint name does not
     * carry over to the other.
     */
    public static String FRIEND_ADDTOCONTACTS_URL = API_URL + "friend_addToContacts.api";
    /**
     * 好友添加接口
     */
    public static String FRIEND_ADD_URL = API_URL + "friend_add.api";
    /**
     * 好友不可添加接口
     */
    public static String FRIEND_NOADD_URL = API_URL + "friend_noadd.api";
    /**
     * 修改好友备注接口
     */
    public static String FRIEND_MODIFY_REMARK_URL = API_URL + "friend_modifyRemark.api";
    /**
     * 好友列表接口
     */
    public static String FRIEND_LIST_URL = API_URL + "friend_list.api";
    /**
     * 我的好友分组列表接口
     */
    public static String FRIEND_GROUP_LIST_URL = API_URL + "friendGroup_myList.api";
    /**
     * 创建好友分组接口
     */
    public static String FRIEND_GROUP_CREATE_URL = API_URL + "friendGroup_create.api";
    /**
     * 修改好友分组接口
     */
    public static String FRIEND_GROUP_MODIFY_URL = API_URL + "friendGroup_modify.api";
    /**
     * 删除好友分组接口
     */
    public static String FRIEND_GROUP_DELETE_URL = API_URL + "friendGroup_delete.api";
    /**
     * 将好友移进某个组接口
     */
    public static String FRIEND_GROUP_MOVE_URL = API_URL + "friendGroup_move.api";

    /**
     * 群组详细信息接口
     */
    public static String GROUP_DETAILED_URL = API_URL + "group_detailed.api";
    /**
     * 用户群列表接口
     */
    public static String GROUP_LIST_URL = API_URL + "group_list.api";
    /**
     * 我的群名称修改
     */
    public static String GROUP_NAMEUPDATE = API_URL + "group_modify.api";
    /**
     * 成员添加到群接口（群邀请）
     */
    public static String GROUPMEMBER_ADD_URL = API_URL + "groupMember_add.api";
    /**
     * 成员从群内移除接口
     */
    public static String GROUPMEMBER_REMOVE_URL = API_URL + "groupMember_remove.api";
    /**
     * 群成元自动退出接口
     */
    public static String GROUPMEMBER_GETOUT_URL = API_URL + "groupMember_getout.api";
    /**
     * 发起群聊
     */
    public static String GROUP_CREATE_URL = API_URL + "group_create.api";

    /**
     * Targets group_allList.api, while CONTACT_NEW_LIST targets group_allListNew.api. Both fields
     * stay defined side by side and reSet rebuilds each of them separately, so callers choose the
     * endpoint by which field they read.
     */
    public static String GET_ALL_CONTACT = API_URL + "group_allList.api";

    /**
     * 群解散接口
     */
    public static String GROUP_DISBAND_URL = API_URL + "group_disband.api";
    /**
     * 群成员列表接口
     */
    public static String GROUPMEMBER_LIST_URL = API_URL + "groupMember_list.api";
    /**
     * 根据用户id或手机号邀请群成员
     */
    public static String GROUPMEMBER_INVITE_URL = API_URL + "groupMember_invite.api";
    /**
     * 发消息回执接口
     */
    public static String MESSAGE_RECEIVED_URL = API_URL + "message_received.api";
    /**
     * 朋友圈未读消息数
     */
    public static String MESSAGE_QUERYUNREADCIRCLEMSGNUM = API_URL + "message_queryUnreadCircleMsgNum.api";
    /**
     * 朋友圈消息
     */
    public static String MESSAGE_QUERYCIRCLEMSG = API_URL + "message_queryCircleMsg.api";
    /**
     * 用户发送心情
     */
    public static String ARTICLE_PUBLISH_URL = API_URL + "article_publish.api";
    /**
     * 获取相关的心情列表
     */
    public static String ARTICLE_RELEVANTLIST_URL = API_URL + "article_relevantList.api";
    /**
     * 获取我的心情列表
     */
    public static String ARTICLE_MYLIST_URL = API_URL + "article_myList.api";
    /**
     * 获取心情详细信息
     */
    public static String ARTICLE_DETAILED_URL = API_URL + "article_detailed.api";
    /**
     * 用户评论新闻接口
     */
    public static String COMMENT_PUBLISH_URL = API_URL + "comment_publish.api";
    /**
     * 用户删除评论接口
     */
    public static String COMMENT_DELETE_URL = API_URL + "comment_delete.api";
    /**
     * 获取系统配置相关
     */
    public static String CONFIG_LIST_URL = API_URL + "config_list.api";
    /**
     * 充值商品查询接口
     */
    public static String RECHARGE_GOODS_QUERY = API_URL + "rechargeGoods_query.api";
    /**
     * 金币充值订单保存接口
     */
    public static String GOLD_RECHARGE_ORDER_SAVE = API_URL + "goldRechargeOrder_save.api";
    /**
     * 金币充值订单删除接口
     */
    public static String GOLD_RECHARGE_ORDER_DELETE = API_URL + "goldRechargeOrder_delete.api";

    /**
     * 金币充值请求代理接口
     */
    public static String GOLDRECHARGEORDER_AGENTSTATUS = API_URL + "goldRechargeOrder_agentStatus.api";
    /**
     * 金币代理接口
     */
    public static String GOLDRECHARGEORDER_SAVEAGENT = API_URL + "goldRechargeOrder_saveAgent.api";
    /**
     * 礼物分类接口
     */
    public static String GIFT_CATEGORY_QUERY = API_URL + "gift_queryCategory.api";
    /**
     * 礼物接口
     */
    public static String GIFT_ALL_QUERY_NEW = API_URL + "gift_queryNewGift.api";
    /**
     * 全部礼物接口
     */
    public static String GIFT_ALL_QUERY = API_URL + "gift_queryAll.api";
    /**
     * 我的礼物接口
     */
    public static String GIFT_MY_QUERY = API_URL + "gift_queryMyGiftList.api";
    /**
     * 新接口
     */
    public static String GIFT_MY_QUERY2 = API_URL + "gift_queryMyGiftModelList.api";
    /**
     * 金币财币余额查询接口
     */
    public static String GET_USER_ACCOUNT = API_URL + "user_account.api";
    /**
     * 忘记密码提交接口
     */
    public static String FORGETPWD_CHANGE_SUBMIT = API_URL + "reg_forgetPassword.api";
    /**
     * 提交用户基本信息项目
     */
    public static String USER_MODIFY_ACCOUNT = API_URL + "user_modifyAccount.api";
    /**
     * 修改手机号
     */
    public static String USER_MODIFY_PHONE = API_URL + "user_modifyPhone.api";
    /**
     * 兑换接口
     */
    public static String WEALTH_EXCHANGE = API_URL + "gsciexchange_addGsciExchange.api";
    /**
     * 金币兑换记录接口
     */
    public static String WEALTH_EXCHANGE_RECORD = API_URL + "gsciexchange_listGsciExchange.api";
    /**
     * 查询用户图片轮播接口
     */
    public static String USER_IMAGE_QUERY = API_URL + "userImage_queryUserImage.api";
    /**
     * 增加用户图片轮播接口
     */
    public static String USER_IMAGE_ADD = API_URL + "userImage_addUserImage.api";
    /**
     * 删除用户图片轮播接口
     */
    public static String USER_IMAGE_DELETE = API_URL + "userImage_deleteUserImage.api";
    /**
     * 修改图片排序接口
     */
    public static String USERIMAGE_UPDATEIMAGEORDER = API_URL + "userImage_updateImageOrder.api";
    /**
     * 增加修改银行卡接口
     */
    public static String BANK_CARD_UPDATE = API_URL + "bankCard_saveOrUpdate.api";
    /**
     * 查询用户银行卡接口
     */
    public static String BANK_CARD_LIST = API_URL + "bankCard_query.api";
    /**
     * 删除银行卡接口
     */
    public static String BANK_CARD_DELETE = API_URL + "bankCard_delete.api";
    /**
     * 查询财币金币总额
     */
    public static String ACCOUNTDAYTOTAL = API_URL + "fortune_accountDayTotal.api";
    /**
     * 获取用户個人信息
     * 总接口
     */
    public static String USER_ALL_INFO = API_URL + "userInfo_queryNewUserInfo.api";
    /**
     * 用户的魅力等级等
     */
    public static String USERINFO_MYCHARMLV = API_URL + "userInfo_myCharmLv.api";
    /**
     * 保存用户资料接口
     */
    public static String USER_SAVE_INFO = API_URL + "userInfo_save.api";
    /**
     * 点赞接口
     */
    public static String COMMENT_PRAISE = API_URL + "comment_praise.api";
    /**
     * 增加文章分组
     */
    public static String ADDARTICLEGROUP = API_URL + "article_addArticleGroup.api";

    /**
     * 获取帖子分组列表
     */
    public static String QUERYARTICLEGROUP = API_URL + "article_queryArticleGroup.api";

    /**
     * 删除帖子分组
     */
    public static String DELETEARTICLEGROUP = API_URL + "article_deleteArticleGroup.api";

    /**
     * 更新帖子分组名称
     */
    public static String UPDATEARTICLEGROUP = API_URL + "article_modifyArticleGroup.api";
    /**
     * 查询被屏蔽的人
     */
    public static String ARTICLE_BLACKLIST = API_URL + "article_blackList.api";
    /**
     * 增加要屏蔽的人
     */
    public static String ARTICLE_ADDBLACKLIST = API_URL + "article_saveBlackList.api";
    /**
     * 邀请好友
     */
    public static String USER_INVITE = API_URL + "user_invite.api";
    /**
     * 同步通讯录
     */
    public static String USER_CONTACTS = API_URL + "user_syncContacts.api";
    /**
     * 增加粘黑用户
     */
    public static String FRIEND_ADDBLACKLIST = API_URL + "friend_addBlackList.api";
    /**
     * 删除粘黑用户
     */
    public static String FRIEND_REMOVEBLACKLIST = API_URL + "friend_removeBlackList.api";
    /**
     * 查询粘黑用户
     */
    public static String FRIEND_QUERYBLACKLIST = API_URL + "friend_queryBlackList.api";
    /**
     * 增加举报用戶
     */
    public static String FRIEND_ADDREPORTLIST = API_URL + "friend_addReportList.api";
    /**
     * 保存背景图片
     */
    public static String USERINFO_SAVEBACKGROUDPIC = API_URL + "userInfo_saveBackGroudPic.api";
    /**
     * 查询人个账户交易明细（总接口）
     */
    public static String CONTACTDETAIL_QUERY = API_URL + "contactDetail_query.api";
    /**
     * 查询提现明细
     */
    public static String CONTACTDETAIL_QUERY_GOLDWITHDRAW = API_URL + "contactDetail_queryGoldWithdraw.api";
    /**
     * 查询用户提现明细某一天的详细
     */
    public static String CONTACTDETAIL_QUERY_GOLDWITHDRAW_DETAIL = API_URL + "contactDetail_queryGoldWithdrawOne.api";
    /**
     * 查询用户卖礼物明细
     */
    public static String CONTACTDETAIL_QUERY_SELL_GIFT = API_URL + "contactDetail_querySellGift.api";
    /**
     * 查询用户卖礼物某一天明细
     */
    public static String CONTACTDETAIL_QUERY_SELL_GIFT_DETAIL = API_URL + "contactDetail_querySellGiftOne.api";
    /**
     * 匹配通訊錄
     */
    public static String USER_MATCHCONTACTS = API_URL + "user_matchContacts.api";
    /**
     * 群投诉
     */
    public static String GROUP_COMPLAIN = API_URL + "group_complain.api";
    /**
     * 网页注册页面
     */
    public static String USER_TOREGISTERBYIE = INVIDE_U + "reg_toregisterByIe.api";
    /**
     * 获取邀请状态
     */
    public static String USER_CHECKINVITESTATUS = API_URL + "reg_checkInviteStatus.api";

    /**
     * 心情点赞功能
     */
    public static String ROCKS_ROCKS = API_URL + "rocks_rocks.api";

    /**
     * 判断是否是伙伴
     */
    public static String PARTNERS_ISPARTNERS = API_URL + "partners_isPartners.api";

    /**
     * 判断是否是合伙人
     */
    public static String PARTNERS_ISCOOPERATE = API_URL + "cooperate_isCooperate.api";

    /**
     * 获取协议
     */
    public static String PARTNERS_AGREEMENT = API_URL + "partners_agreementPartners.api";
    /**
     * 合伙人信息
     */
    public static String PARTNERS_INFO = API_URL + "cooperate_cooperateInfo.api";
    /**
     * 查看直接伙伴
     */
    public static String PARTNERS_DIRECTPARTNERS = API_URL + "partners_directPartners.api";

    /**
     * 用户二维码判断
     */
    public static String USER_QRCODE = INVIDE_U + "user_toregisterByIe.api";

    /**
     * 提交申请合伙人
     */
    public static String PARTNERS_ADDAPPLY = API_URL + "cooperate_apply.api";
    /**
     * 查询适合消息接收者
     */
    public static String PARTNERS_QUERYFITUSER = API_URL + "cooperate_canJoinFriends.api";
    /**
     * 查询合伙人申请
     */
    public static String PARTNERS_QUERYAPPLY = API_URL + "cooperate_myCreateApply.api";
    /**
     * 添加新浪微博
     */
    public static String USERINFO_SAVESINAWEIBO = API_URL + "userInfo_saveSinaweibo.api";
    /**
     * 解绑新浪微博
     */
    public static String USERINFO_DELETESINAWEIBO = API_URL + "userInfo_deleteSinaweibo.api";
    /**
     * 添加腾讯微博
     */
    public static String USERINFO_SAVETENCENT = API_URL + "userInfo_saveTencent.api";
    /**
     * 解绑腾讯微博
     */
    public static String USERINFO_DELETETENCENT = API_URL + "userInfo_deleteTencent.api";
    /**
     * 解绑微信
     */
    public static String USERINFO_DELETEWX = API_URL + "userInfo_deleteWx.api";
    /**
     * 绑定微信
     */
    public static String USERINFO_SAVEWX = API_URL + "userInfo_saveWx.api";
    /**
     * 查询新的朋友
     */
    public static String FRIEND_NEWFRIENDLIST = API_URL + "friend_newFriendlist.api";
    /**
     * 查询广播（自定义的广播）
     */
    public static String ADVERT_SHOWLIST = API_URL + "advert_showList.api";
    /**
     * 达人专用助手
     */
    public static String BOSS_ASSISTANT = Constant.SERVER_URL + "/isBoss.php";
    /**
     * 任务中心获取状态
     */
    public static String REWARDTASK_SHOWTASKDATA = API_URL + "systemTask_sysTaskData.api";
    /**
     * 获取新手任务
     */
    public static String GETTING_STARTED_TASK = API_URL + "systemTask_todayThrAnswer.api";
    /**
     * 完成新手任务并领取奖励
     */
    public static String FINISH_STARTTASK = API_URL + "systemTask_thrAnswerTaskReward.api?";
    /**
     * 每日礼物任务浏览礼物弹出今日剩余赠送次数
     */
    public static String DAYLITASK_CHARAGIFTTASKORDER = API_URL + "dayliTask_charaGiftTaskOrder.api";
    /**
     * 领取每日魅力礼物奖励
     */
    public static String DAYLITASK_GIVECHARAGIFTREWARD = API_URL + "dayliTask_giveCharaGiftReward.api";
    /**
     * 每日银币礼物任务
     */
    public static String DAYLITASK_SILVERGIFTTASKORDER = API_URL + "systemTask_everydayJscoin.api";
    /**
     * 领取银币礼物奖励
     */
    public static String DAYLITASK_GIVESILVERGIFTREWARD = API_URL + "systemTask_everydayJscoinReward.api";
    /**
     * 每日金币礼物任务
     */
    public static String DAYLITASK_GOLDGIFTTASKORDER = API_URL + "systemTask_everydayJcoin.api";
    /**
     * 领取金币礼物奖励
     */
    public static String DAYLITASK_GIVEGOLDGIFTREWARD = API_URL + "systemTask_everydayJcoinReward.api";
    /**
     * 修改支付密码状态
     */
    public static String USER_CHANGE_PAYSTATUS = API_URL + "user_changePayPWDStatus.api";
    /**
     * 设置支付密码
     */
    public static String USER_SET_PAYPWD = API_URL + "user_setPayPWD.api";
    /**
     * 修改支付密码
     */
    public static String USER_MODIFY_PAYPWD = API_URL + "user_modifyPayPWD.api";
    /**
     * 忘记支付密码
     */
    public static String USER_FORGET_PAYPWD = API_URL + "user_forgetpayPWD.api";
    /**
     * 用户协议地址
     */
    public static String REGISTER_AGREEMENT = API_URL + "agreement_user.api";

    /**
     * 完善资料领奖状态
     */
    public static String PERFECTDATA_STATUS = API_URL + "systemTask_userPerfect.api";

    /**
     * 完善资料领奖
     */
    public static String PERFECTDATA_REWARD = API_URL + "systemTask_userPerfectReward.api";

    /**
     * 首次充值领奖状态
     */
    public static String FIRST_RECHARGE = API_URL + "systemTask_firstRecharge.api";

    /**
     * 首次充值领奖
     */
    public static String GET_FIRSTRECHARGE_REWARD = API_URL + "systemTask_firstRechargeReward.api";

    /**
     * 分享到微信好友
     */
    public static String SHARETOWX_FRIEND = API_URL + "systemTask_wxShare.api";

    /**
     * 分享到QQ空间
     */
    public static String SHARETOQQ_ZONE = API_URL + "systemTask_qqShare.api";

    /**
     * 分享到微博
     */
    public static String SHARETOWB = API_URL + "systemTask_sinaShare.api";


    /**
     * 分享获得视频
     */
    public static String TASK_SHAREVIDEO = API_URL + "systemTask_videoShare.api";

    /**
     * 分享获得视频领奖
     */
    public static String TASK_SHAREVIDEO_RECIEVE = API_URL + "systemTask_videoShareReward.api";
    /**
     * 绑定微博领奖状态
     */
    public static String BIND_WB = API_URL + "systemTask_bdsina.api";

    /**
     * 绑定微博领奖
     */
    public static String GET_BINDWB_REWARD = API_URL + "systemTask_bdsinaReward.api";

    /**
     * 绑定微信领奖状态
     */
    public static String BIND_WX = API_URL + "systemTask_bdwx.api";

    /**
     * 绑定微信领奖
     */
    public static String GET_BINDWX_REWARD = API_URL + "systemTask_bdwxReward.api";

    /**
     * 绑定QQ领奖状态
     */
    public static String BIND_QQ = API_URL + "systemTask_bdqq.api";

    /**
     * 绑定QQ领奖
     */
    public static String GET_BINDQQ_REWARD = API_URL + "systemTask_bdqqReward.api";

    /**
     * 获取通知消息状态【已读或未读】
     */
    public static String QUERY_MSG_STATUS = API_URL + "message_queryMsgById.api";

    /**
     * 女王榜单（魅力）日排行榜
     */
    public static String RANK_LIST_CHARM_DAY = API_URL + "rank_charmRankDay.api";

    /**
     * 女王(魅力)榜单周排行榜
     */
    public static String RANK_LIST_CHARM_WEEK = API_URL + "rank_charmRankWeek.api";

    /**
     * 女王月榜（魅力）月排行榜
     */
    public static String RANK_LIST_CHARM_MONTH = API_URL + "rank_charmRankMonth.api";


    /**
     * 土豪榜单(女神)日排行榜
     */
    public static String RANK_LIST_GODDESS_DAY = API_URL + "rank_incomejcRankDay.api";

    /**
     * 土豪榜单周排行榜
     */
    public static String RANK_LIST_GODDESS_WEEK = API_URL + "rank_incomejcRankWeek.api";

    /**
     * 土豪月榜（女神）月排行榜
     */
    public static String RANK_LIST_GODDESS_MONTH = API_URL + "rank_incomejcRankMonth.api";

    /**
     * 土豪榜单（富翁）日排行榜
     */
    public static String RANK_LIST_RICH_DAY = API_URL + "rank_spendjcRankDay.api";

    /**
     * 土豪榜单（富翁）周排行榜
     */
    public static String RANK_LIST_RICH_WEEK = API_URL + "rank_spendjcRankWeek.api";

    /**
     * 土豪月榜（富翁）月排行榜
     */
    public static String RANK_LIST_RICH_MONTH = API_URL + "rank_spendjcRankMonth.api";

    /**
     * 魅力榜日排行
     */
    public static String MOST_DAY_REQUEST = API_URL + "rank_mostAttractiveDay.api";

    /**
     * 魅力榜周排行
     */
    public static String MOST_WEEK_REQUEST = API_URL + "rank_mostAttractiveWeek.api";

    /**
     * 魅力榜总排行
     */
    public static String MOST_TOTLE_REQUEST = API_URL + "rank_mostAttractiveTotle.api";

    /**
     * 富豪榜
     */
    public static String MOST_RICH_LIST = API_URL + "rank_richList.api";

    /**
     * 女神榜
     */
    public static String REPORT_GODDESSRANK = API_URL + "rank_goddessRank.api";

    /**
     * 查询我邀请好友的数目
     */
    public static String INVITE_FRIEND_NUM = API_URL + "user_queryUserFriendNum.api";
    /**
     * 通讯录页面详细列表（联系人）
     */
    public static String CONTACT_NEW_LIST = API_URL + "group_allListNew.api";
    /**
     * 钱包（查询分队和金币财币显示余额信息）
     */
    public static String WALLET_QUERY_BONUS_MANAGER = API_URL + "account_queryBonusManagePageInfo.api";
    /**
     * （查询我的礼物信息列表）
     */
    public static String WALLET_QUERY_MY_GIFT = API_URL + "account_queryMyGiftPageInfo.api";
    /**
     * 金币商城兑换
     */
    public static String INTEGRATIONMALL = API_URL + "wbjIntegralGood_listByVersion.api";
    /**
     * 金币商城兑换
     */
    public static String New_INTEGRATIONMALL = API_URL + "jpointGood_listByVersion.api";
    /**
     * 我的订单记录信息
     */
    public static String MYORDER = API_URL + "wbjIntegralGoodOrder_list.api";
    /**
     * 兑换J值
     */
    public static String JPOINTGOODORDER_LIST = API_URL + "jpointGoodOrder_list.api";
    /**
     * 我的收货地址记录信息
     */
    public static String MYRECEIVEADDLIST = API_URL + "integralGoods_addressList.api";

    /**
     * 增加更新地址接口
     */
    public static String ADDORUPDATEADDRESS = API_URL + "integralGoods_addOrUpdateAddress.api";

    /**
     * 删除收货地址信息
     */
    public static String DELETERECEIVEADD = API_URL + "integralGoods_removeAdress.api";

    /**
     * 添加兑换记录
     */
    public static String ADDORDER = API_URL + "wbjIntegralGoodOrder_addOrder.api";
    /**
     * 礼品提货
     */
    public static String JPOINTGOODORDER_ADDORDER = API_URL + "jpointGoodOrder_addOrder.api";

    /**
     * 新增绑定支付宝未认证记录接口
     */
    public static String USER_BINDING_ALIPAY = API_URL + "userInfo_saveAlipay.api";
    /**
     * 解除支付宝绑定
     */
    public static String USER_UNBINDING_ALIPAY = API_URL + "userInfo_deleteAlipay.api";

    /**
     * 获取用户隐私设置接口
     */
    public static String USERPRIVACY_GETPRIVACY_URL = API_URL + "userPrivacy_getPrivacy.api";

    /**
     * 修改用户隐私：接口
     */
    public static String USERPRIVACY_SETPRIVACY_URL = API_URL + "userPrivacy_setPrivacy.api";

    /**
     * 说明接口
     */
    public static String INSTRUCTIONS_URL = API_URL + "config_describePage.api";

    /**
     * 11-帐号【被删】状态查询
     */
    public static String FRIEND_QUERY_STATUS = API_URL + "friend_queryStatus.api";

    /**
     * 积分充值
     */
    public static String REPLACE_RECHARGE = API_URL + "goldRechargeOrder_rechargeUserInfo.api?";


    /**
     * 获取登录所得的奖励
     */
    public static String GETLOGINREWARD_URL = API_URL + "everyDayTaskOrder_queryPopup.api";

    /**
     * 20-签到（新的）
     */
    public static String EVERYDAYTASKORDER_SIGN = API_URL + "everyDayTaskOrder_sign.api";

    /**
     * 01-圈子发布
     */
    public static String CIRCLEPUBLISH_URL = API_URL + "friendCircle_publish.api";


    /**
     * 02-获取自已发布的话题列表
     */
    public static String GETOWNTOPICLIST_URL = API_URL + "friendCircle_getOwnTopicList.api";

    /**
     * 03-获取话题详情
     */
    public static String GETTOPICDETAIL_URL = API_URL + "friendCircle_getTopicDetail.api";

    /**
     * 04-获取好友圈子H话题列表
     */
    public static String GETFRIENDTOPICLIST_URL = API_URL + "friendCircle_getFriendTopicList.api";


    /**
     * 00-点赞
     */
    public static String CIRCLEPRAISE_URL = API_URL + "friendCircle_praise.api";

    /**
     * 00-取消点赞
     */
    public static String CIRCLECANCELPRAISE_URL = API_URL + "friendCircle_praiseCancel.api";

    /**
     * 00-评论
     */
    public static String CIRCLECOMMENT_URL = API_URL + "friendCircle_comment.api";

    /**
     * 14 获取自已或他人发布的话题列表（有缓存）
     */
    public static String CIRCLETOPICLISTCACHED = API_URL + "friendCircle_getTopicListCached.api";

    /**
     * 19 获取自己附近的人发布的话题
     */
    public static String CIRCLENEARBYARTICLELIST_URL = API_URL + "friendCircle_getNearTopicList.api";

    /**
     * 32-圈子标签查询
     */
    public static String CIRCLETAG_QUERYTAG_URL = API_URL + "circletag_queryTag.api";

    /**
     * 圈子标签新增
     */
    public static String CIRCLE_TAGS_SAVE = API_URL + "circletag_saveTag.api";

    /**
     * 01-话费的面值列表
     */
    public static String WBJPHONECARD_PHONEVALUELIST = API_URL + "wbjphonecard_phonevaluelist.api";

    /**
     * 03-话费的下单
     */
    public static String WBJPHONECARD_PHONEORDER = API_URL + "wbjphonecard_phoneOrder.api";

    /**
     * 04-话费订单记录列表
     */
    public static String WBJPHONECARD_QUERYORDERLIST = API_URL + "wbjphonecard_queryOrderList.api";

    /**
     * 05-删除详情
     */
    public static String WBJPHONECARD_DELETEORDER = API_URL + "wbjphonecard_deleteOrder.api";

    /**
     * 06-根据查询订单号
     */
    public static String WBJPHONECARD_QUERYORDERBYNO = API_URL + "wbjphonecard_queryOrderByNo.api";

    /**
     * 07-查询手机号是否可用
     */
    public static String WBJPHONECARD_TELQUERYISOK = API_URL + "wbjphonecard_telqueryisok.api";

    /**
     * 身份标签重命名
     */
    public static String CIRCLE_TAGS_UPDATE = API_URL + "circletag_updateTag.api";

    /**
     * 身份标签删除
     */
    public static String CIRCLE_TAGS_DELETE = API_URL + "circletag_deleteTag.api";

    /**
     * 文章删除
     */
    public static String CIRCLE_DELTEARTICLE = API_URL + "friendCircle_publishCancel.api";

    /**
     * 文章删除一条评论
     */
    public static String CIRCLE_DELETECOMMENT = API_URL + "friendCircle_commentCancel.api";

    /**
     * 查看好友的文章
     */
    public static String CIECLE_FRIENDOWNTOPIC = API_URL + "friendCircle_getFriendOwnTopicList.api";

    /**
     * 获取话题列表（无缓存）
     */
    public static String CIRCLE_ARTICLENOCACHED = API_URL + "friendCircle_getTopicListNoCached.api";

    /**
     * 18 获取陌生人发布的话题
     */
    public static String CIRCLE_STRANGEROWNTOPIC = API_URL + "friendCircle_getStrangerOwnTopicList.api";

    /**
     * 11-获取主题列表（这个新接口）
     */
    public static String THEMELIST = API_URL + "userImage_findThemeList.api";

    /**
     * 12-点击某个主题后，保存用户选定的主题
     */
    public static String SAVETHEME = API_URL + "userInfo_saveBackGroudPic.api";



    /**
     * 09-举报圈子动态
     */
    public static String FRIEND_CIRCLE_REPORT = API_URL + "friendCircle_reportFriendCircle.api";

    /**
     * 圈子未读提醒
     */
    public static String FRIEND_CIRCLE_UNREADNOTICE = API_URL + "message_queryUnreadCircleMsgNum.api";

    /**
     * 新增群
     */
    public static String ADD_GROUPCONVERSATION = API_URL + "group_create.api";

    /**
     * 查询群信息
     */
    public static String GROUP_QUERYGROUPINFOBYID = API_URL + "group_queryGroupInfoById.api";
    /**
     * 批量加群
     */
    public static String ADD_GROUPMEMBERS = API_URL + "group_addMembers.api";


    /**
     * 移除群成员
     */
    public static String REMOVE_GROUMEMBERS = API_URL + "group_removeMember.api";

    /**
     * 02 - 添加群到通讯录
     */
    public static String GROUP_ADDTOCONTACTS = API_URL + "group_addToContacts.api";

    /**
     * 从通讯录中移除群
     */
    public static String GROUP_REMOVEFROMCONTACTS = API_URL + "group_removeFromContacts.api";

    /**
     * 06 - 群开启或关闭免打扰
     */
    public static String GROUP_ENABLEMUTE = API_URL + "group_enableMute.api";

    /**
     * 04-设置群在通讯录中的显示名称
     */
    public static String GROUP_DISPLAYNAME = API_URL + "group_displayName.api";

    /**
     * 05-修改群名称
     */
    public static String CHANGE_GROUPNAME = API_URL + "group_updateGroupName.api";

    /**
     * group_inform.api
     */
    public static String GROUP_INFORM = API_URL + "group_inform.api";

    /**
     * group_queryNewGroupSizeList.api
     */
    public static String QUERYGROUPSIZELIST = API_URL + "group_queryNewGroupSizeList.api";

    /**
     * 06-修改群众成员自已的昵称
     */
    public static String UPDATEMYNICKNAME = API_URL + "group_aliasOnGroup.api";

    /**
     * 08-根据群人数从高到低，查询群主题列表,用于发起群聊时的选择
     */
    public static String QUERYGROUPTHEMELIST = API_URL + "group_queryGroupThemeList.api";

    /**
     * 07-退出并删除群聊
     */
    public static String EXITANDDELETEGROUP = API_URL + "group_quitGroup.api";

    /**
     * 群联系人
     */
    public static String QUERYGROUPCONTACTS = API_URL + "group_queryContacts.api";

    /**
     * 01-根据用户charm，价格排序获取表情列表
     */
    public static String QUERYFACESETLIST = API_URL + "gif_queryGifGroupList.api";

    /**
     * 02-根据用户id和表情集id获取详情
     */
    public static String GETFACESETDETAIL = API_URL + "gif_getGifGroupDetail.api";

    /**
     * 05-查询我表情集所有的购买订单
     */
    public static String QUERYFACEBUYORDER = API_URL + "gif_queryGifBuyOrder.api";

    /**
     * 获取单个表情详情
     */
    public static String QUERY_FACE_ITEM_DETAIL = API_URL + "gif_getGifItemDetail.api";

    /**
     * 动态表情声明
     */
    public static String GIF_TOSTATEMENTPAGE = API_URL + "gif_toStatementPage.api";

    /**
     * 21-查询热门或新片list
     */
    public static String QUERYHOTVIDEOLIST = API_URL + "video_queryHotVideoList.api";

    /**
     * 23-选择缓存最新视频列表
     */
    public static String GETVIDEOLISTCACHED = API_URL + "video_getVideoListCached.api";

    /**
     * 85-查询附近短片
     */
    public static String QUERYNEARVIDEOLIST = API_URL + "video_queryNearVideoList.api";

    /**
     * 00-查询关注短视频
     */
    public static String QUERYFOCUSVIDEOLIST = API_URL + "video_queryFocusVideoList.api";

    /**
     * 13-通过视频id获取视频详情
     */
    public static String GETHOTVIDEO = API_URL + "video_getHotVideo.api";


    /**
     * 20-视频的录播
     */
    public static String VIDEOPUBLISH = API_URL + "video_publish.api";

    /**
     * 86-点赞（取消赞）
     */
    public static String VIDEOPRAISE = API_URL + "video_praise.api";

    /**
     * 81-查询观众群list
     */
    public static String QUERYWATCHMENLIST = API_URL + "video_queryWatchMenList.api";

    /**
     * 22-点击量
     */
    public static String VIDEOPLAY = API_URL + "video_play.api";

    /**
     * 24-评论
     */
    public static String VIDEOCOMMENT = API_URL + "video_comment.api";


    /**
     * 25-删除评论
     */
    public static String VIDEOCANCELCOMMENT = API_URL + "video_commentCancel.api";

    /**
     * 26-关注（取消关注）
     */
    public static String VIDEOCHANGEFOCUS = API_URL + "video_changeFocus.api";

    /**
     * 27-删除视频
     */
    public static String DELETEVIDEO = API_URL + "video_deleteVideo.api";

    /**
     * 举报视频
     */
    public static String VIDEOREPORT = API_URL + "video_report.api";

    /**
     * 90-分享视频
     */
    public static String VIDEOSHARE = API_URL + "video_shareVideo.api";

    /**
     * 18-查询我的视频list
     */
    public static String QUERYMYVIDEOLIST = API_URL + "video_queryMyVideoList.api";


    /**
     * 19-批量删除视频
     */
    public static String DELETEVIDEOBATCH = API_URL + "video_deleteVideoBatch.api";

    /**
     * 95-查询他人视频list
     */
    public static String QUERYOTHERSVIDEOLIST = API_URL + "video_queryOthersVideoList.api";

    /**
     * 07-我的钱包
     */
    public static String WALLET_WALLET = API_URL + "wallet_wallet.api";

    /**
     * 提现
     */
    public static String JPETTY_WITHDRAW = API_URL + "jpetty_withdraw.api";

    /**
     * 支付宝绑定
     */
    public static String BINDING_ALIPAY = API_URL + "binding_aliPay.api";

    /**
     * 微信绑定
     */
    public static String BINDING_WXCHAT = API_URL + "binding_wxChat.api";

    /**
     * 优惠券购买——&gt;微信下单
     */
    public static String JCARDWECHAT_ORDER = API_URL + "jcardWeChat_order.api";

    /**
     * 优惠券购买——&gt;支付宝下单
     */
    public static String JCARDALIPAY_ORDER = API_URL + "jcardAliPay_order.api";

    /**
     * 金币商城G币兑换—&gt;支付宝下单
     */
    public static String JCOINALIPAY_ORDER = API_URL + "jcoinAliPay_order.api";

    /**
     * 金币商城G币兑换——&gt;微信下单
     */
    public static String JCOINWECHAT_ORDER = API_URL + "jcoinWeChat_order.api";

    /**
     * G币余额明细
     */
    public static String DETAIL_JBEANDETAILS = API_URL + "detail_jbeanDetails.api";
    /**
     * 金币商城余额明细
     */
    public static String JCOINDETAIL = API_URL + "detail_jcoinDetails.api";

    /**
     * 金币商城优惠券余额明细
     */
    public static String JCARDDETAIL = API_URL + "detail_jcardDetails.api";
    /**
     * 金币商城J值余额明细
     */
    public static String JPETTYDETAIL = API_URL + "detail_jpettyDetails.api";
    /**
     * 金币商城银币余额明细
     */
    public static String JSCOINDETAIL = API_URL + "detail_jscoinDetails.api";


    /**
     * 首页逢渊佳缘录播
     */
    public static String USERHOTVIDEOSHARE = API_URL + "systemTask_videoShareOrder.api";
    /**
     * 礼物列表
     */
    public static String NEWGIFT_LISTBYVERSION = API_URL + "newGift_listByVersion.api";
    /**
     * Belongs with the cooperate_ endpoints (PARTNERS_ISCOOPERATE, PARTNERS_INFO,
     * PARTNERS_ADDAPPLY) even though it is declared among the newGift fields. reSet assigns it in
     * two places with the same expression, next to PARTNERS_ISCOOPERATE and again near the end, so
     * the later assignment fixes its final value.
     */
    public static String COOPERATE_APPLYINFO = API_URL + "cooperate_applyInfo.api";
    /**
     * 列出礼物历史记录
     */
    public static String NEWGIFT_GIFTRECORDLIST = API_URL + "newGift_giftRecordList.api";
    /**
     * 查询金币收益、财币收益 查询
     */
    public static String NEWGIFT_GIFTJCOINCTBLIST = API_URL + "newGift_giftJcoinCtbList.api";
    /**
     * 赠送礼物数量查询
     */
    public static String NEWGIFT_GIFTCOUNTLIST = API_URL + "newGift_giftCountList.api";

    /**
     * J值余额明细
     */
    public static String NEWGIFT_JPOINTDETAILS = API_URL + "detail_jpointDetails.api";
    /**
     * G币兑换提交申请
     */
    public static String JBEANWITHDRAW = API_URL + "jbean_withdraw.api";

    /**
     * G币提取记录列表
     */
    public static String JBEANDRAWRECORD = API_URL + "jbean_drawRecord.api";

    /**
     * 下货币红包
     */
    public static String JCOINPACKAGEORDER = API_URL + "jcoinPackage_order.api";

    /**
     * 抢货币红包
     */
    public static String JCOINPACKAGEROBSTATUS = API_URL + "jcoinPackage_robStatus.api";

    /**
     * 货币红包详情
     */
    public static String JCOINPACKAGE_PACKAGEDETAIL = API_URL + "jcoinPackage_packageDetail.api";

    /**
     * 发出红包记录
     */
    public static String JCOINPACKAGE_SENDRECORDLIST = API_URL + "jcoinPackage_sendRecordList.api";
    /**
     * 收到红包记录
     */
    public static String JCOINPACKAGE_RECEIVERECORDLIST = API_URL + "jcoinPackage_receiveRecordList.api";

    /**
     * Recomputes the endpoint strings from the current Constant.SERVER_URL so the app can switch
     * servers without reloading the class. Order matters only for the bases: API_URL is assigned
     * first and INVIDE_U from it second, because the remaining lines read those fields and would
     * otherwise concatenate the previous host. After that, each line reads only API_URL, INVIDE_U
     * or Constant.SERVER_URL, so those lines can be reordered freely. Running it twice with the
     * same server value produces the same strings. Any field not assigned in here keeps the host
     * it was built with during class initialization.
     */
    public static void reSet() {
        // Reads Constant.SERVER_URL at call time. Lines built from API_URL share this snapshot;
        // only the AlipayKeys and BOSS_ASSISTANT lines read Constant.SERVER_URL again themselves.
        // Example: with server value X, API_URL becomes X + "/cgi/" and GROUP_LIST_URL later
        // becomes X + "/cgi/group_list.api".
        URLConstant.API_URL = Constant.SERVER_URL + "/cgi/";
        // Unlike the declaration, which builds INVIDE_U with its own concatenation, this makes
        // INVIDE_U refer to the same String object as API_URL, so the two bases are equal after
        // reSet. Pointing invitation and QR pages at a different host would require building a
        // separate value here instead of copying API_URL.
        URLConstant.INVIDE_U = URLConstant.API_URL;
        // Depends on INVIDE_U already holding the new base; moving this above the previous line
        // would rebuild GROUP_QR from the old host while API_URL already points at the new one.
        URLConstant.GROUP_QR = URLConstant.INVIDE_U + "group_toAddMemberQR.api";
        // Rebuilt from INVIDE_U like GROUP_QR. Its sibling USER_QRCODE, also built from INVIDE_U,
        // is assigned further down, which is still after INVIDE_U was refreshed. The endpoint
        // prefixes differ: reg_toregisterByIe here, user_toregisterByIe for USER_QRCODE.
        URLConstant.USER_TOREGISTERBYIE = URLConstant.INVIDE_U + "reg_toregisterByIe.api";
        // Writes a field of AlipayKeys, another class, so reSet also moves the payment
        // notification address. It is built from Constant.SERVER_URL directly, not from API_URL,
        // yet for a server value X both routes give X + "/cgi/notifyurl_notifyurl.api".
        // URLConstant's own initializers do not touch this field, so before the first reSet it
        // holds whatever AlipayKeys assigns it.
        AlipayKeys.NOTIFY_URL = Constant.SERVER_URL + "/cgi/notifyurl_notifyurl.api";
        // From here most lines follow one pattern: API_URL plus the same endpoint name as the
        // field's declared initializer. A new endpoint field needs its name written both in its
        // declaration and in this method; otherwise it keeps the class-initialization host after a
        // server switch while its neighbours move.
        URLConstant.USER_REGISTER_URL = URLConstant.API_URL + "reg_registerNew.api";
        URLConstant.USER_DETAILED_URL = URLConstant.API_URL + "reg_detailed.api";
        URLConstant.USER_MODIFYPASSWORD_URL = URLConstant.API_URL + "user_modifyPassword.api";
        URLConstant.USER_NEARBY_URL = URLConstant.API_URL + "user_findNearByList.api";
        // Rebuilt independently of USER_NEARBY_URL and NEW_USER_NEARBY_URL; the three nearby-user
        // fields target three different endpoint names, so each must be kept in step with its own
        // declaration.
        URLConstant.USER_NEARBYFINDBYKEYID = URLConstant.API_URL + "user_findNearListByKeyIdList.api";
        URLConstant.USER_CHECKCODE_URL = URLConstant.API_URL + "reg_checkCode.api";
        URLConstant.FRIEND_DELETE_URL = URLConstant.API_URL + "friend_delete.api";
        // FRIEND_DELETE_URL and this field target different endpoints (friend_delete and
        // friend_deleteNew); both are rebuilt, so either can be called after a server change.
        URLConstant.FRIEND_DELETENEW_URL = URLConstant.API_URL + "friend_deleteNew.api";
        URLConstant.FRIEND_ADDTOCONTACTS_URL = URLConstant.API_URL + "friend_addToContacts.api";
        URLConstant.FRIEND_ADD_URL = URLConstant.API_URL + "friend_add.api";
        URLConstant.FRIEND_NOADD_URL = URLConstant.API_URL + "friend_noadd.api";
        URLConstant.FRIEND_MODIFY_REMARK_URL = URLConstant.API_URL + "friend_modifyRemark.api";
        // Example of the pattern: with server value X this becomes X + "/cgi/friend_list.api",
        // identical to what its declaration produced if X was already the value at class
        // initialization.
        URLConstant.FRIEND_LIST_URL = URLConstant.API_URL + "friend_list.api";
        // The five friendGroup_ endpoints that follow (list, create, modify, delete, move) each
        // read only API_URL, so their order here carries no meaning.
        URLConstant.FRIEND_GROUP_LIST_URL = URLConstant.API_URL + "friendGroup_myList.api";
        URLConstant.FRIEND_GROUP_CREATE_URL = URLConstant.API_URL + "friendGroup_create.api";
        URLConstant.FRIEND_GROUP_MODIFY_URL = URLConstant.API_URL + "friendGroup_modify.api";
        URLConstant.FRIEND_GROUP_DELETE_URL = URLConstant.API_URL + "friendGroup_delete.api";
        URLConstant.FRIEND_GROUP_MOVE_URL = URLConstant.API_URL + "friendGroup_move.api";
        URLConstant.GROUP_DETAILED_URL = URLConstant.API_URL + "group_detailed.api";
        URLConstant.GROUP_LIST_URL = URLConstant.API_URL + "group_list.api";
        URLConstant.GROUP_NAMEUPDATE = URLConstant.API_URL + "group_modify.api";
        URLConstant.GROUPMEMBER_ADD_URL = URLConstant.API_URL + "groupMember_add.api";
        URLConstant.GROUPMEMBER_REMOVE_URL = URLConstant.API_URL + "groupMember_remove.api";
        URLConstant.GROUPMEMBER_GETOUT_URL = URLConstant.API_URL + "groupMember_getout.api";
        // GROUP_CREATE_URL and ADD_GROUPCONVERSATION both resolve to group_create.api; each is
        // rebuilt on its own line, so the pair stays equal only while both lines use the same
        // endpoint name.
        URLConstant.GROUP_CREATE_URL = URLConstant.API_URL + "group_create.api";
        URLConstant.GET_ALL_CONTACT = URLConstant.API_URL + "group_allList.api";
        URLConstant.GROUP_DISBAND_URL = URLConstant.API_URL + "group_disband.api";
        URLConstant.GROUPMEMBER_LIST_URL = URLConstant.API_URL + "groupMember_list.api";
        URLConstant.GROUPMEMBER_INVITE_URL = URLConstant.API_URL + "groupMember_invite.api";
        // Message receipt endpoint; it is rebuilt here, while the two other message_ fields for
        // circle messages are rebuilt further down with the friend-circle block.
        URLConstant.MESSAGE_RECEIVED_URL = URLConstant.API_URL + "message_received.api";
        URLConstant.ARTICLE_PUBLISH_URL = URLConstant.API_URL + "article_publish.api";
        URLConstant.ARTICLE_RELEVANTLIST_URL = URLConstant.API_URL + "article_relevantList.api";
        URLConstant.ARTICLE_MYLIST_URL = URLConstant.API_URL + "article_myList.api";
        URLConstant.ARTICLE_DETAILED_URL = URLConstant.API_URL + "article_detailed.api";
        URLConstant.COMMENT_PUBLISH_URL = URLConstant.API_URL + "comment_publish.api";
        URLConstant.COMMENT_DELETE_URL = URLConstant.API_URL + "comment_delete.api";
        URLConstant.CONFIG_LIST_URL = URLConstant.API_URL + "config_list.api";
        // The recharge order endpoints (query, save, delete, agent status, save agent) share the
        // goldRechargeOrder_ or rechargeGoods_ prefixes; REPLACE_RECHARGE, also
        // goldRechargeOrder_, is rebuilt near the end of the method instead.
        URLConstant.RECHARGE_GOODS_QUERY = URLConstant.API_URL + "rechargeGoods_query.api";
        URLConstant.GOLD_RECHARGE_ORDER_SAVE = URLConstant.API_URL + "goldRechargeOrder_save.api";
        URLConstant.GOLD_RECHARGE_ORDER_DELETE = URLConstant.API_URL + "goldRechargeOrder_delete.api";
        URLConstant.GOLDRECHARGEORDER_AGENTSTATUS = URLConstant.API_URL + "goldRechargeOrder_agentStatus.api";
        URLConstant.GOLDRECHARGEORDER_SAVEAGENT = URLConstant.API_URL + "goldRechargeOrder_saveAgent.api";
        URLConstant.GIFT_CATEGORY_QUERY = URLConstant.API_URL + "gift_queryCategory.api";
        URLConstant.GIFT_ALL_QUERY_NEW = URLConstant.API_URL + "gift_queryNewGift.api";
        URLConstant.GIFT_ALL_QUERY = URLConstant.API_URL + "gift_queryAll.api";
        URLConstant.GIFT_MY_QUERY = URLConstant.API_URL + "gift_queryMyGiftList.api";
        // GIFT_MY_QUERY and GIFT_MY_QUERY2 point to different endpoints, gift_queryMyGiftList and
        // gift_queryMyGiftModelList, so the numeric suffix selects a distinct server call rather
        // than an alias.
        URLConstant.GIFT_MY_QUERY2 = URLConstant.API_URL + "gift_queryMyGiftModelList.api";
        URLConstant.GET_USER_ACCOUNT = URLConstant.API_URL + "user_account.api";
        URLConstant.FORGETPWD_CHANGE_SUBMIT = URLConstant.API_URL + "reg_forgetPassword.api";
        URLConstant.USER_MODIFY_ACCOUNT = URLConstant.API_URL + "user_modifyAccount.api";
        URLConstant.USER_MODIFY_PHONE = URLConstant.API_URL + "user_modifyPhone.api";
        // The exchange endpoints use the gsciexchange_ prefix, while the field names say WEALTH;
        // go by the endpoint string when matching these fields to server calls.
        URLConstant.WEALTH_EXCHANGE = URLConstant.API_URL + "gsciexchange_addGsciExchange.api";
        URLConstant.WEALTH_EXCHANGE_RECORD = URLConstant.API_URL + "gsciexchange_listGsciExchange.api";
        URLConstant.USER_IMAGE_QUERY = URLConstant.API_URL + "userImage_queryUserImage.api";
        URLConstant.USER_IMAGE_ADD = URLConstant.API_URL + "userImage_addUserImage.api";
        URLConstant.USER_IMAGE_DELETE = URLConstant.API_URL + "userImage_deleteUserImage.api";
        URLConstant.USERIMAGE_UPDATEIMAGEORDER = URLConstant.API_URL + "userImage_updateImageOrder.api";
        // The three bank card fields map to bankCard_saveOrUpdate, bankCard_query and
        // bankCard_delete; BANK_CARD_UPDATE therefore covers both adding and updating on the
        // server side of a single call.
        URLConstant.BANK_CARD_UPDATE = URLConstant.API_URL + "bankCard_saveOrUpdate.api";
        URLConstant.BANK_CARD_LIST = URLConstant.API_URL + "bankCard_query.api";
        URLConstant.BANK_CARD_DELETE = URLConstant.API_URL + "bankCard_delete.api";
        URLConstant.ACCOUNTDAYTOTAL = URLConstant.API_URL + "fortune_accountDayTotal.api";
        // USER_ALL_INFO targets userInfo_queryNewUserInfo, and the following userInfo_ fields
        // (charm level, save) share that prefix but are separate endpoints.
        URLConstant.USER_ALL_INFO = URLConstant.API_URL + "userInfo_queryNewUserInfo.api";
        URLConstant.USERINFO_MYCHARMLV = URLConstant.API_URL + "userInfo_myCharmLv.api";
        URLConstant.USER_SAVE_INFO = URLConstant.API_URL + "userInfo_save.api";
        URLConstant.COMMENT_PRAISE = URLConstant.API_URL + "comment_praise.api";
        URLConstant.ADDARTICLEGROUP = URLConstant.API_URL + "article_addArticleGroup.api";
        URLConstant.QUERYARTICLEGROUP = URLConstant.API_URL + "article_queryArticleGroup.api";
        URLConstant.DELETEARTICLEGROUP = URLConstant.API_URL + "article_deleteArticleGroup.api";
        URLConstant.UPDATEARTICLEGROUP = URLConstant.API_URL + "article_modifyArticleGroup.api";
        // The article blacklist pair (article_blackList, article_saveBlackList) is separate from
        // the friend blacklist endpoints assigned a few lines below, which use the friend_ prefix.
        URLConstant.ARTICLE_BLACKLIST = URLConstant.API_URL + "article_blackList.api";
        URLConstant.ARTICLE_ADDBLACKLIST = URLConstant.API_URL + "article_saveBlackList.api";
        URLConstant.USER_INVITE = URLConstant.API_URL + "user_invite.api";
        URLConstant.USER_CONTACTS = URLConstant.API_URL + "user_syncContacts.api";
        URLConstant.FRIEND_ADDBLACKLIST = URLConstant.API_URL + "friend_addBlackList.api";
        URLConstant.FRIEND_REMOVEBLACKLIST = URLConstant.API_URL + "friend_removeBlackList.api";
        URLConstant.FRIEND_QUERYBLACKLIST = URLConstant.API_URL + "friend_queryBlackList.api";
        // The web page fields use the same API_URL base as the data endpoints, so a server switch
        // moves the FAQ and agreement pages together with the API.
        URLConstant.PROBLEMS_PATH = URLConstant.API_URL + "faq_show.api";
        URLConstant.GREEMENT_USER_PATH = URLConstant.API_URL + "agreement_user.api";
        URLConstant.AGREEMENT_PARTNERS_PATH = URLConstant.API_URL + "agreement_partners.api";
        // Same expression as GREEMENT_USER_PATH two lines above, keeping the two agreement fields
        // equal after reSet.
        URLConstant.REGISTER_AGREEMENT = URLConstant.API_URL + "agreement_user.api";
        // Lives under the server root, not under /cgi/, and is built from Constant.SERVER_URL
        // directly: for server value X it becomes X + "/isBoss.php". Building it from API_URL
        // instead would insert the /cgi/ segment and change the address.
        URLConstant.BOSS_ASSISTANT = Constant.SERVER_URL + "/isBoss.php";
        URLConstant.FRIEND_ADDREPORTLIST = URLConstant.API_URL + "friend_addReportList.api";
        // Resolves to the same endpoint as SAVETHEME, userInfo_saveBackGroudPic; both fields are
        // rebuilt separately, and SAVETHEME is assigned later in the method.
        URLConstant.USERINFO_SAVEBACKGROUDPIC = URLConstant.API_URL + "userInfo_saveBackGroudPic.api";
        // The contactDetail_ endpoints come in pairs: a list query and a per-day detail whose
        // endpoint name ends in One, for withdrawals and for gift sales.
        URLConstant.CONTACTDETAIL_QUERY = URLConstant.API_URL + "contactDetail_query.api";
        URLConstant.CONTACTDETAIL_QUERY_GOLDWITHDRAW = URLConstant.API_URL + "contactDetail_queryGoldWithdraw.api";
        URLConstant.CONTACTDETAIL_QUERY_GOLDWITHDRAW_DETAIL = URLConstant.API_URL + "contactDetail_queryGoldWithdrawOne.api";
        URLConstant.CONTACTDETAIL_QUERY_SELL_GIFT = URLConstant.API_URL + "contactDetail_querySellGift.api";
        URLConstant.CONTACTDETAIL_QUERY_SELL_GIFT_DETAIL = URLConstant.API_URL + "contactDetail_querySellGiftOne.api";
        URLConstant.USER_MATCHCONTACTS = URLConstant.API_URL + "user_matchContacts.api";
        URLConstant.GROUP_COMPLAIN = URLConstant.API_URL + "group_complain.api";
        URLConstant.USER_CHECKINVITESTATUS = URLConstant.API_URL + "reg_checkInviteStatus.api";
        URLConstant.ROCKS_ROCKS = URLConstant.API_URL + "rocks_rocks.api";
        // Partner and cooperate fields mix prefixes: PARTNERS_INFO and PARTNERS_ISCOOPERATE call
        // cooperate_ endpoints, while PARTNERS_ISPARTNERS, PARTNERS_AGREEMENT and
        // PARTNERS_DIRECTPARTNERS call partners_ endpoints.
        URLConstant.PARTNERS_ISPARTNERS = URLConstant.API_URL + "partners_isPartners.api";
        URLConstant.PARTNERS_AGREEMENT = URLConstant.API_URL + "partners_agreementPartners.api";
        URLConstant.PARTNERS_INFO = URLConstant.API_URL + "cooperate_cooperateInfo.api";
        URLConstant.PARTNERS_DIRECTPARTNERS = URLConstant.API_URL + "partners_directPartners.api";
        // This field and PARTNERS_ISCOOPERATE, COOPERATE_APPLYINFO and USERHOTVIDEOSHARE on the
        // next lines are assigned again with the same expressions near the end of reSet; the later
        // assignment is the one the field keeps, so an endpoint change must be made there too.
        URLConstant.NEW_USER_NEARBY_URL = URLConstant.API_URL + "user_queryAroundUserList.api";
        URLConstant.PARTNERS_ISCOOPERATE = URLConstant.API_URL + "cooperate_isCooperate.api";
        URLConstant.COOPERATE_APPLYINFO = URLConstant.API_URL + "cooperate_applyInfo.api";
        URLConstant.USERHOTVIDEOSHARE = URLConstant.API_URL + "systemTask_videoShareOrder.api";
        // Built from INVIDE_U, which by this point already equals the new API_URL, so it lands on
        // the new host.
        URLConstant.USER_QRCODE = URLConstant.INVIDE_U + "user_toregisterByIe.api";
        URLConstant.PARTNERS_ADDAPPLY = URLConstant.API_URL + "cooperate_apply.api";
        URLConstant.PARTNERS_QUERYFITUSER = URLConstant.API_URL + "cooperate_canJoinFriends.api";
        URLConstant.PARTNERS_QUERYAPPLY = URLConstant.API_URL + "cooperate_myCreateApply.api";
        // Social binding endpoints come in save and delete pairs under userInfo_: Sina Weibo,
        // Tencent Weibo and WeChat. The Alipay binding pair under userInfo_ is rebuilt further
        // down with the mall fields.
        URLConstant.USERINFO_SAVESINAWEIBO = URLConstant.API_URL + "userInfo_saveSinaweibo.api";
        URLConstant.USERINFO_DELETESINAWEIBO = URLConstant.API_URL + "userInfo_deleteSinaweibo.api";
        URLConstant.USERINFO_SAVETENCENT = URLConstant.API_URL + "userInfo_saveTencent.api";
        URLConstant.USERINFO_DELETETENCENT = URLConstant.API_URL + "userInfo_deleteTencent.api";
        URLConstant.USERINFO_DELETEWX = URLConstant.API_URL + "userInfo_deleteWx.api";
        URLConstant.USERINFO_SAVEWX = URLConstant.API_URL + "userInfo_saveWx.api";
        URLConstant.FRIEND_NEWFRIENDLIST = URLConstant.API_URL + "friend_newFriendlist.api";
        URLConstant.ADVERT_SHOWLIST = URLConstant.API_URL + "advert_showList.api";
        URLConstant.REWARDTASK_SHOWTASKDATA = URLConstant.API_URL + "systemTask_sysTaskData.api";
        URLConstant.GETTING_STARTED_TASK = URLConstant.API_URL + "systemTask_todayThrAnswer.api";
        // Ends in "?", as REPLACE_RECHARGE does, so its value already carries the query separator;
        // the other fields end in ".api" with no separator.
        URLConstant.FINISH_STARTTASK = URLConstant.API_URL + "systemTask_thrAnswerTaskReward.api?";
        // Despite the DAYLITASK names, only the charm gift pair calls dayliTask_ endpoints; the
        // silver and gold pairs below call systemTask_everydayJscoin and systemTask_everydayJcoin,
        // with Reward appended for the claim call.
        URLConstant.DAYLITASK_CHARAGIFTTASKORDER = URLConstant.API_URL + "dayliTask_charaGiftTaskOrder.api";
        URLConstant.DAYLITASK_GIVECHARAGIFTREWARD = URLConstant.API_URL + "dayliTask_giveCharaGiftReward.api";
        URLConstant.DAYLITASK_SILVERGIFTTASKORDER = URLConstant.API_URL + "systemTask_everydayJscoin.api";
        URLConstant.DAYLITASK_GIVESILVERGIFTREWARD = URLConstant.API_URL + "systemTask_everydayJscoinReward.api";
        URLConstant.DAYLITASK_GOLDGIFTTASKORDER = URLConstant.API_URL + "systemTask_everydayJcoin.api";
        URLConstant.DAYLITASK_GIVEGOLDGIFTREWARD = URLConstant.API_URL + "systemTask_everydayJcoinReward.api";
        // The four pay-password fields map to user_changePayPWDStatus, user_setPayPWD,
        // user_modifyPayPWD and user_forgetpayPWD; note the lowercase p in the last endpoint name,
        // which must be kept as written.
        URLConstant.USER_CHANGE_PAYSTATUS = URLConstant.API_URL + "user_changePayPWDStatus.api";
        URLConstant.USER_SET_PAYPWD = URLConstant.API_URL + "user_setPayPWD.api";
        URLConstant.USER_MODIFY_PAYPWD = URLConstant.API_URL + "user_modifyPayPWD.api";
        URLConstant.USER_FORGET_PAYPWD = URLConstant.API_URL + "user_forgetpayPWD.api";
        // The systemTask_ reward fields come in pairs: a status endpoint and a claim endpoint
        // whose name is the same with Reward appended, for example systemTask_bdwx and
        // systemTask_bdwxReward.
        URLConstant.PERFECTDATA_STATUS = URLConstant.API_URL + "systemTask_userPerfect.api";
        URLConstant.PERFECTDATA_REWARD = URLConstant.API_URL + "systemTask_userPerfectReward.api";
        URLConstant.FIRST_RECHARGE = URLConstant.API_URL + "systemTask_firstRecharge.api";
        URLConstant.GET_FIRSTRECHARGE_REWARD = URLConstant.API_URL + "systemTask_firstRechargeReward.api";
        URLConstant.SHARETOWX_FRIEND = URLConstant.API_URL + "systemTask_wxShare.api";
        URLConstant.SHARETOQQ_ZONE = URLConstant.API_URL + "systemTask_qqShare.api";
        URLConstant.SHARETOWB = URLConstant.API_URL + "systemTask_sinaShare.api";
        URLConstant.TASK_SHAREVIDEO = URLConstant.API_URL + "systemTask_videoShare.api";
        URLConstant.TASK_SHAREVIDEO_RECIEVE = URLConstant.API_URL + "systemTask_videoShareReward.api";
        URLConstant.BIND_WB = URLConstant.API_URL + "systemTask_bdsina.api";
        URLConstant.GET_BINDWB_REWARD = URLConstant.API_URL + "systemTask_bdsinaReward.api";
        URLConstant.BIND_WX = URLConstant.API_URL + "systemTask_bdwx.api";
        URLConstant.GET_BINDWX_REWARD = URLConstant.API_URL + "systemTask_bdwxReward.api";
        URLConstant.BIND_QQ = URLConstant.API_URL + "systemTask_bdqq.api";
        URLConstant.GET_BINDQQ_REWARD = URLConstant.API_URL + "systemTask_bdqqReward.api";
        URLConstant.QUERY_MSG_STATUS = URLConstant.API_URL + "message_queryMsgById.api";
        // The ranking fields use three endpoint families: charmRank for the CHARM fields,
        // incomejcRank for the GODDESS fields and spendjcRank for the RICH fields, each with Day,
        // Week and Month variants.
        URLConstant.RANK_LIST_CHARM_DAY = URLConstant.API_URL + "rank_charmRankDay.api";
        URLConstant.RANK_LIST_CHARM_WEEK = URLConstant.API_URL + "rank_charmRankWeek.api";
        URLConstant.RANK_LIST_CHARM_MONTH = URLConstant.API_URL + "rank_charmRankMonth.api";
        URLConstant.RANK_LIST_GODDESS_DAY = URLConstant.API_URL + "rank_incomejcRankDay.api";
        URLConstant.RANK_LIST_GODDESS_WEEK = URLConstant.API_URL + "rank_incomejcRankWeek.api";
        URLConstant.RANK_LIST_GODDESS_MONTH = URLConstant.API_URL + "rank_incomejcRankMonth.api";
        URLConstant.RANK_LIST_RICH_DAY = URLConstant.API_URL + "rank_spendjcRankDay.api";
        URLConstant.RANK_LIST_RICH_WEEK = URLConstant.API_URL + "rank_spendjcRankWeek.api";
        URLConstant.RANK_LIST_RICH_MONTH = URLConstant.API_URL + "rank_spendjcRankMonth.api";
        // A second set of ranking endpoints under rank_mostAttractive (Day, Week, Totle) plus
        // rank_richList and rank_goddessRank; these are separate from the charm, income and spend
        // rankings above.
        URLConstant.MOST_DAY_REQUEST = URLConstant.API_URL + "rank_mostAttractiveDay.api";
        URLConstant.MOST_WEEK_REQUEST = URLConstant.API_URL + "rank_mostAttractiveWeek.api";
        URLConstant.MOST_TOTLE_REQUEST = URLConstant.API_URL + "rank_mostAttractiveTotle.api";
        URLConstant.MOST_RICH_LIST = URLConstant.API_URL + "rank_richList.api";
        URLConstant.REPORT_GODDESSRANK = URLConstant.API_URL + "rank_goddessRank.api";
        URLConstant.INVITE_FRIEND_NUM = URLConstant.API_URL + "user_queryUserFriendNum.api";
        URLConstant.CONTACT_NEW_LIST = URLConstant.API_URL + "group_allListNew.api";
        URLConstant.WALLET_QUERY_BONUS_MANAGER = URLConstant.API_URL + "account_queryBonusManagePageInfo.api";
        URLConstant.WALLET_QUERY_MY_GIFT = URLConstant.API_URL + "account_queryMyGiftPageInfo.api";
        // Shipping address endpoints use the integralGoods_ prefix, while the mall order endpoints
        // below use wbjIntegralGood or jpointGood; INTEGRATIONMALL and New_INTEGRATIONMALL point
        // to different list endpoints.
        URLConstant.ADDORUPDATEADDRESS = URLConstant.API_URL + "integralGoods_addOrUpdateAddress.api";
        URLConstant.MYRECEIVEADDLIST = URLConstant.API_URL + "integralGoods_addressList.api";
        URLConstant.DELETERECEIVEADD = URLConstant.API_URL + "integralGoods_removeAdress.api";
        URLConstant.ADDORDER = URLConstant.API_URL + "wbjIntegralGoodOrder_addOrder.api";
        URLConstant.JPOINTGOODORDER_ADDORDER = URLConstant.API_URL + "jpointGoodOrder_addOrder.api";
        URLConstant.INTEGRATIONMALL = URLConstant.API_URL + "wbjIntegralGood_listByVersion.api";
        URLConstant.New_INTEGRATIONMALL = URLConstant.API_URL + "jpointGood_listByVersion.api";
        URLConstant.MYORDER = URLConstant.API_URL + "wbjIntegralGoodOrder_list.api";
        URLConstant.JPOINTGOODORDER_LIST = URLConstant.API_URL + "jpointGoodOrder_list.api";
        // These two userInfo_ Alipay fields differ from BINDING_ALIPAY, which is rebuilt later
        // from binding_aliPay.api; they are separate endpoints despite the similar names.
        URLConstant.USER_BINDING_ALIPAY = URLConstant.API_URL + "userInfo_saveAlipay.api";
        URLConstant.USER_UNBINDING_ALIPAY = URLConstant.API_URL + "userInfo_deleteAlipay.api";
        URLConstant.USERPRIVACY_GETPRIVACY_URL = URLConstant.API_URL + "userPrivacy_getPrivacy.api";
        // 设置
        URLConstant.USERPRIVACY_SETPRIVACY_URL = URLConstant.API_URL + "userPrivacy_setPrivacy.api";
        // 说明
        URLConstant.INSTRUCTIONS_URL = URLConstant.API_URL + "config_describePage.api";
        // Encounter list endpoint; it is rebuilt among the privacy lines rather than next to the
        // nearby-user fields, which has no effect because each line reads only API_URL.
        URLConstant.ENCOUNTER_URL = URLConstant.API_URL + "coincidence_list.api"; //邂逅

        // Login reward popup and daily sign-in both use the everyDayTaskOrder_ prefix, unlike the
        // dayliTask_ and systemTask_ task endpoints above.
        URLConstant.GETLOGINREWARD_URL = URLConstant.API_URL + "everyDayTaskOrder_queryPopup.api";
        URLConstant.EVERYDAYTASKORDER_SIGN = URLConstant.API_URL + "everyDayTaskOrder_sign.api";

        // Friend-circle endpoints all use the friendCircle_ prefix; the praise and comment actions
        // here have matching cancel endpoints (praiseCancel, commentCancel, publishCancel) rebuilt
        // further down.
        URLConstant.CIRCLEPUBLISH_URL = URLConstant.API_URL + "friendCircle_publish.api";
        URLConstant.GETOWNTOPICLIST_URL = URLConstant.API_URL + "friendCircle_getOwnTopicList.api";
        URLConstant.GETTOPICDETAIL_URL = URLConstant.API_URL + "friendCircle_getTopicDetail.api";
        URLConstant.GETFRIENDTOPICLIST_URL = URLConstant.API_URL + "friendCircle_getFriendTopicList.api";
        URLConstant.CIRCLEPRAISE_URL = URLConstant.API_URL + "friendCircle_praise.api";
        URLConstant.CIRCLECANCELPRAISE_URL = URLConstant.API_URL + "friendCircle_praiseCancel.api";
        URLConstant.CIRCLECOMMENT_URL = URLConstant.API_URL + "friendCircle_comment.api";
        URLConstant.CIRCLETOPICLISTCACHED = URLConstant.API_URL + "friendCircle_getTopicListCached.api";
        URLConstant.CIRCLENEARBYARTICLELIST_URL = URLConstant.API_URL + "friendCircle_getNearTopicList.api";

        // Tag endpoints use circletag_; save is here and update and delete follow a few lines
        // later, all reading only API_URL.
        URLConstant.CIRCLETAG_QUERYTAG_URL = URLConstant.API_URL + "circletag_queryTag.api";
        URLConstant.CIRCLE_TAGS_SAVE = URLConstant.API_URL + "circletag_saveTag.api";

        // The phone top-up endpoints share the wbjphonecard_ prefix with mixed capitalization
        // (phonevaluelist, phoneOrder, telqueryisok), which must be kept exactly as written.
        URLConstant.WBJPHONECARD_PHONEVALUELIST = URLConstant.API_URL + "wbjphonecard_phonevaluelist.api";
        URLConstant.WBJPHONECARD_PHONEORDER = URLConstant.API_URL + "wbjphonecard_phoneOrder.api";
        URLConstant.WBJPHONECARD_QUERYORDERLIST = URLConstant.API_URL + "wbjphonecard_queryOrderList.api";
        URLConstant.WBJPHONECARD_DELETEORDER = URLConstant.API_URL + "wbjphonecard_deleteOrder.api";
        URLConstant.WBJPHONECARD_QUERYORDERBYNO = URLConstant.API_URL + "wbjphonecard_queryOrderByNo.api";
        URLConstant.WBJPHONECARD_TELQUERYISOK = URLConstant.API_URL + "wbjphonecard_telqueryisok.api";

        // Same endpoint as FRIEND_CIRCLE_UNREADNOTICE, message_queryUnreadCircleMsgNum; both are
        // rebuilt so they stay equal after a server switch.
        URLConstant.MESSAGE_QUERYUNREADCIRCLEMSGNUM = URLConstant.API_URL + "message_queryUnreadCircleMsgNum.api";
        URLConstant.MESSAGE_QUERYCIRCLEMSG = URLConstant.API_URL + "message_queryCircleMsg.api";
        URLConstant.CIRCLE_TAGS_UPDATE = URLConstant.API_URL + "circletag_updateTag.api";
        URLConstant.CIRCLE_TAGS_DELETE = URLConstant.API_URL + "circletag_deleteTag.api";
        URLConstant.CIRCLE_DELTEARTICLE = URLConstant.API_URL + "friendCircle_publishCancel.api";
        URLConstant.CIRCLE_DELETECOMMENT = URLConstant.API_URL + "friendCircle_commentCancel.api";
        URLConstant.CIECLE_FRIENDOWNTOPIC = URLConstant.API_URL + "friendCircle_getFriendOwnTopicList.api";
        // CIRCLE_ARTICLENOCACHED targets the uncached topic list, while CIRCLETOPICLISTCACHED,
        // rebuilt above, targets the cached one.
        URLConstant.CIRCLE_ARTICLENOCACHED = URLConstant.API_URL + "friendCircle_getTopicListNoCached.api";
        URLConstant.CIRCLE_STRANGEROWNTOPIC = URLConstant.API_URL + "friendCircle_getStrangerOwnTopicList.api";
        URLConstant.CIRCLE_STRANGEROWNTOPIC = URLConstant.API_URL + "friendCircle_getStrangerOwnTopicList.api";
        // THEMELIST reads through userImage_findThemeList, while SAVETHEME writes through
        // userInfo_saveBackGroudPic, the same endpoint as USERINFO_SAVEBACKGROUDPIC.
        URLConstant.THEMELIST = URLConstant.API_URL + "userImage_findThemeList.api";
        URLConstant.SAVETHEME = URLConstant.API_URL + "userInfo_saveBackGroudPic.api";
        URLConstant.FRIEND_CIRCLE_UNREADNOTICE = URLConstant.API_URL + "message_queryUnreadCircleMsgNum.api";
        URLConstant.SAVETHEME = URLConstant.API_URL + "userInfo_saveBackGroudPic.api";
        URLConstant.ADD_GROUPCONVERSATION = URLConstant.API_URL + "group_create.api";
        URLConstant.ADD_GROUPMEMBERS = URLConstant.API_URL + "group_addMembers.api";
        URLConstant.GROUP_QUERYGROUPINFOBYID = URLConstant.API_URL + "group_queryGroupInfoById.api";
        // REMOVE_GROUMEMBERS calls group_removeMember, a different endpoint from
        // GROUPMEMBER_REMOVE_URL, which calls groupMember_remove; likewise ADD_GROUPMEMBERS calls
        // group_addMembers rather than groupMember_add.
        URLConstant.REMOVE_GROUMEMBERS = URLConstant.API_URL + "group_removeMember.api";
        URLConstant.GROUP_ADDTOCONTACTS = URLConstant.API_URL + "group_addToContacts.api";
        URLConstant.GROUP_REMOVEFROMCONTACTS = URLConstant.API_URL + "group_removeFromContacts.api";
        URLConstant.GROUP_ENABLEMUTE = URLConstant.API_URL + "group_enableMute.api";
        URLConstant.GROUP_DISPLAYNAME = URLConstant.API_URL + "group_displayName.api";
        // CHANGE_GROUPNAME calls group_updateGroupName, whereas GROUP_NAMEUPDATE calls
        // group_modify; both are rebuilt here independently.
        URLConstant.CHANGE_GROUPNAME = URLConstant.API_URL + "group_updateGroupName.api";
        URLConstant.GROUP_INFORM = URLConstant.API_URL + "group_inform.api";
        URLConstant.QUERYGROUPSIZELIST = URLConstant.API_URL + "group_queryNewGroupSizeList.api";
        URLConstant.UPDATEMYNICKNAME = URLConstant.API_URL + "group_aliasOnGroup.api";
        URLConstant.QUERYGROUPTHEMELIST = URLConstant.API_URL + "group_queryGroupThemeList.api";
        URLConstant.EXITANDDELETEGROUP = URLConstant.API_URL + "group_quitGroup.api";
        URLConstant.QUERYGROUPCONTACTS = URLConstant.API_URL + "group_queryContacts.api";
        // Built from INVIDE_U like GROUP_QR; at this point INVIDE_U already holds the new base, so
        // placing it after the group block is safe.
        URLConstant.ADDMEMBERQR = URLConstant.INVIDE_U + "group_addMemberQR.api";

        // Sticker endpoints use the gif_ prefix: group list, group detail, buy orders, single item
        // detail and the statement page.
        URLConstant.QUERYFACESETLIST = URLConstant.API_URL + "gif_queryGifGroupList.api";
        URLConstant.GETFACESETDETAIL = URLConstant.API_URL + "gif_getGifGroupDetail.api";
        URLConstant.QUERYFACEBUYORDER = URLConstant.API_URL + "gif_queryGifBuyOrder.api";
        URLConstant.QUERY_FACE_ITEM_DETAIL = URLConstant.API_URL + "gif_getGifItemDetail.api";
        URLConstant.GIF_TOSTATEMENTPAGE = URLConstant.API_URL + "gif_toStatementPage.api";


        // Video endpoints share the video_ prefix; each field reads only API_URL, so the order
        // within this block is free.
        URLConstant.QUERYHOTVIDEOLIST = URLConstant.API_URL + "video_queryHotVideoList.api";
        URLConstant.GETVIDEOLISTCACHED = URLConstant.API_URL + "video_getVideoListCached.api";
        URLConstant.QUERYNEARVIDEOLIST = URLConstant.API_URL + "video_queryNearVideoList.api";
        URLConstant.QUERYFOCUSVIDEOLIST = URLConstant.API_URL + "video_queryFocusVideoList.api";
        URLConstant.GETHOTVIDEO = URLConstant.API_URL + "video_getHotVideo.api";
        URLConstant.VIDEOPUBLISH = URLConstant.API_URL + "video_publish.api";
        URLConstant.VIDEOPRAISE = URLConstant.API_URL + "video_praise.api";
        URLConstant.QUERYWATCHMENLIST = URLConstant.API_URL + "video_queryWatchMenList.api";
        URLConstant.VIDEOPLAY = URLConstant.API_URL + "video_play.api";
        URLConstant.VIDEOCOMMENT = URLConstant.API_URL + "video_comment.api";
        URLConstant.VIDEOCANCELCOMMENT = URLConstant.API_URL + "video_commentCancel.api";
        URLConstant.VIDEOCHANGEFOCUS = URLConstant.API_URL + "video_changeFocus.api";
        URLConstant.DELETEVIDEO = URLConstant.API_URL + "video_deleteVideo.api";
        URLConstant.VIDEOREPORT = URLConstant.API_URL + "video_report.api";
        URLConstant.VIDEOSHARE = URLConstant.API_URL + "video_shareVideo.api";
        URLConstant.QUERYMYVIDEOLIST = URLConstant.API_URL + "video_queryMyVideoList.api";
        URLConstant.DELETEVIDEOBATCH = URLConstant.API_URL + "video_deleteVideoBatch.api";
        URLConstant.QUERYOTHERSVIDEOLIST = URLConstant.API_URL + "video_queryOthersVideoList.api";
        // Wallet, withdrawal, binding and order endpoints; BINDING_ALIPAY and BINDING_WXCHAT here
        // are binding_ endpoints, separate from the userInfo_ binding fields above.
        URLConstant.WALLET_WALLET = URLConstant.API_URL + "wallet_wallet.api";
        URLConstant.JPETTY_WITHDRAW = URLConstant.API_URL + "jpetty_withdraw.api";
        URLConstant.BINDING_ALIPAY = URLConstant.API_URL + "binding_aliPay.api";
        URLConstant.BINDING_WXCHAT = URLConstant.API_URL + "binding_wxChat.api";
        URLConstant.JCARDWECHAT_ORDER = URLConstant.API_URL + "jcardWeChat_order.api";
        URLConstant.JCARDALIPAY_ORDER = URLConstant.API_URL + "jcardAliPay_order.api";
        URLConstant.JCOINALIPAY_ORDER = URLConstant.API_URL + "jcoinAliPay_order.api";
        URLConstant.JCOINWECHAT_ORDER = URLConstant.API_URL + "jcoinWeChat_order.api";

        // Balance detail endpoints share the detail_ prefix, including NEWGIFT_JPOINTDETAILS,
        // which the field name places among newGift but which calls detail_jpointDetails.
        URLConstant.DETAIL_JBEANDETAILS = URLConstant.API_URL + "detail_jbeanDetails.api";
        URLConstant.JCOINDETAIL = URLConstant.API_URL + "detail_jcoinDetails.api";
        URLConstant.JCARDDETAIL = URLConstant.API_URL + "detail_jcardDetails.api";
        URLConstant.JPETTYDETAIL = URLConstant.API_URL + "detail_jpettyDetails.api";
        URLConstant.JSCOINDETAIL = URLConstant.API_URL + "detail_jscoinDetails.api";
        URLConstant.NEWGIFT_JPOINTDETAILS = URLConstant.API_URL + "detail_jpointDetails.api";
        URLConstant.NEWGIFT_LISTBYVERSION = URLConstant.API_URL + "newGift_listByVersion.api";

        // The jbean_ pair covers withdrawal and its record list; the jcoinPackage_ fields that
        // follow cover ordering, grabbing, detail and the sent and received record lists.
        URLConstant.JBEANWITHDRAW =   URLConstant.API_URL + "jbean_withdraw.api";
        URLConstant.JBEANDRAWRECORD = URLConstant.API_URL + "jbean_drawRecord.api";
        URLConstant.JCOINPACKAGEORDER = URLConstant.API_URL + "jcoinPackage_order.api";
        URLConstant.JCOINPACKAGEROBSTATUS = URLConstant.API_URL + "jcoinPackage_robStatus.api";
        URLConstant.JCOINPACKAGE_PACKAGEDETAIL = URLConstant.API_URL + "jcoinPackage_packageDetail.api";
        URLConstant.JCOINPACKAGE_SENDRECORDLIST = URLConstant.API_URL + "jcoinPackage_sendRecordList.api";
        URLConstant.JCOINPACKAGE_RECEIVERECORDLIST = URLConstant.API_URL + "jcoinPackage_receiveRecordList.api";
        // Repeats an assignment made earlier in this method with the same expression; because it
        // runs later, this line decides the value the field ends with.
        URLConstant.NEW_USER_NEARBY_URL = URLConstant.API_URL + "user_queryAroundUserList.api";
        URLConstant.PARTNERS_ISCOOPERATE = URLConstant.API_URL + "cooperate_isCooperate.api";
        URLConstant.FRIEND_QUERY_STATUS = URLConstant.API_URL + "friend_queryStatus.api";
        // Ends in "?" like FINISH_STARTTASK, so its value includes the query separator after
        // goldRechargeOrder_rechargeUserInfo.api.
        URLConstant.REPLACE_RECHARGE = URLConstant.API_URL + "goldRechargeOrder_rechargeUserInfo.api?";
        URLConstant.FRIEND_CIRCLE_REPORT = URLConstant.API_URL + "friendCircle_reportFriendCircle.api";
        URLConstant.USERHOTVIDEOSHARE = URLConstant.API_URL + "systemTask_videoShareOrder.api";
        URLConstant.COOPERATE_APPLYINFO = URLConstant.API_URL + "cooperate_applyInfo.api";
        // The newGift_ record, earnings and count endpoints are rebuilt last; they read only
        // API_URL, so their place at the end carries no ordering requirement.
        URLConstant.NEWGIFT_GIFTRECORDLIST = URLConstant.API_URL + "newGift_giftRecordList.api";
        URLConstant.NEWGIFT_GIFTJCOINCTBLIST = URLConstant.API_URL + "newGift_giftJcoinCtbList.api";
        URLConstant.NEWGIFT_GIFTCOUNTLIST = URLConstant.API_URL + "newGift_giftCountList.api";
    }
}

/*
 * Application object that sets up process-wide services at start-up, holds static state shared by
 * the app's screens, and drives the first connection to the CIM message server. onCreate prepares
 * files, image loading, emoticons, map and WeChat SDKs and the broadcast receivers, then, if a
 * login is remembered, asks the server for its address on a background thread. The reply arrives
 * in onSuccess or onFailed, which try DEFAULT_PATH first, fall back to DEFAULT_PATH2, and end by
 * opening the CIM connection. Once connected, doLogin sends the client-auth message built from the
 * cached or stored user and the timestamp saved from that reply.
 */
package com.galdeza.ichat.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.MD5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.MessageMaxTimeBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.event.NullPwdEvent;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.broadcasts.IBroadcastReceiverCallBackImple;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.DebugLog;
import com.galdeza.ichat.commen.utils.PreferencesUtils;
import com.galdeza.ichat.component.ChatVideoView;
import com.galdeza.ichat.db.ArticleDBManager;
import com.galdeza.ichat.db.BankCardDBManager;
import com.galdeza.ichat.db.CircleFriendDBManager;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.FriendGroupDBManager;
import com.galdeza.ichat.db.GoodsDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.db.MessageCircleDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.MessageMaxTimeDBManager;
import com.galdeza.ichat.db.MessageTempDBManager;
import com.galdeza.ichat.db.NearbyUserDBManager;
import com.galdeza.ichat.db.NeedUpdateGroupDBManager;
import com.galdeza.ichat.db.NoticeDBManager;
import com.galdeza.ichat.db.OrderDBManager;
import com.galdeza.ichat.db.ReceiveAddDBManager;
import com.galdeza.ichat.db.StrangerDBManager;
import com.galdeza.ichat.db.StrangerMessageDBManager;
import com.galdeza.ichat.db.TempMessageDBManager;
import com.galdeza.ichat.db.UserConfigDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.db.UserImageDBManager;
import com.galdeza.ichat.network.DownMygroup;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.network.OSSAndroidDemo;
import com.galdeza.ichat.receiver.CustomCIMMessageReceiver;
import com.galdeza.ichat.ui.more.animemoji.FaceGroupDBManager;
import com.galdeza.ichat.ui.more.animemoji.LocalFaceDBManager;
import com.galdeza.ichat.ui.trendcenter.circlefriend.ArticleIdDBManager;
import com.galdeza.ichat.ui.trendcenter.circlefriend.CircleNoticeDBManager;
import com.galdeza.ichat.ui.video.MyVideoIdsDBManager;
import com.galdeza.ichat.ui.video.MyVideoInfoDBManager;
import com.galdeza.ichat.ui.video.VideoFocusIdsDBManager;
import com.galdeza.ichat.ui.video.VideoHotIdsDBManager;
import com.galdeza.ichat.ui.video.VideoIdsDBManager;
import com.galdeza.ichat.ui.video.VideoInfoDBManager;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用程序入口
 *
 */
public class GaldezaApplication extends Application implements HttpAPIResponser {
	/**
	 * Set in onCreate and returned by getInstance; it stays null until onCreate has run.
	 */
	private static GaldezaApplication _context;

	public static IWXAPI api;
	/**
	 * Reset to null on each start, filled from the address reply's "timestamp" key, and sent with
	 * every login request.
	 */
	public static String timestamp = null;

	public static HashMap<String, Boolean> MGROUPS=new HashMap<String, Boolean>();

	public HttpAPIRequester apiRequester;
	/**
	 * Returned as the request parameters for the address requests; it starts empty and nothing
	 * here adds to it.
	 */
	HashMap<String,Object> apiParams=new HashMap<String, Object>();
	private User currentUser;
	CustomCIMMessageReceiver mReceiver;

	public static boolean mIsWealthChange = false;
	public static long mAdverTime = 0;

	//上次登录的时间，用来防止登录太快 ，发送了多次cim的登录
	public static long mLoginTime = 0;

	public static boolean mGroupReadend = true;

	/**
	 * 缓存hashmap
	 */
	public static HashMap<String,Object> cacheMap = new HashMap<String, Object>();
	/**
	 * Boolean counterpart of cacheMap, keyed the same way.
	 */
	public static HashMap<String, Boolean> cacheBooleanMap=new HashMap<String, Boolean>();
	/**
	 * 表情列表
	 */
	public static List<String> emoticonList = new ArrayList<String>();
	/**
	 * Maps each emoticon key to its drawable resource id; filled once by initEmotions.
	 */
	public static Map<String, Integer> emoticonsIdMap = new HashMap<String, Integer>();
	public static List<String> emoticonKeyList = new ArrayList<String>();

	/**
	 * 用于存储已经打开的activity
	 */
	public static List<WeakReference<Activity>> aliveActivitys = new ArrayList<WeakReference<Activity>>();

	/**
	 * 用于存储已经打开的聊天界面
	 */
	public static List<WeakReference<Activity>> mChatliveActivitys = new ArrayList<WeakReference<Activity>>();
	public static boolean isLogin = false;

	public static boolean isKickOff = false;
	/**
	 * Key names for cacheMap and cacheBooleanMap; some values end with a space, so lookups must
	 * use these constants rather than retyped strings.
	 */
	public static class CacheMapKeys{
		public static String ISADDGROUP="isaddgroup";
		public static String ISADDGROUPMEMBER = "isaddgroupmember";
		public static String GROUPS = "groups";
		public static String GROUPCHAT = "groupchat";
		public static String ISBANKCARDCHANGE = "isbankcardchange";
		public static String ISARTICLEGROUPCHANGE = "ISArticlegroupchange";
		public static String ISARTICLEPUSH = "isarticlepush";
		public static String USER_FIRST_LOGIN = "USER_first_Login";
		public static String FRIENDBLACKLIST_CHANGE = "FriendBlackList_Change";
		public static String ISCLEARMESSAGEDATA = "ISClearMessageData";
		public static String ParterList = "ParterList";
		public static String IMGTEMP_PATH = "imgtemp_path";
		public static String WX_NICKNAME = "WX_nickname";
		public static String WX_OPPENID = "WX_oppenid";
		public static String IMGTEMP_PATH_2 = "imgtemp_path_2";
		public static String FRIEND_CHAT_ID = "FRIEND_CHAT_ID";
		public static String GROUP_CHAT_ID = "GROUP_CHAT_ID ";
		public static String WALLET_WX = "wallet_wx";
		public static String WALLET_WXOPENID = "wallet_wxopenid";
		public static String WALLET_ALIPAY = "wallet_alipay ";
		public static String WALLET_ALIPAY_NAME = "wallet_alipay_name ";

	}

	public WeakReference<ChatVideoView> videosReferences;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Version codes up to 88 run FileUtil.distrory once each, guarded by a preference flag
		// named with the version, so version 80 stores "isdistrory_80" and skips the call on later
		// starts.
		mAdverTime = 0;
		int ver = AppTools.getVersionCode(this);
		if (ver <= 88) {
			boolean VER_DO = PreferencesUtils.getBooleanFromSPMap(this, "isdistrory_" + ver);
			if (!VER_DO) {
				PreferencesUtils.putBooleanToSPMap(this, "isdistrory_" + ver, true);
				FileUtil.distrory();
			}
		}
		timestamp = null;
		FileUtil.initSDDir();//文件目录的全局初始化
		// Must be set before initImageLoader and registerAppBroadcastReceiver, which both read the
		// instance through _context or getInstance().
		_context = this;

		OSSAndroidDemo ossdemo=new OSSAndroidDemo();
		ossdemo.main(this.getApplicationContext());

		initImageLoader();
		initEmotions();
		
		SDKInitializer.initialize(this.getApplicationContext());
		
		FileUtil.copyDB("area.db", "area.db");

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		mReceiver = new CustomCIMMessageReceiver();
		/**开始注册各种BroadCastReceiver */
		IntentFilter filter = new IntentFilter();
		// Highest priority so this receiver is placed first among ordered receivers for these
		// actions.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("com.galdeza.cim.MSGBODY_RECEIVED");
		filter.addAction("com.galdeza.cim.SENT_FAILED");
		filter.addAction("com.galdeza.cim.SENT_SUCCESS");
		filter.addAction("com.galdeza.cim.CONNECTION_CLOSED");
		filter.addAction("com.galdeza.cim.CONNECTION_FAILED");
		filter.addAction("com.galdeza.cim.CONNECTION_SUCCESS");
		filter.addAction("com.galdeza.cim.UNCAUGHT_EXCEPTION");
		filter.addAction("com.galdeza.cim.CONTACT_CHANGED");
		filter.addAction("com.galdeza.ichat.call.cpu.wakeup");
		registerReceiver(mReceiver, filter);

		apiRequester = HttpAPIRequester.getInstance();
		currentUser = UserDBManager.getManager().getCurrentUser();
		// This local flag comes from the "UserLogin" preference and shadows the static isLogin,
		// which is left unchanged here.
		boolean isLogin=PreferencesUtils.getBooleanFromSPMap(GaldezaApplication.this, "UserLogin");
		if (isLogin) {
			getDefaultPath();
		}
		// Drops any receiver held under the update-group action before adding the new one, so one
		// listener handles it.
		unregisterAppBroadcastReceiver();
		registerAppBroadcastReceiver();

	}

	/**注册APP广播**/
	private void registerAppBroadcastReceiver() {
		//注册更新群组信息
		BroadcastReceiverUtils.registerMessageReceiver(GaldezaApplication.getInstance(), "com.galdeza.ichat.toUpdateGroup", new IBroadcastReceiverCallBackImple(){
			@Override
			public void onToUpdateGroup(Bundle mBundle) {
				super.onToUpdateGroup(mBundle);
				// On each update-group broadcast the group list is downloaded again through
				// DownMygroup.
				DownMygroup.getInstance_2().start2Download();
			}
		});
	}

	/**解注APP广播**/
	private void unregisterAppBroadcastReceiver() {
		BroadcastReceiverUtils.unRegisterMessageReceiver(GaldezaApplication.getInstance(), "com.galdeza.ichat.toUpdateGroup");
	}

	public void initImageLoader() {
		// The builder is given some options twice; for each repeated setter the last call is the
		// one kept, so tasks are processed LIFO with a pool of three threads and discs cached
		// under Constant.CACHE_DIR with MD5 file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheExtraOptions(480, 800)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(new File(Constant.CACHE_DIR), null, new MD5FileNameGenerator()))
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(_context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.threadPoolSize(3)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Finishes every activity whose reference is still live and skips cleared ones; the entries
	 * themselves stay in the list.
	 */
	public static void finishAllActivity() {
		for (int i = 0; i < aliveActivitys.size(); i++) {
			if (aliveActivitys.get(i).get() != null) {
				aliveActivitys.get(i).get().finish();
			}
		}
	}

	public static Activity getTopActivity() {
		// Reads the last entry added, so callers get null when that activity has been collected
		// and an IndexOutOfBoundsException when the list is empty.
		return aliveActivitys.get(aliveActivitys.size() - 1).get();
	}

	private void initEmotions() {
		// Both arrays are matched by index: the emoticon at position i is stored under the key at
		// position i, so emoticos needs at least as many entries as emoticoKeys.
		emoticonList.addAll(Arrays.asList(getResources().getStringArray(R.array.emoticos)));
		emoticonKeyList.addAll(Arrays.asList(getResources().getStringArray(R.array.emoticoKeys)));
		for (int i = 0; i < emoticonKeyList.size(); i++) {
			// Android's getIdentifier returns 0 when no drawable has that name, and 0 is then
			// stored for the key.
			int emoticonsId = getResources().getIdentifier(emoticonList.get(i), "drawable", getPackageName());
			emoticonsIdMap.put(emoticonKeyList.get(i), emoticonsId);
		}
	}

	/**
	 * Counts login messages sent, used only in the debug log.
	 */
	int i=0;
	
	/**
	 * Synchronized so concurrent callers cannot both pass the time check against mLoginTime before
	 * it is updated.
	 */
	public synchronized void doLogin(String from) {
		long nowtime = System.currentTimeMillis();

		User user = getCurrentUser();

		// A user without a password gets it from the "user_pwd" preference and saved to the
		// database; if that is empty too, a NullPwdEvent is posted, auth is cleared and no login
		// is sent.
		if (user != null && StringUtils.isEmpty(user.getPassword())) {
			String pwd = PreferencesUtils.getValueFromSPMap(_context, "user_pwd");
			if (!StringUtils.isEmpty(pwd)) {
				user.setPassword(pwd);
				UserDBManager.getManager().modifyPassword(user);
			} else {
				NullPwdEvent event = new NullPwdEvent();
				event.setPwdNull(true);
				EventBus.getDefault().post(event);
				CIMConnectorManager.setUserAuth(false);
				return;
			}
		}

		// Throttle: with mLoginTime at 5000, a call at 5800 does nothing, while one at 6001
		// proceeds and records 6001 even if the socket turns out not to be connected.
		if(nowtime - mLoginTime  > 1000){
			mLoginTime = nowtime;
			// Sends only when a user exists, the session is not yet authenticated and the CIM
			// socket is connected; otherwise it just prints why.
			if (user != null && CIMConnectorManager.isUserAuth() == false) {
				if (CIMConnectorManager.getManager(this).isConnected()) {
					i++;
					DebugLog.error("========================>登录次数: " + i+"  "+from);
					MsgBody loginR = new MsgBody();
					loginR.setKey(CIMConstant.RequestKey.CLIENT_AUTH);
					loginR.put("account", user.account);
					// A stored password longer than 16 characters is sent as it is; shorter ones
					// are hashed with MD5Util first, so an 8-character password goes out hashed.
					if (user.getPassword().length() > 16) {
						loginR.put("password", user.getPassword());
					} else {
						loginR.put("password", MD5Util.getMD5(user.getPassword()));
					}
					loginR.put("channel", "android");
					loginR.put("device", Build.MODEL);
					loginR.put("timestamp", timestamp);
					loginR.put("deviceId", AppTools.getIMEI(this));
					loginR.put("ver", "6");
					// The newest message times for private and group chats default to "0" when the
					// user has no keyId or no stored record, or a field is null.
					String userMax ="0";
					String  groupMax ="0";
					if(user.keyId!=null){
						MessageMaxTimeBean m=MessageMaxTimeDBManager.getManager().queryValue(user.keyId);
						if(m!=null){
							if(m.getUserMaxTime()!=null){
								userMax = m.getUserMaxTime();
							}

							if(m.getGroupMaxTime()!=null){
								groupMax =m.getGroupMaxTime();
							}
						}

					}
					loginR.put("userMaxTime",userMax);
					loginR.put("groupMaxTime",groupMax);
					// 不把密码写进日志
					DebugLog.error("LOGIN: account=" + user.account + "   from" + from);
					CIMConnectorManager.getManager(this).basesend(loginR);
				} else {
					System.out.println("CIMConnectorManager.getManager(this).isConnected() is false");
				}
			} else {
				System.out.println("user:"+user+"CIMConnectorManager.isUserAuth() :"+CIMConnectorManager.isUserAuth());
			}
		}
	}

	public User getCurrentUser() {
		// Reloads from the database when nothing is cached or the cached user has no password, so
		// a password saved by doLogin is picked up on the next call.
		if (currentUser == null || StringUtils.isEmpty(currentUser.getPassword())) {
			currentUser = UserDBManager.getManager().getCurrentUser();
		}
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public static GaldezaApplication getInstance() {
		return _context;
	}

	public void getDefaultPath() {
		// The request runs off the calling thread; its outcome comes back through onSuccess or
		// onFailed with this object as the responser.
		new Thread(new Runnable() {
			@Override
			public void run() {
				apiRequester.execute(Constant.DEFAULT_PATH, GaldezaApplication.this);
			}
		}).start();

	}

	public static void addChatActivitys(WeakReference<Activity> activity) {
		// Each earlier chat screen is removed and finished before the new one is added, so only
		// the newest chat screen stays in the list.
		Iterator<WeakReference<Activity>> iterator = mChatliveActivitys.iterator();
		while (iterator.hasNext()) {
			WeakReference<Activity> ac = iterator.next();
			iterator.remove();
			if (ac.get() != null) {
				ac.get().finish();
			}
		}

		mChatliveActivitys.add(activity);
	}

	/**
	 * 各db管理器进行destory操作
	 */
	public static void onDBDestory(){
		// Calls destory on each DB manager listed here; managers not named, such as UserDBManager
		// and MessageMaxTimeDBManager, are left as they are.
		CircleNoticeDBManager.destory();
		VideoIdsDBManager.destory();
		VideoInfoDBManager.destory();
		VideoFocusIdsDBManager.destory();
		VideoHotIdsDBManager.destory();
		MyVideoInfoDBManager.destory();
		MyVideoIdsDBManager.destory();
		UserConfigDBManager.destory();
		ArticleDBManager.destory();
		ArticleIdDBManager.destory();
		FriendDBManager.destory();
		FriendGroupDBManager.destory();
		GroupDBManager.destory();
		GroupMemberDBManager.destory();
		MessageDBManager.destory();
		NoticeDBManager.destory();
		NearbyUserDBManager.destory();
		GoodsDBManager.destory();
		ReceiveAddDBManager.destory();
		OrderDBManager.destory();
		StrangerDBManager.destory();
		StrangerMessageDBManager.destory();
		UserImageDBManager.destory();
		CircleFriendDBManager.destory();
		LocalFaceDBManager.destory();
		FaceGroupDBManager.destory();
		NeedUpdateGroupDBManager.destory();
		TempMessageDBManager.destory();
		MessageTempDBManager.destory();
		BankCardDBManager.destory();
		GroupMessageDBManager.destory();
		MessageCircleDBManager.destory();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String requestUrl) {

	}

	@Override
	public void onSuccess(Object data, List<?> items, Page page, String type, String requestUrl) {
		// Only the two address requests are handled here; a null body does nothing.
		if (requestUrl.equals(Constant.DEFAULT_PATH) || requestUrl.equals(Constant.DEFAULT_PATH2)) {
			String str = (String) data;
			DebugLog.error("GaldezaApplication    data :"+str);
			if (str != null) {
				JSONObject json = JSON.parseObject(str);
				boolean s = true;
				// A reply without "isOK" is treated as success.
				if(json.containsKey("isOK")){
					s= json.getBooleanValue("isOK");
				}
				if(s){
					
					if(json.containsKey("timestamp")){
						timestamp=json.getString("timestamp");
					}

					if(json.containsKey("host")){
						// A new host rebuilds the server and URL constants before the connection
						// below uses them.
						Constant.CIM_SERVER_HOST=json.getString("host");
						Constant.reSetSERVER_URL();
						URLConstant.reSet();
					}

					if(json.containsKey("port")){
						Constant.CIM_SERVER_PORT=json.getIntValue("port");
					}

					// 连接服务器
					CIMConnectorManager.setUserAuth(false);
					CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT, "GaldezaApplication.getpath.onSuccess");
				}else{
					// A refused reply from DEFAULT_PATH retries with DEFAULT_PATH2; a refused
					// reply from DEFAULT_PATH2 connects with the host and port already set.
					if(requestUrl.equals(Constant.DEFAULT_PATH2)){
						CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT, "GaldezaApplication.getpath.onSuccess");
					}else{
						apiRequester.execute(Constant.DEFAULT_PATH2, this);
					}
				}

			}

		}
	}

	@Override
	public void onFailed(Exception e, String requestUrl) {
		DebugLog.error("GaldezaApplication.onFailed"+requestUrl);
		// A failure on DEFAULT_PATH falls back to DEFAULT_PATH2; a failure on DEFAULT_PATH2 shows
		// a network error and still connects with the current host and port, so start-up always
		// ends in a connection attempt.
		if(requestUrl.equals(Constant.DEFAULT_PATH)){
			apiRequester.execute(Constant.DEFAULT_PATH2, this);
		}else if(requestUrl.equals(Constant.DEFAULT_PATH2)){
			//连接失败请检查网络
			Toast.makeText(GaldezaApplication.this.getApplicationContext(), "网络连接失败", 1000).show();
			CIMConnectorManager.setUserAuth(false);
			CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST, Constant.CIM_SERVER_PORT, "GaldezaApplication.getpath.onSuccess");
		}
	}

}

/*
 * Shows a paged list of nearby users from the server, starting from a copy cached in the local
 * database. A pull-down or a filter submit asks for page 1 and replaces the list. Loading more
 * asks for the next page and appends to it. Every non-empty successful reply is saved to the
 * database, and the page number is saved in shared preferences, so a restart resumes from the
 * cache. The nested filter popup writes the sex, time-range and photo fields that each request
 * copies into apiParams. Two broadcasts reload the list from the database.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.NearbyListViewAdapter;
import com.galdeza.ichat.app.GlobalVoicePlayer;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.NearbyInfo;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.broadcasts.IBroadcastReceiverCallBackImple;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.BasePopupWindow;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.NearbyUserDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.ui.more.MyProfileActivity;
import com.galdeza.ichat.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NearbyUserFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, HttpAPIResponser {
    private PullToRefreshListView pullToRefreshListView;
    private ImageView nonearByUserImage;
    private NearByFilterPopup mPopupWindow;
    private ListView mListView;
    protected NearbyListViewAdapter adapter;
    /**
     * Filled from the database when the fragment is built and then handed to the adapter as its
     * backing list. It is only changed in place, never reassigned, so every change must be
     * followed by notifyDataSetChanged.
     */
    private List<NearbyInfo> list = NearbyUserDBManager.getManager().queryList();
    /**
     * Page 1 means a response replaces the list, and any higher page means it is appended.
     * Pull-down and filter submit reset it to 1, and pull-up increments it. It is saved with the
     * cached list, so the cache's last page is where loading more goes on after a restart.
     */
    private static int page = 1;
    private HttpAPIRequester requester;
    /**
     * Set by the gender radio buttons: empty for the "all" button, "1" for male and "0" for
     * female. It is sent as the "sex" request parameter.
     */
    private String sex;
    private SharedPreferences sp;
    /**
     * Holds "1" to "4" from the time radio buttons and is sent as "timeRange". When no value is
     * saved it starts at "4".
     */
    private String appearTime;
    private SharedPreferences.Editor editor;
    private User self;
    /**
     * Set to "1" or "0" by the photo checkbox and sent as "hasIcon". It is not written to
     * preferences, so each new fragment starts at "1".
     */
    private String showIcon = "1";
    public static final String ACTION_NEARBY_INFO_NOTIFY = "com.galdeza.chat.NEARBY_INFO_NOTIFY";
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Replaces the list contents with the current database rows, so whoever sends
     * ACTION_NEARBY_INFO_NOTIFY must write the database first.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            list.clear();
            list.addAll(NearbyUserDBManager.getManager().queryList());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each request reads self's key id, so this must be set before the first refresh.
        self = UserDBManager.getManager().getCurrentUser();
        adapter = new NearbyListViewAdapter(getActivity(), list);
        sp = getActivity().getSharedPreferences("nearbychooseInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Restores the page saved with the cached list, so a later load-more continues after the
        // last cached page.
        page = sp.getInt("page", 1);
        intentFilter.addAction(ACTION_NEARBY_INFO_NOTIFY);
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        getActivity().registerReceiver(receiver, intentFilter);
        registerAppBroadcastReceiver();
    }
    
    private void registerAppBroadcastReceiver(){
    	BroadcastReceiverUtils.registerMessageReceiver(getActivity(), "com.galdeza.ichat.LocateSuccess", new IBroadcastReceiverCallBackImple(){

			
			@Override
			public void onLocatesuccess(Bundle mBundle) {
				super.onLocatesuccess(mBundle);
				self = UserDBManager.getManager().getCurrentUser();
				F.e("定位成功："+self);
				list.clear();
				list.addAll(NearbyUserDBManager.getManager().queryList());
				adapter.notifyDataSetChanged();
			}
    		
    	});
    }
    
    private void unregisterAppBroadcastReceiver(){
    	BroadcastReceiverUtils.unRegisterMessageReceiver(getActivity(), "com.galdeza.ichat.LocateSuccess");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();  
        getActivity().unregisterReceiver(receiver);
        unregisterAppBroadcastReceiver();
    }

    public void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.userListView);
        // Pull-up loading is off while scroll loading is on, and pull-down refreshing is on.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setEmptyView(findViewById(R.id.nonearbyuserimage));
        mListView = pullToRefreshListView.getRefreshableView();
        mListView.setDivider(getResources().getDrawable(R.drawable.app_drawable_translate));
        mListView.setDividerHeight(1);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        sex = sp.getString("sex", "");
        appearTime = sp.getString("appearTime", "4");
        requester = HttpAPIRequester.getInstance();
        // The popup's init reads sex and appearTime, which were loaded from preferences just
        // above.
        initPopupWindow();
        nonearByUserImage = ((ImageView) findViewById(R.id.nonearbyuserimage));
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getNearByInfoList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds the same parameters as getNearByInfoList, but moves page forward before
				// sending it. For example, with page 3 restored from the cache, "thepage" is "4";
				// if that request fails, onFailed puts the counter back to 3.
				apiParams.clear();
                apiParams.put("userId", self.keyId);
                apiParams.put("sex", sex);
                apiParams.put("timeRange", appearTime);
                apiParams.put("hasIcon", showIcon);
                page = page + 1;
                apiParams.put("thepage", page + "");
                requester.execute(URLConstant.NEW_USER_NEARBY_URL, NearbyUserFragment.this);
				
			}
		});
        setLastUpdateTime();
        // With a cached list, the cache is shown as it is. Only an empty list starts an automatic
        // refresh.
        if (list.isEmpty()){
        	pullToRefreshListView.doPullRefreshing(true, 500);
        }
    }
    
    /**
     * 设置上次刷新的时间
     */
    private void setLastUpdateTime() {
        // The label shows the time of this view setup.
        String text = formatDateTime(System.currentTimeMillis());
        pullToRefreshListView.setLastUpdatedLabel(text);
    }
    
    private String formatDateTime(long time) {
        // A zero time gives an empty label instead of a formatted epoch.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    private void getNearByInfoList() {
    	// Reset before the parameters are built, so "thepage" is "1" and onSuccess replaces the
    	// list instead of appending to it.
    	page = 1;
        apiParams.clear();
        apiParams.put("userId", self.getKeyId());
        apiParams.put("sex", sex);
        apiParams.put("timeRange", appearTime);
        apiParams.put("hasIcon", showIcon);
        apiParams.put("thepage", page + "");
        requester.execute(URLConstant.NEW_USER_NEARBY_URL, this);
    }

    private void initPopupWindow() {
        mPopupWindow = new NearByFilterPopup(getActivity());
        mPopupWindow.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {
            @Override
            public void onClick() {
            	// Resets the counter before the refresh starts, so it begins from the first page
            	// with the filter values already stored in the fields.
            	page = 1;
            	pullToRefreshListView.doPullRefreshing(true, 500);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter:
                // Opens the filter popup, anchored to the fragment's root view.
                mPopupWindow.showViewTopCenter(getView());
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        NearbyInfo member = list.get(index);
        Intent intent;
        // Comparing with the current user's id sends a tap on one's own entry to the profile
        // screen instead of the user detail screen. Both screens get the id as "friendId".
        if (member.getUserId().equals(self.keyId)) {
            intent = new Intent(getActivity(), MyProfileActivity.class);
        } else {
            intent = new Intent(getActivity(), UserDetailActivity.class);
        }
        intent.putExtra("friendId", member.getUserId());
        startActivity(intent);
    }

    /**
     * As an inner class, it writes the outer fragment's sex, appearTime, showIcon and preferences
     * editor directly. Submit only starts a refresh; the filter values are already stored when the
     * buttons change.
     */
    public class NearByFilterPopup extends BasePopupWindow {
        private LinearLayout mLayoutRoot;
        private RadioGroup mRgGender;
        private RadioGroup mRgAppearTime;
        private TextView mBtnSubmit;
        private TextView mBtnCancel;
        private CheckBox showPhotoCkb;

        public NearByFilterPopup(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.include_dialog_nearby_filter, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setAnimationStyle(R.style.Popup_Animation_PushDownUp);
        }

        @Override
        public void initViews() {
            mLayoutRoot = ((LinearLayout) findViewById(R.id.dialog_nearby_layout_root));
            mRgGender = ((RadioGroup) findViewById(R.id.dialog_nearby_rg_gender));
            mRgAppearTime = ((RadioGroup) findViewById(R.id.dialog_nearby_rg_time));
            mBtnSubmit = ((TextView) findViewById(R.id.dialog_nearby_btn_submit));
            mBtnCancel = ((TextView) findViewById(R.id.dialog_nearby_btn_cancel));
            showPhotoCkb = ((CheckBox) findViewById(R.id.showornot_userphoto_ckb));
        }

        @Override
        public void initEvents() {
            // Changes only the in-memory flag, which the next request sends as "hasIcon".
            showPhotoCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						showIcon = "1";
					}else {
						showIcon = "0";
					}
				}
			});
        	
        	// A tap on the full-screen root, outside the dialog content, closes the popup without
        	// refreshing.
        	mLayoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the popup first and then tells the fragment, whose listener resets
                    // the page and refreshes.
                    dismiss();
                    if (mOnSubmitClickListener != null) {
                        mOnSubmitClickListener.onClick();
                    }
                }
            });
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Each change updates the field and commits to preferences at once. Cancel only
            // dismisses, so a choice made before cancelling still applies to the next request.
            mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    switch (id) {
                        case R.id.dialog_nearby_rb_gender_all:
                            sex = "";
                            editor.putString("sex", "").commit();
                            break;
                        case R.id.dialog_nearby_rb_gender_male:
                            sex = "1";
                            editor.putString("sex", "1").commit();
                            break;
                        case R.id.dialog_nearby_rb_gender_female:
                            sex = "0";
                            editor.putString("sex", "0").commit();
                            break;
                    }
                }
            });

            // Stores the chosen range code in the field and in preferences at once, the same way
            // as the gender group.
            mRgAppearTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int id) {
                    switch (id) {
                        case R.id.dialog_nearby_fiftime:
                            appearTime = "1";
                            editor.putString("appearTime", appearTime).commit();
                            break;
                        case R.id.dialog_nearby_rb_sixtytime:
                            appearTime = "2";
                             editor.putString("appearTime", appearTime).commit();
                            break;
                        case R.id.dialog_nearby_rb_oneday:
                            appearTime = "3";
                            editor.putString("appearTime", appearTime).commit();
                            break;
                        case R.id.dialog_nearby_rb_threeday:
                            appearTime = "4";
                            editor.putString("appearTime", appearTime).commit();
                            break;
                    }
                }
            });

        }

        @Override
        public void init() {
            // Maps the stored values back to the radio buttons. A value outside the known set
            // leaves the group as it is. A check that changes the selection fires the listeners
            // above, which write the same value back.
            if ("".equals(sex)) {
                mRgGender.check(R.id.dialog_nearby_rb_gender_all);
            } else if (sex.equals("1")) {
                mRgGender.check(R.id.dialog_nearby_rb_gender_male);
            } else if (sex.equals("0")) {
                mRgGender.check(R.id.dialog_nearby_rb_gender_female);
            }

            if (appearTime.equals("1")) {
                mRgAppearTime.check(R.id.dialog_nearby_fiftime);
            } else if (appearTime.equals("2")) {
                mRgAppearTime.check(R.id.dialog_nearby_rb_sixtytime);
            } else if (appearTime.equals("3")) {
                mRgAppearTime.check(R.id.dialog_nearby_rb_oneday);
            } else if (appearTime.equals("4")) {
                mRgAppearTime.check(R.id.dialog_nearby_rb_threeday);
            }
        }

    }

    @Override
    public void onSuccess(Object data, List datalist, Page page, String code, String url) {
        hideProgressDialog();
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
        // Other URLs or non-200 codes leave the list untouched; a non-200 nearby reply takes the
        // page back.
        if (url.equals(URLConstant.NEW_USER_NEARBY_URL) && code.equals("200")) {
            // The reply's "userList" string is parsed into NearbyInfo objects. A missing or empty
            // string gives an empty list, which is handled as "no more users".
            String userList = JSONObject.parseObject(data.toString()).getString("userList");
            List<NearbyInfo> moreList = new ArrayList<NearbyInfo>();
            if (StringUtils.isNotEmpty(userList)) {
                moreList = JSONObject.parseArray(userList, NearbyInfo.class);
            }
            if (moreList != null && moreList.size() > 0) {
            	// Page 1 replaces the list and later pages append. For example, a page-2 reply of
            	// 10 users after a page-1 reply of 20 leaves 30 entries.
            	if(NearbyUserFragment.page == 1){
            		list.clear();
            	}
                list.addAll(moreList);
                // The whole accumulated list is saved together with the current page, so the cache
                // and the page counter stay in step for a restart.
                NearbyUserDBManager.getManager().save(list);
                editor.putInt("page", NearbyUserFragment.page).commit();
                adapter.notifyDataSetChanged();
                if(NearbyUserFragment.page == 1){
                	mListView.setSelection(0);
                }
                nonearByUserImage.setVisibility(View.GONE);
            } else {
            	// An empty reply stops further loading. On page 1 it also clears the list and the
            	// cache and shows the empty image. On a later page the list and the counter stay
            	// as they are.
            	pullToRefreshListView.setHasMoreData(false);
            	if (NearbyUserFragment.page <= 1) {
            		pullToRefreshListView.hideFooterLayout();
            		list.clear();
                    NearbyUserDBManager.getManager().save(list);
                    adapter.notifyDataSetChanged();
            		ImageLoader.getInstance().displayImage("drawable://2130838478",nonearByUserImage);
            		nonearByUserImage.setVisibility(View.VISIBLE);
            	}
            }
        } else if (url.equals(URLConstant.NEW_USER_NEARBY_URL) && NearbyUserFragment.page > 1) {
            NearbyUserFragment.page = NearbyUserFragment.page - 1;
        }
    }

    @Override
    public void onFailed(Exception e, String url) {
        hideProgressDialog();
        // Rolls back the increment made by onPullUpToRefresh, so the next load-more asks for the
        // same page again. A failed page 1 keeps 1.
        if (URLConstant.NEW_USER_NEARBY_URL.equals(url) && page > 1) {
            page = page - 1;
        }
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.onPullUpRefreshComplete();
        // The placeholder image is shown only when there is nothing else to show. A failed
        // load-more keeps the current rows on screen.
        if (list.size() == 0) {
            ImageLoader.getInstance().displayImage("drawable://2130838217", nonearByUserImage);
            nonearByUserImage.setVisibility(View.VISIBLE);
        }
        showToask("加载失败,请检查网络哦!");
    }

	@Override
	public void onRequest(String url) {
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the shared map that was filled just before requester.execute. Each new request
		// clears it and fills it again.
		return apiParams;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Voice playback is stopped whenever this page stops being visible to the user.
		if(!isVisibleToUser){
			GlobalVoicePlayer.getPlayer().stop();
		}
	}
	
}

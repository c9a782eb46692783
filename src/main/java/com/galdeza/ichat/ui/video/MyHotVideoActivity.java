/*
 * Shows the user's hot videos on three ViewPager pages (checked, waiting for check, check failed),
 * with tab buttons, and runs a batch delete over them. Selected ids live in the static
 * Bimp.videoIds collection, and edit mode is switched on and off through VideoEditEvent posts on
 * EventBus. Confirming the dialog joins the ids into one string and sends the DELETEVIDEOBATCH
 * request, which reads its parameters through getRequestParams. onSuccess and onFailed then post
 * an event with deleteFinish set so listeners can leave edit mode. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.galdeza.ichat.ui.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.BaseFragmentActivity;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.trendcenter.circlefriend.Bimp;
import com.galdeza.ichat.util.LogUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的热门视频
 */
public class MyHotVideoActivity extends BaseFragmentActivity implements
		HttpAPIResponser {
	private ViewPager viewPager;
	/**
	 * Static field, so it points at the delete bar of the most recently created instance and can
	 * be reached without an activity reference.
	 */
	public static LinearLayout videoDeleteLayout;//删除布局
	private RelativeLayout headLayout;
	private Button videoCheckedBtn;
	private Button videoWaitCheckBtn;
	private Button videoCheckFailBtn;
	public static TextView deleteTv;
	private HttpAPIRequester requester;

	private FragmentAdapter fa;
	private List<Fragment> lists = new ArrayList<Fragment>();

	private CustomDialog delDialog;
	/**
	 * Read once when the activity is constructed; deleteVideo sends its keyId as userId.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	/**
	 * Rebuilt from scratch on each dialog confirmation, so ids from an earlier delete never carry
	 * over.
	 */
	private String Id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_hot_video);
		EventBus.getDefault().register(this);
		initViews();

	}

	private void initViews() {
		requester = HttpAPIRequester.getInstance();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		deleteTv = (TextView) findViewById(R.id.tv_deleteVideo);
		headLayout = (RelativeLayout) findViewById(R.id.myvideo_header);
		videoDeleteLayout = (LinearLayout) findViewById(R.id.lin_videoDelete);

		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		deleteTv.setOnClickListener(this);
		delDialog = new CustomDialog(this);
		delDialog.setButtonsText("取消", "确定");
		delDialog.setTitle("操作");
		delDialog.setMessage("是否批量删除视频?");
		delDialog.setOperationListener(new CustomDialog.OnOperationListener() {

			@Override
			public void onRightClick() {
				delDialog.cancel();
				// With nothing selected, the bar stays visible and only a toast is shown.
				if (Bimp.videoIds.size() != 0) {
					videoDeleteLayout.setVisibility(View.GONE);
					Id = "";
					for (String id : Bimp.videoIds) {
						Id += id + ",";
					}
					// Drops the trailing comma, e.g. ids "7" and "9" build "7,9," and become
					// "7,9".
					if (Id.length() > 1) {
						Id = Id.substring(0, Id.length() - 1);
						LogUtils.i("删除的id的值" + Id);
						deleteVideo();
					}

				} else {
					showToask("请选择要删除的视频!");
				}

			}

			@Override
			public void onLeftClick() {
				delDialog.cancel();

			}
		});
		ImageView rightImage = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setBackgroundResource(R.drawable.video_more);
		rightImage.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.TITLE_TEXT);
		title.setText("我的热门视频");
		videoCheckedBtn = (Button) findViewById(R.id.btn_video_checked);
		videoWaitCheckBtn = (Button) findViewById(R.id.btn_video_waitcheck);
		videoCheckFailBtn = (Button) findViewById(R.id.btn_video_checkfail);
		viewPager = (ViewPager) findViewById(R.id.vp_myvideocontent);

		videoCheckedBtn.setOnClickListener(this);
		videoWaitCheckBtn.setOnClickListener(this);
		videoCheckFailBtn.setOnClickListener(this);

		// Page 0 is shown first, so its disabled button marks the current tab.
		videoCheckedBtn.setEnabled(false);
		lists.add(new MyVideoCheckSucFragment());
		lists.add(new MyVideoWaitCheckFragment());
		lists.add(new MyVideoCheckFailFragment());
		fa = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fa);
		// A limit of 2 keeps all three pages alive, so their selection state survives tab
		// switches.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// All buttons are re-enabled before the selected one is disabled, so exactly one
				// tab is disabled for pages 0 to 2.
				videoCheckedBtn.setEnabled(true);
				videoWaitCheckBtn.setEnabled(true);
				videoCheckFailBtn.setEnabled(true);
				switch (arg0) {
				case 0:
					videoCheckedBtn.setEnabled(false);
					break;
				case 1:
					videoWaitCheckBtn.setEnabled(false);
					break;
				case 2:
					videoCheckFailBtn.setEnabled(false);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * 批量删除个人视频
	 * */
	private void deleteVideo() {
		// The map is cleared first so keys from any earlier request are not sent again;
		// getRequestParams returns this same map to the requester.
		mParams.clear();
		mParams.put("videoIds", Id);
		mParams.put("userId", user.getKeyId());
		requester.execute(URLConstant.DELETEVIDEOBATCH, this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	// EventBus接受事件
	public void onEvent(VideoEditEvent event) {
		// Only entering edit mode shows the bar here; leaving it is handled by onClick and the
		// delete results.
		if (event.isEditMode()) {
			videoDeleteLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_video_checked:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_video_waitcheck:
			viewPager.setCurrentItem(1);
			break;
		case R.id.btn_video_checkfail:
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_deleteVideo: // 批量删除
			delDialog.show();
			break;
		case R.id.TOP_RIGHT_IMAGEVIEW: // 弹出编辑模式的POPwindows
			// If the delete bar is open, the icon first closes edit mode by posting a (false,
			// false) event; the popup opens either way.
			if (videoDeleteLayout.getVisibility() == View.VISIBLE) {
				videoDeleteLayout.setVisibility(View.GONE);
				EventBus.getDefault().post(new VideoEditEvent(false, false));

			}
			VideoEditPopupWindow.showWindow(this, headLayout);
			break;
		default:
			break;
		}
	}

	// ViewPager的适配器中要用到v4包的Fragment
	class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns the fragment instances built once in initViews instead of creating new ones.
			return lists.get(arg0);
		}

		@Override
		public int getCount() {
			return lists.size();
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return mParams;
	}

	@Override
	public void onSuccess(Object clazz, List<?> lists, Page page, String code,
			String url) {
		// Responses for any other url are ignored.
		if (url.equals(URLConstant.DELETEVIDEOBATCH)) {
			if (code.equals("200")) {
				// Local records for each deleted id are removed from both databases before the
				// selection is cleared.
				for (String id : Bimp.videoIds) {
					MyVideoIdsDBManager.getManager().deleteById(id);
					MyVideoInfoDBManager.getManager().deleteById(id);
				}
				// Sets the "ischanged" flag in the application-wide boolean cache.
				GaldezaApplication.cacheBooleanMap.put("ischanged", true);
				deleteTv.setText("删除");
				Bimp.videoIds.clear();
				// deleteFinish marks the posted event as the end of a delete, whether it succeeded
				// or not.
				VideoEditEvent editEvent = new VideoEditEvent(false, false);
				editEvent.setDeleteFinish(true);
				EventBus.getDefault().post(editEvent);
			}else{
				// On a non-200 code the bar is hidden but Bimp.videoIds is not cleared, so the
				// selection remains.
				showToask("删除失败,请重试!");
				videoDeleteLayout.setVisibility(View.GONE);
				VideoEditEvent editEvent = new VideoEditEvent(false, false);
				editEvent.setDeleteFinish(true);
				EventBus.getDefault().post(editEvent);
			}
		}

	}

	@Override
	public void onFailed(Exception e, String url) {
		// The delete bar was already hidden in onRightClick, so this path only reports the failure
		// and ends edit mode.
		showToask("删除失败!");
		VideoEditEvent editEvent = new VideoEditEvent(false, false);
		editEvent.setDeleteFinish(true);
		EventBus.getDefault().post(editEvent);
	}

	@Override
	public void onRequest(String url) {
	}

}

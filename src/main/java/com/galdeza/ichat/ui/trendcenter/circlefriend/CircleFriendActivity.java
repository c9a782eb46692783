/*
 * Hosts the three-tab circle screen: a ViewPager over the nearby, friends and mine fragments. The
 * tab headers are kept in step with the page by setFirstView, setSecondView and setThirdView,
 * which are called from both header clicks and page swipes. While alive, the screen listens for
 * CIM messages and shows notice images when CircleNoticeDBManager holds matching records. The
 * top-right image opens a chooser for album, camera or short video. A camera shot goes to a cache
 * file whose path is kept in a static field and added to Bimp.drr before the publish screen opens.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.cim.client.android.CIMConnectorManager;
import com.galdeza.ichat.cim.client.android.OnCIMMessageListener;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.component.BaseFragmentActivity;
import com.galdeza.ichat.dialog.ChooseWayDialog;
import com.galdeza.ichat.ui.video.VideoRecorderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CircleFriendActivity extends BaseFragmentActivity implements
		OnCIMMessageListener {
	private TextView mTitle;
	private ViewPager viewPager;
	private List<Fragment> lists;
	private FragmentAdapter fa;
	private CircleNearByInfoFragment circleNearByInfoFragment;
	private CircleMyfriendFragment circleMyfriendFragment;
	private CircleMineFragment circleMineFragment;
	private TextView nearbyTv, friendTv, mineTv;
	private View nearbyView, friendView, mineView;
	/**
	 * Public and static, so these always point at the views of the most recently created instance
	 * of this activity.
	 */
	public static ImageView newArticleNoticeImage, myNoticeImage;
	private RelativeLayout nearbyRL, friendRL, mineRL;
	private long articleTime, noticeTime;
	private ChooseWayDialog mDia;
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Set by photo just before the camera starts and read back in onActivityResult, so the path
	 * added is the one from the latest launch.
	 */
	private static String IMAGE_FILE_LOCATION;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so CIM messages reach this activity for its
		// whole lifetime.
		CIMConnectorManager.registerMessageListener(this, this);
		setContentView(R.layout.activity_circle_friend);
		initViews();
	}

	/**
	 * Must run after setContentView, because every lookup uses that layout. It binds the headers
	 * and the pager, picks the starting tab, and sets the notice images from the stored counts.
	 */
	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);

		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		newArticleNoticeImage = (ImageView) findViewById(R.id.friend_newarticle_notice);
		myNoticeImage = (ImageView) findViewById(R.id.mine_notice);

		ImageView rightImage = (ImageView) findViewById(R.id.TOP_RIGHT_IMAGEVIEW);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setBackgroundResource(R.drawable.circle_publish);
		rightImage.setOnClickListener(this);
		rightImage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent it = new Intent(CircleFriendActivity.this,
						CirclePublicOnlyWritActivity.class);
				startActivity(it);

				// Returning true consumes the long press, so lifting the finger does not also
				// run onClick and open the chooser dialog.
				return true;
			}
		});

		nearbyTv = (TextView) findViewById(R.id.circle_nearby_tv);
		// The nearby header starts selected to match page 0, which the pager shows until
		// setCurrentItem is called.
		nearbyTv.setSelected(true);

		friendTv = (TextView) findViewById(R.id.circle_friend_tv);

		mineTv = (TextView) findViewById(R.id.circle_mine_tv);

		nearbyView = findViewById(R.id.circle_nearby_img2);
		nearbyView.setVisibility(View.VISIBLE);

		viewPager = (ViewPager) findViewById(R.id.circle_view_pager);
		friendView = findViewById(R.id.circle_friend_img2);
		mineView = findViewById(R.id.circle_mine_img2);
		nearbyRL = (RelativeLayout) findViewById(R.id.circle_nearbyrl);
		friendRL = (RelativeLayout) findViewById(R.id.circle_friendrl);
		mineRL = (RelativeLayout) findViewById(R.id.circle_minerl);
		nearbyRL.setOnClickListener(this);
		friendRL.setOnClickListener(this);
		mineRL.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		mTitle.setText("微友圈");

		lists = new ArrayList<Fragment>();
		circleNearByInfoFragment = new CircleNearByInfoFragment();
		circleMyfriendFragment = new CircleMyfriendFragment();
		circleMineFragment = new CircleMineFragment();
		lists.add(circleNearByInfoFragment);
		lists.add(circleMyfriendFragment);
		lists.add(circleMineFragment);
		fa = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fa);
		// A limit of 2 with three pages keeps every fragment attached, so switching tabs does not
		// rebuild the other pages.
		viewPager.setOffscreenPageLimit(2);

		// Open the tab of whichever notice arrived most recently
		articleTime = getIntent().getLongExtra("articleTime", 0);
		noticeTime = getIntent().getLongExtra("noticeTime", 0);
		// Equal times, including both extras missing and read as 0, leave the pager on the nearby
		// tab; for example, articleTime 5000 and noticeTime 3000 opens the friends tab.
		if (articleTime > noticeTime) {
			setSecondView();
			viewPager.setCurrentItem(1);
		} else if (articleTime < noticeTime) {
			setThirdView();
			viewPager.setCurrentItem(2);
		}

		// Types 801 to 803 are counted together for the mine-tab image, while type 800 alone
		// drives the friends-tab image below.
		int count = CircleNoticeDBManager.getManager().countNotice(
				new String[] { CIMConstant.MsgOperType.TYPE_801,
						CIMConstant.MsgOperType.TYPE_802,
						CIMConstant.MsgOperType.TYPE_803 });
		if (count > 0) {
			myNoticeImage.setVisibility(View.VISIBLE);
		}

		int newArticleCount = CircleNoticeDBManager.getManager().countNotice(
				new String[] { CIMConstant.MsgOperType.TYPE_800 });
		if (newArticleCount > 0) {
			newArticleNoticeImage.setVisibility(View.VISIBLE);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				// Swipes land here, so the headers follow the page; header clicks call the same
				// helpers themselves before setCurrentItem.
				switch (position) {
				case 0:
					setFirstView();
					break;
				case 1:
					setSecondView();
					break;
				case 2:
					setThirdView();
					break;
				default:
					break;
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check comes first because unboxing a missing entry into boolean would throw.
		// This method does not clear the flag, so every resume while it stays true jumps back to
		// the mine tab.
		if (GaldezaApplication.cacheBooleanMap.get("isPublish") != null) {
			boolean isPublish = GaldezaApplication.cacheBooleanMap
					.get("isPublish");
			if (isPublish) {
				viewPager.setCurrentItem(2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CIMConnectorManager.removeMessageListener(this);
		GaldezaApplication.aliveActivitys.remove(wrActivity);
		hideProgressDialog();
	}

	/**
	 * Builds a path such as CACHE_DIR/<millis>.jpg. Without mounted external storage it only shows
	 * a toast; otherwise the camera is told to write to that file through EXTRA_OUTPUT, and the
	 * result returns with TAKE_PICTURE.
	 */
	public void photo() {
		IMAGE_FILE_LOCATION = Constant.CACHE_DIR + "/"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";// 照片文件路径
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			showToask("请先插入内存卡！");
		} else {
			File file = new File(IMAGE_FILE_LOCATION);
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri u = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			String path2 = IMAGE_FILE_LOCATION;
			// The shot is added only when fewer than 9 paths are held and the camera returned
			// RESULT_OK; with 9 already held, the new path is dropped.
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(path2);
			}
			// Publishing opens whenever any path is held, even after a cancelled shot, provided
			// earlier paths remain in Bimp.drr.
			if (Bimp.drr.size() > 0) {
				Intent intent = new Intent(this, CirclePublishActivity.class);
				intent.putExtra("isFromOtherActivity", true);
				this.startActivity(intent);
			}

			break;

		}
	}

	/**
	 * Serves fragments straight from lists, so the page order is nearby, friends, mine, and the
	 * positions 0, 1 and 2 used throughout this class depend on that order.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Fragment getItem(int position) {
			return lists.get(position);
		}

	}

	private void setFirstView() {
		nearbyTv.setSelected(true);
		nearbyView.setVisibility(View.VISIBLE);
		friendTv.setSelected(false);
		friendView.setVisibility(View.GONE);
		mineTv.setSelected(false);
		mineView.setVisibility(View.GONE);

	}

	/**
	 * Selecting the friends tab, by click or by swipe, also hides the new-article image.
	 */
	private void setSecondView() {
		nearbyTv.setSelected(false);
		nearbyView.setVisibility(View.GONE);
		friendTv.setSelected(true);
		friendView.setVisibility(View.VISIBLE);
		mineTv.setSelected(false);
		mineView.setVisibility(View.GONE);
		newArticleNoticeImage.setVisibility(View.GONE);

	}

	/**
	 * Selecting the mine tab, by click or by swipe, also hides the notice image.
	 */
	private void setThirdView() {
		nearbyTv.setSelected(false);
		nearbyView.setVisibility(View.GONE);
		friendTv.setSelected(false);
		friendView.setVisibility(View.GONE);
		mineTv.setSelected(true);
		mineView.setVisibility(View.VISIBLE);
		myNoticeImage.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.circle_nearbyrl:
			setFirstView();
			viewPager.setCurrentItem(0);
			break;
		case R.id.circle_friendrl:
			setSecondView();
			viewPager.setCurrentItem(1);
			newArticleNoticeImage.setVisibility(View.GONE);
			break;
		case R.id.circle_minerl:
			setThirdView();
			viewPager.setCurrentItem(2);
			myNoticeImage.setVisibility(View.GONE);
			break;
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_IMAGEVIEW:
			// Empties the shared path list and sets Bimp.max to 0 before each chooser, so a new
			// post starts with no selected paths.
			Bimp.drr.clear();
			Bimp.max = 0;
			// The dialog and its callback are built on the first click and reused on later ones.
			if (mDia == null) {
				mDia = new ChooseWayDialog(CircleFriendActivity.this);
				mDia.setWayBack(new RegistOnOperationListener());
				mDia.settitle("拍照或者从相册选择");
				mDia.setData("相册", "拍照", "小视频");
			}
			mDia.show();
			break;
		}
	}

	/**
	 * Required by OnCIMMessageListener; of its callbacks, this screen reacts only to
	 * onMessageReceived.
	 */
	@Override
	public void onConnectionSucceed() {
	}

	@Override
	public void onConnectionClosed() {

	}

	@Override
	public void onConnectionFailed(Exception e) {
	}

	@Override
	public void onUncaughtException(Throwable e) {
	}

	@Override
	public void onMessageReceived(MsgBody msg) {
		// A type 800 message shows the friends-tab image directly, while the mine-tab image
		// depends on the stored count of 801 to 803 notices. This method only ever shows images
		// and never hides them.
		if (CIMConstant.MsgOperType.TYPE_800.equals(msg.getConTy())) {
			newArticleNoticeImage.setVisibility(View.VISIBLE);
		}
		int count = CircleNoticeDBManager.getManager().countNotice(
				new String[] { CIMConstant.MsgOperType.TYPE_801,
						CIMConstant.MsgOperType.TYPE_802,
						CIMConstant.MsgOperType.TYPE_803 });
		if (count > 0) {
			myNoticeImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSentSucceed(MsgBody arg0) {

	}

	@Override
	public void onReplyReceived(MsgBody arg0) {

	}

	@Override
	public void onNetworkChanged(NetworkInfo info) {

	}

	@Override
	public void onSentFailed(Exception arg0, MsgBody arg1) {

	}

	/**
	 * Maps chooser choices to 0 for album, 1 for camera and 2 for short video; each closes the
	 * dialog after its action, even when photo only shows a toast, and any other value does
	 * nothing.
	 */
	class RegistOnOperationListener implements ChooseWayDialog.ChooseBack {

		@Override
		public void wayback(int way) {

			Intent it = null;
			switch (way) {
			case 0:
				it = new Intent(CircleFriendActivity.this,
						PhotoAlbumActivity.class);
				it.putExtra("isFromOtherActivity", true);
				startActivity(it);
				mDia.cancel();
				break;
			case 1:
				photo();
				mDia.cancel();
				break;
			case 2:
				it = new Intent(CircleFriendActivity.this,
						VideoRecorderActivity.class);
				it.putExtra("isFromCircle", true);
				startActivity(it);
				mDia.cancel();
				break;
			default:
				break;
			}

		}
	}

}

/*
 * Screen where the signed-in user edits profile fields and manages a grid of up to eight profile
 * photos, then sends the changes to the server. Each picker or text edit writes its value into
 * both newUser and the inherited apiParams map and reveals the save button. Saving posts apiParams
 * to USER_SAVE_INFO, and a successful reply stores newUser locally. Every onResume refetches
 * USER_ALL_INFO, which rewrites the current user, the local photo table and the labels. Adding a
 * photo runs camera or gallery, then TailoringActivity, then file uploads that end in
 * USER_IMAGE_ADD. Because apiParams is shared by all these requests, some keys are removed or
 * parked in pendingParams around each reply.
 */
package com.galdeza.ichat.ui.more;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.TencentAdamin;
import com.galdeza.ichat.VoiceSignatureActivity;
import com.galdeza.ichat.WBActivity;
import com.galdeza.ichat.WXActivity;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.adapter.ProfileHobbyAdapter;
import com.galdeza.ichat.adapter.ProfileHobbyAdapter.SelectedHobby;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.Constant.BuildIconUrl;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.app.GaldezaApplication.CacheMapKeys;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.RegionCity;
import com.galdeza.ichat.bean.RegionProvince;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.UserImage;
import com.galdeza.ichat.db.RegionCityDBManager;
import com.galdeza.ichat.db.RegionProvinceDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.db.UserImageDBManager;
import com.galdeza.ichat.dialog.ChooseWayDialog;
import com.galdeza.ichat.dialog.ChooseWayDialog.ChooseBack;
import com.galdeza.ichat.dialog.GuideDialog;
import com.galdeza.ichat.dialog.SetAvatarDialog;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.FileUploader.OnUploadCallBack;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.TailoringActivity;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.DialogSelectArea;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.PixelUtil;
import com.galdeza.ichat.util.PreferenceUtils;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.util.UserUtil;
import com.galdeza.ichat.view.HalfListView;
import com.galdeza.ichat.view.ListDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * The activity is its own click, text, grid, dialog-choice, upload and HTTP callback, so most
 * requests and dialogs report back to the methods of this one class.
 */
public class MyProfileEditActivity extends CommonBaseActivity implements OnClickListener,
		OnUploadCallBack, HttpAPIResponser, TextWatcher, OnItemLongClickListener, OnItemClickListener, ChooseBack {

	/**
	 * Request code for TailoringActivity. Its result is read from GaldezaApplication.cacheMap
	 * rather than from the returned intent.
	 */
	public static final int PHOTORESOULT = 1000;

	/**
	 * Camera output path. takePhoto passes it as EXTRA_OUTPUT, and the request-code-2 branch of
	 * onActivityResult reads the same constant back.
	 */
	private static final String IMAGE_FILE_LOCATION = Constant.CACHE_DIR + "/temp.jpg";

	private SetAvatarDialog avatarDialog;

	/**
	 * 1 when the server flags the account as already modified, which blocks the account row, and 0
	 * otherwise. It is set in setData from user.isModAccount.
	 */
	private int isModify;

	private Button btnSave;
	private EditText etNickName;
	private EditText etMotto;

	private HttpAPIRequester requester;
	/**
	 * Copy of the cached current user. It is replaced whenever USER_ALL_INFO answers or a binding
	 * screen returns.
	 */
	private User user = GaldezaApplication.getInstance().getCurrentUser();
	/**
	 * Holds edited values. onCreate points it at the same object as user, so this initial instance
	 * is discarded.
	 */
	private User newUser = new User();
	private File tmpFile;
	/**
	 * Cropped avatar saved by the request-code-11 branch. It is uploaded only after USER_SAVE_INFO
	 * succeeds.
	 */
	private File file;
	private DatePickerDialog dialogDatePicker;
	private ListDialog sexDialog;
	private ListDialog jobDialog;
	private ListDialog yearlyDialog;
	private ListDialog hobbyDialog;
	private DialogSelectArea areaDialog;

	private TextView tvAccount;
	private TextView tvArea;
	private TextView tvSex;
	private TextView tvBirthday;
	private TextView tvYearly;
	private TextView tvJob;
	private TextView tvHobby;
	private TextView tvPhone;
	private TextView tvSignature;

	/**
	 * Grid sentinel whose keyId is "-99", drawn as the add tile. checkAndShowTips tests it by
	 * identity.
	 */
	private UserImage addPhoto;

	/**
	 * One UserImage reused for every upload. It is reset before each new photo.
	 */
	private UserImage newPhoto;

	private GridView gvPhoto;

	private CommonAdapter<UserImage> photoAdapter;

	private List<UserImage> userImageList = new ArrayList<UserImage>();

	/**
	 * Set after any successful change and copied into cacheBooleanMap under "ischanged".
	 */
	private boolean isChanged = false;

	private boolean isFirst = true;

	/**
	 * Counts USER_ALL_INFO replies since onCreate. Only the first reply may replace newUser.
	 */
	private int MGetinfoCount = 0;

	/**
	 * Grid position of the photo whose option dialog is open, or -1 when none is chosen.
	 */
	private int mChooseItem = -1;

	/**
	 * Ensures that only the first finished upload of a photo sends USER_IMAGE_ADD.
	 */
	private boolean isSubmitToServer = false;

	/**
	 * Number of files queued for the current photo: 1 without a thumbnail and 2 with one.
	 */
	private int uploadFileCount = 0;
	private int uploadFileCountTmp = 0;

	private ArrayList<SelectedHobby> hobbyData;

	/**
	 * Key of the photo targeted by the last set-as-avatar or delete choice. The matching onSuccess
	 * branch reads it and then clears it.
	 */
	private String mImgKeyid;

	/**
	 * Profile fields waiting to be saved while a photo delete is in flight. They go back into
	 * apiParams once the delete answers.
	 */
	private Map<String, Object> pendingParams;

	/**
	 * Option dialog for an existing photo. Choice 0 makes the photo the avatar and choice 1
	 * deletes it.
	 */
	private ChooseWayDialog mChooseDialog;

	private TextView mTvQQ;
	private TextView mTvWx;
	private TextView mTxWb;

	/**
	 * Option dialog for the add tile. Choice 0 opens the gallery and choice 1 opens the camera.
	 * ProOperationListener handles the choices.
	 */
	private ChooseWayDialog mDia;

	/**
	 * DatePicker months are zero-based, so monthOfYear is shifted by one. Picking 7 May 1990
	 * arrives as (1990, 4, 7) and is stored as "1990-5-7", with no zero padding.
	 */
	private DatePickerDialog.OnDateSetListener mDateChangedListener = new DatePickerDialog.OnDateSetListener() {

		String birthday;
		int age;
		String constellation;

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			tvBirthday.setText(birthday);
			try {
				setSaveBtnVisible();
				apiParams.put("birthday", birthday);
				// Age and constellation are derived from the same date string and sent alongside
				// it. Any exception from UserUtil leaves the later fields unset, but the label and
				// birthday are already written.
				age = UserUtil.Age(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				apiParams.put("age", age + "");
				constellation = UserUtil.Constellation(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				apiParams.put("constellation", constellation);
				newUser.setBirthday(birthday);
				newUser.setAge(age);
				newUser.setConstellation(constellation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Resets per-instance state before initViews. newUser is aliased to user, so edits made before
	 * the first server reply go straight onto the cached user object.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		mChooseItem = -1;
		mImgKeyid = null;
		newUser = user;
		isFirst = true;
		MGetinfoCount = 0;
		initViews();
	}

	/**
	 * Every return to this screen refetches the full profile in the background. requester is
	 * assigned in initViews, so it is already set by the first onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mChooseItem = -1;
		requester.executeBackground(new TypeReference<String>() {
		}.getType(), null, URLConstant.USER_ALL_INFO, this);
	}

	/**
	 * Order matters here. setPhotoAdapter needs gvPhoto, and setData needs areaDialog, so both
	 * lookups come first. The save button starts hidden until setSaveBtnVisible reveals it.
	 */
	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(android.view.View.VISIBLE);
		findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(android.view.View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(android.view.View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("编辑资料");
		this.btnSave = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		etMotto = (EditText) findViewById(R.id.et_profile_motto);
		tvAccount = (TextView) findViewById(R.id.account);
		etNickName = (EditText) findViewById(R.id.et_profile_nickname);
		tvSex = (TextView) findViewById(R.id.tv_profile_sex);
		tvArea = (TextView) findViewById(R.id.tv_profile_area);
		tvHobby = (TextView) findViewById(R.id.tv_profile_hobby);
		tvBirthday = (TextView) findViewById(R.id.tv_profile_birthday);
		tvJob = (TextView) findViewById(R.id.tv_profile_job);
		tvYearly = (TextView) findViewById(R.id.tv_profile_yearly);
		tvPhone = (TextView) findViewById(R.id.tv_profile_phone);
		gvPhoto = (GridView) findViewById(R.id.gv_photo);
		tvSignature = (TextView) findViewById(R.id.et_profile_voice);
		setPhotoAdapter();
		// The dialog gets this activity as its click listener, so its confirm button is handled by
		// the dialogSelectedAreaConfirmBtn case in onClick.
		areaDialog = new DialogSelectArea(this, this);
		// 绑定
		findViewById(R.id.layout_profile_qq).setOnClickListener(this);
		findViewById(R.id.layout_profile_wx).setOnClickListener(this);
		findViewById(R.id.layout_profile_wb).setOnClickListener(this);

		mTvQQ = (TextView) findViewById(R.id.tv_profile_qq);
		mTvWx = (TextView) findViewById(R.id.tv_profile_wx);
		mTxWb = (TextView) findViewById(R.id.tv_profile_wb);

		etMotto.addTextChangedListener(this);
		etNickName.addTextChangedListener(this);
		tvSignature.setOnClickListener(this);
		setData();
		requester = HttpAPIRequester.getInstance();
		findViewById(R.id.layout_profile_area).setOnClickListener(this);
		findViewById(R.id.layout_profile_birthday).setOnClickListener(this);
		findViewById(R.id.layout_profile_sex).setOnClickListener(this);
		findViewById(R.id.layout_profile_job).setOnClickListener(this);
		findViewById(R.id.layout_profile_yearly).setOnClickListener(this);
		findViewById(R.id.layout_profile_hobby).setOnClickListener(this);
		findViewById(R.id.layout_profile_phone).setOnClickListener(this);
		btnSave.setVisibility(View.GONE);
	}

	/**
	 * Builds the grid adapter over userImageList. The adapter is capped at 8 items, which matches
	 * the limit in initPhotoData. Taps on a tile open a dialog in onItemClick.
	 */
	private void setPhotoAdapter() {
		initPhotoData();
		photoAdapter = new CommonAdapter<UserImage>(this, userImageList, R.layout.item_profile_photo) {

			@Override
			public void convert(CommonViewHolder helper, UserImage item) {
				// The add icon is set first so a recycled cell never shows a stale photo. Real
				// photos then load their thumbnail URL, with a placeholder if loading fails.
				helper.setImageResource(R.id.iv_photo, R.drawable.icon_add_photo);
				if (item.getKeyId().equals("-99")) {
					helper.setImageResource(R.id.iv_photo, R.drawable.icon_add_photo);
				} else {
					helper.loadImage(R.id.iv_photo, Constant.BuildIconUrl.getIconUrl(item.getThumbIcon()),
							R.drawable.icon_img_null);
				}

			}

		};
		photoAdapter.setMaxCount(8);
		gvPhoto.setAdapter(photoAdapter);
		gvPhoto.setOnItemClickListener(this);
		gvPhoto.setOnItemLongClickListener(this);

	}

	/**
	 * Rebuilds the grid from the local photo table. With 5 stored photos the list holds 5 plus the
	 * add tile. With 8 stored photos there is no add tile, so no more photos can be added. On the
	 * first call photoAdapter is still null, so no refresh is sent.
	 */
	private void initPhotoData() {
		userImageList.clear();
		userImageList.addAll(UserImageDBManager.getManager().queryList());
		gvPhoto.setVisibility(View.VISIBLE);
		if (userImageList.size() < 8) {
			addPhoto = new UserImage();
			addPhoto.setKeyId("-99");
			userImageList.add(addPhoto);
		}
		if (photoAdapter != null) {
			photoAdapter.notifyDataSetChanged(userImageList);
		}
	}

	/**
	 * Copies user into every label. An empty field leaves the label as it was, except for the
	 * voice signature and the three binding rows, which get placeholder text.
	 */
	private void setData() {
		if (StringUtils.isNotEmpty(user.getMotto())) {
			etMotto.setText(user.getMotto());
		}
		if (StringUtils.isNotEmpty(user.getAccount())) {
			tvAccount.setText(user.getAccount());
		}
		if (StringUtils.isNotEmpty(user.getVoiceMotto())) {
			// The voice motto is JSON, and only its length is shown, truncated to whole seconds.
			// For example, a length of "3.7" is shown as 3″.
			JSONObject json = JSON.parseObject(user.getVoiceMotto());
			if (json.containsKey("length")) {
				String length = json.getString("length");
				tvSignature.setText((int) Float.parseFloat(length) + "″");
			}
		} else {
			tvSignature.setText("点此跳转到语音签名界面");
		}
		if (StringUtils.isNotEmpty(user.getName())) {
			etNickName.setText(user.getName());
		}
		if (StringUtils.isNotEmpty(user.getSex())) {
			// "0" shows the female label, and any other non-empty value shows the male label.
			if (user.getSex().equals("0")) {
				tvSex.setText(getString(R.string.female));
			} else {
				tvSex.setText(getString(R.string.male));
			}
		}
		if (StringUtils.isNotEmpty(user.getBirthday())) {
			tvBirthday.setText(user.getBirthday());
		}
		if (StringUtils.isNotEmpty(user.getHobby())) {
			tvHobby.setText(user.getHobby());
		}
		if (StringUtils.isNotEmpty(user.getJob())) {
			tvJob.setText(user.getJob());
		}
		if (StringUtils.isNotEmpty(user.getYearly())) {
			tvYearly.setText(user.getYearly());
		}
		if (StringUtils.isNotEmpty(user.getPhone())) {
			tvPhone.setText(user.getPhone());
		}
		// The city is looked up in the local region table, then its province, and the label joins
		// the two names. The area dialog is preselected with the city id even when the lookup
		// finds nothing.
		if (StringUtils.isNotEmpty(user.getCityId())) {
			RegionCity city = RegionCityDBManager.getManager().queryById(user.getCityId());
			if (city != null) {
				String province = RegionProvinceDBManager.getManager().queryById(city.getProvinceId()).getProvince();
				tvArea.setText(province + city.getCity());
			}
			areaDialog.setCity(user.getCityId());
		}
		// Both branches register the same click listener. Only isModify differs, and onClick uses
		// it to block or allow account editing.
		if (StringUtils.isNotEmpty(user.isModAccount) && user.isModAccount.equals("1")) {
			isModify = 1;
			findViewById(R.id.layout_profile_account).setOnClickListener(this);
		} else {
			isModify = 0;
			findViewById(R.id.layout_profile_account).setOnClickListener(this);
		}

		// Each binding row shows the bound name, or a placeholder when empty.
		if (StringUtils.isNotEmpty(user.getSina())) {
			mTxWb.setText(user.getSina());
		} else {
			mTxWb.setText("未绑定");
		}

		if (StringUtils.isNotEmpty(user.getWx())) {
			mTvWx.setText(user.getWx());
		} else {
			mTvWx.setText("未绑定");
		}

		if (StringUtils.isNotEmpty(user.getTencent())) {
			mTvQQ.setText(user.getTencent());
		} else {
			mTvQQ.setText("未绑定");
		}

	}

	/**
	 * Single click handler for the title bar, every profile row and the area dialog's confirm
	 * button.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		// Account editing is allowed only once. After the server reports a modification, the row
		// only shows a toast.
		case R.id.layout_profile_account:
			if (isModify == 1) {
				showToask("您已修改过账号,无法再修改啦");
			} else if (isModify == 0) {
				intent = new Intent(this, ModifyAccountActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.layout_profile_sex:
			showSexDialog();
			break;
		case R.id.layout_profile_birthday:
			showDatePickerDialog(tvBirthday.getText().toString());
			break;
		case R.id.et_profile_voice:
			Intent intentVoice = new Intent();
			intentVoice.setClass(this, VoiceSignatureActivity.class);
			startActivity(intentVoice);

			break;
		case R.id.layout_profile_hobby:
			showHobbyDialog();
			break;
		case R.id.layout_profile_job:
			showJobDialog();
			break;
		case R.id.layout_profile_yearly:
			showYearlyDialog();
			break;
		case R.id.layout_profile_area:
			areaDialog.show();
			break;
		case R.id.layout_profile_phone:
			Intent intentPhone = new Intent(this, ModifyPhoneNumberActivity.class);
			startActivity(intentPhone);
			break;
		// The three binding screens use request codes 1001 to 1003. Each one reloads the user in
		// onActivityResult. The QQ and WB screens also receive the current binding.
		case R.id.layout_profile_qq:
			this.intent = new Intent();
			this.intent.setClass(this, TencentAdamin.class);
			this.intent.putExtra("user_qq", user.getTencent());
			this.startActivityForResult(this.intent, 1002);
			break;
		case R.id.layout_profile_wx:
			this.intent = new Intent();
			this.intent.setClass(this, WXActivity.class);
			this.startActivityForResult(this.intent, 1003);
			break;
		case R.id.layout_profile_wb:
			this.intent = new Intent();
			this.intent.setClass(this, WBActivity.class);
			this.intent.putExtra("user_sina", user.getSina());
			this.startActivityForResult(this.intent, 1001);
			break;
		// Confirm on the area dialog sends both cityId and provinceId, and mirrors them into
		// newUser and the label.
		case R.id.dialogSelectedAreaConfirmBtn:// 区域确定
			areaDialog.cancel();
			RegionCity city = areaDialog.getSelectedCity();
			RegionProvince province = areaDialog.getSelectedProvince();
			setSaveBtnVisible();
			apiParams.put("cityId", city.getCityId());
			apiParams.put("provinceId", province.getProvinceId());
			newUser.setProvinceId(province.getProvinceId());
			newUser.setCityId(city.getCityId());
			tvArea.setText(province.getProvince() + city.getCity());
			break;
		// The save button only receives this listener once setSaveBtnVisible has revealed it.
		case R.id.TOP_RIGHT_BUTTON:
			saveUserDetail();

			break;
		default:
			break;
		}
	}

	/**
	 * Opens the picker at the current birthday when it parses as three dash-separated numbers. For
	 * example, "1990-5-7" opens at (1990, 4, 7). Otherwise the picker opens at today. The maximum
	 * date is today, so future birthdays cannot be picked.
	 */
	private void showDatePickerDialog(String birthday) {
		Calendar calendar = Calendar.getInstance();
		if (StringUtils.isNotEmpty(birthday)) {
			if (birthday.split("-").length == 3) {
				String[] birthdays = birthday.split("-");
				int year = Integer.parseInt(birthdays[0]);
				int monthOfYear = Integer.parseInt(birthdays[1]) - 1;
				int dayOfMonth = Integer.parseInt(birthdays[2]);
				dialogDatePicker = new DatePickerDialog(this, mDateChangedListener, year, monthOfYear, dayOfMonth);
			}
		}
		// The dialog is kept in a field. After it has been created once, a later call with an
		// unparsable birthday reuses the previous dialog instead of opening at today.
		if (dialogDatePicker == null) {
			int year = calendar.get(Calendar.YEAR);
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			dialogDatePicker = new DatePickerDialog(this, mDateChangedListener, year, monthOfYear, dayOfMonth);
		}
		dialogDatePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		dialogDatePicker.show();
	}

	/**
	 * The sex list dialog is built once and reused. A tap maps the position into UserUtil.sex and
	 * passes that label to setSex.
	 */
	private void showSexDialog() {
		if (sexDialog == null) {
			HalfListView listview = new HalfListView(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, UserUtil.sex);
			listview.setAdapter(adapter);
			listview.setCacheColorHint(Color.TRANSPARENT);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setSex(UserUtil.sex[position]);
				}
			});
			sexDialog = new ListDialog(this, listview);
		}
		sexDialog.show();
	}

	/**
	 * Converts the chosen label into the server code and shows the save button only when the code
	 * differs from the stored one.
	 */
	public void setSex(String sex) {
		if (sexDialog != null) {
			if (sexDialog.isShowing()) {
				sexDialog.cancel();
			}
		}
		tvSex.setText(sex);
		String oldSex = user.getSex();
		// Only the label that matches this literal maps to "0". Every other label sends "1", which
		// mirrors the mapping in setData.
		if (sex.equals("女")) {
			apiParams.put("sex", "0");
			newUser.setSex("0");
		} else {
			apiParams.put("sex", "1");
			newUser.setSex("1");
		}
		if (!newUser.getSex().equals(oldSex)) {
			setSaveBtnVisible();
		}
	}

	public void showJobDialog() {
		if (jobDialog == null) {
			HalfListView listview = new HalfListView(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, UserUtil.jobs);
			listview.setAdapter(adapter);
			listview.setCacheColorHint(Color.TRANSPARENT);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setJob(UserUtil.jobs[position]);
				}

			});
			jobDialog = new ListDialog(this, listview);
		}
		jobDialog.show();
	}

	/**
	 * Unlike setSex, this always reveals the save button, even when the job is unchanged.
	 */
	public void setJob(String job) {
		if (jobDialog != null) {
			if (jobDialog.isShowing()) {
				jobDialog.cancel();
			}
		}
		tvJob.setText(job);
		setSaveBtnVisible();
		apiParams.put("job", job);
		newUser.setJob(job);
	}

	/**
	 * Built once and reused. setYearly already reveals the save button, so the extra call in the
	 * tap listener has no further effect.
	 */
	private void showYearlyDialog() {
		if (yearlyDialog == null) {
			HalfListView listview = new HalfListView(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, UserUtil.yearlys);
			listview.setAdapter(adapter);
			listview.setCacheColorHint(Color.TRANSPARENT);
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setYearly(UserUtil.yearlys[position]);
					setSaveBtnVisible();
				}
			});
			yearlyDialog = new ListDialog(this, listview);
		}
		yearlyDialog.show();
	}

	public void setYearly(String yearly) {
		if (yearlyDialog != null) {
			if (yearlyDialog.isShowing()) {
				yearlyDialog.cancel();
			}
		}
		tvYearly.setText(yearly);
		setSaveBtnVisible();
		apiParams.put("yearly", yearly);
		newUser.setYearly(yearly);
	}

	/**
	 * Rebuilds the hobby list on every open, so ticks always reflect the latest value. Unsaved
	 * edits in newUser take precedence over user.
	 */
	private void showHobbyDialog() {
		hobbyData = new ArrayList<SelectedHobby>();
		String userHobby = "";
		if (StringUtils.isNotEmpty(newUser.getHobby())) {
			userHobby = newUser.getHobby();
		} else if (StringUtils.isNotEmpty(user.getHobby())) {
			userHobby = user.getHobby();
		}
		// Hobbies are stored as one string joined with "/". An empty string splits to a single
		// empty entry, which matches no hobby.
		String[] userHobbys = userHobby.split("/");
		SelectedHobby hobby;
		for (int i = 0; i < UserUtil.hobbys.length; i++) {
			hobby = new SelectedHobby();
			hobby.setHobby(UserUtil.hobbys[i]);
			for (String hobbytmp : userHobbys) {
				if (hobbytmp.equals(hobby.getHobby())) {
					hobby.setIsSelected();
					break;
				}
			}
			hobbyData.add(hobby);
		}
		HalfListView listview = new HalfListView(this);
		final ProfileHobbyAdapter adapter = new ProfileHobbyAdapter(this, hobbyData);
		listview.setAdapter(adapter);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hobbyData.get(position).setSelected();
				adapter.notifyDataSetChanged();
			}

		});
		// Confirm joins the ticked hobbies in UserUtil.hobbys order. For example, ticking the
		// first and third gives "first/third". With nothing ticked, an empty hobby is sent and a
		// placeholder label is shown.
		hobbyDialog = new ListDialog(this, listview, new OnClickListener() {
			@Override
			public void onClick(View v) {
				hobbyDialog.cancel();
				String hobby = "";
				for (int i = 0; i < hobbyData.size(); i++) {
					if (hobbyData.get(i).isSelected()) {
						if (!hobby.equals("")) {
							hobby += "/";
						}
						hobby += hobbyData.get(i).getHobby();
					}
				}
				if (hobby.length() > 0) {
					tvHobby.setText(hobby);
				} else {
					tvHobby.setText("未填写");
				}
				newUser.setHobby(hobby);
				setSaveBtnVisible();
				apiParams.put("hobby", hobby);
			}
		});
		hobbyDialog.show();
	}

	/**
	 * An empty nickname blocks saving and focuses the field. Otherwise the name and motto are
	 * added only when they differ from user, and everything already in apiParams is posted as
	 * well.
	 */
	private void saveUserDetail() {
		if (StringUtils.isEmpty(etNickName.getText().toString())) {
			showToask(getString(R.string.tip_nickname_empty));
			etNickName.requestFocus();
		} else {
			// The comparison uses the raw text but the sent value is trimmed. A name differing
			// only by spaces is therefore sent trimmed.
			if (!etNickName.getText().toString().equals(user.getName())) {
				apiParams.put("name", etNickName.getText().toString().trim());
				newUser.setName(etNickName.getText().toString().trim());
			}
			if (!etMotto.getText().toString().equals(user.getMotto())) {
				apiParams.put("motto", etMotto.getText().toString());
				newUser.setMotto(etMotto.getText().toString());
			}
			requester.execute(new TypeReference<String>() {
			}.getType(), null, URLConstant.USER_SAVE_INFO, this);
		}
	}

	/**
	 * Idempotent. The text and listener are set only on the first reveal, and nothing in this
	 * class hides the button again.
	 */
	private void setSaveBtnVisible() {
		if (btnSave.getVisibility() == View.GONE) {
			btnSave.setVisibility(View.VISIBLE);
			btnSave.setText("保存");
			btnSave.setOnClickListener(this);
		}
	}

	/**
	 * Runs the tip check once per activity instance, on first focus, when the layout has size and
	 * the guide can be positioned.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFirst) {
			checkAndShowTips();
			isFirst = false;
		}
	}

	/**
	 * The guide shows only when the add tile is first in the grid, which means no photos are
	 * stored. It also needs the "isFirstProfileEdit" preference to be true, and that preference is
	 * flipped to false first, so the guide shows once.
	 */
	private void checkAndShowTips() {
		if (addPhoto != null) {
			if (userImageList.get(0) == addPhoto) {
				if (PreferenceUtils.getPrefBoolean(this, "isFirstProfileEdit", true)) {
					PreferenceUtils.setPrefBoolean(this, "isFirstProfileEdit", false);
					GuideDialog dialog = new GuideDialog(this);
					// Offsets are 100dp from the top and one eighth of the screen width from the
					// left. On a 1080px-wide screen the left offset is 1080 / 4 / 2 = 135px.
					dialog.showMagrinTopAndLeft(PixelUtil.dp2px(this, 100.0F), PixelUtil.getWidth(this) / 4 / 2,
							R.drawable.tip_profile_edit);
				}
			}
		}
	}

	/**
	 * Handles every sub-screen result, but only when resultCode is RESULT_OK. Cancelled results
	 * fall straight to the super call at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri;
			String path;
			switch (requestCode) {
			// Camera result. The image is at IMAGE_FILE_LOCATION, and that path is handed to
			// TailoringActivity through cacheMap under IMGTEMP_PATH.
			case 2:// 拍照
				path = IMAGE_FILE_LOCATION;
				if (path != null) {
					GaldezaApplication.cacheMap.put(CacheMapKeys.IMGTEMP_PATH, path);
					startPhotoZoom();
				}
				break;
			// Gallery result. A URI with an authority is resolved through the media store's DATA
			// column. One without an authority is treated as a file path. Both paths must have an
			// image file type before they go on to TailoringActivity.
			case 9:// 相册
				if (data != null) {
					uri = data.getData();
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						if (null == cursor) {
							Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!cursor.moveToFirst()) {
							cursor.close();
							Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));// 图片的路径值
						cursor.close();
						if (path != null) {
							if (FileUtil.isImage(FileUtil.getFileType(path))) {
								GaldezaApplication.cacheMap.put(CacheMapKeys.IMGTEMP_PATH, path);
								startPhotoZoom();
							} else {
								showToask("不是图片类型,请重新选择!");
							}
						}
					} else {
						if (FileUtil.isImage(FileUtil.getFileType(uri.getPath()))) {
							GaldezaApplication.cacheMap.put(CacheMapKeys.IMGTEMP_PATH, uri.getPath());
							startPhotoZoom();
						} else {
							showToask("不是图片类型,请重新选择!");
						}

					}
				}
				break;
			// Request code 11 takes a bitmap from the "data" extra and saves it in the cache dir
			// under a UUID name. That name becomes the pending icon, and the file is uploaded only
			// after a successful save.
			case 11:// 裁剪
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						String fileName = StringUtils.getUUID();
						file = new File(Constant.CACHE_DIR + "/" + fileName);
						file = FileUtil.saveFile(file, photo);
						BitmapFactory.decodeFile(file.getAbsolutePath());
						setSaveBtnVisible();
						newUser.icon = fileName;
						apiParams.put("icon", newUser.icon);
					}
				}
				break;
			// TailoringActivity's output path is read from cacheMap under IMGTEMP_PATH_2 and
			// decoded, and the upload starts. The key is removed only when decoding and queueing
			// succeed, and an IOException shows a failure toast.
			case PHOTORESOULT:
				if (data != null) {
					if (GaldezaApplication.cacheMap.containsKey(CacheMapKeys.IMGTEMP_PATH_2)) {
						String path2 = (String) GaldezaApplication.cacheMap.get(CacheMapKeys.IMGTEMP_PATH_2);
						if (path2 != null && !path2.equals("")) {
							try {
								Bitmap bitmap = BitmapUtil.getBitmapFronPath(MyProfileEditActivity.this, path2);
								uploadImage(bitmap);
								GaldezaApplication.cacheMap.remove(CacheMapKeys.IMGTEMP_PATH_2);
							} catch (IOException e) {
								e.printStackTrace();
								showToask("上传失败！");
							}
						}
					}
				}
				break;

			// The binding screen has changed the cached user, so user is reloaded and the labels
			// are redrawn.
			case 1001:
				// 编辑资料新浪绑定回调。
				user = GaldezaApplication.getInstance().getCurrentUser();
				setData();

				break;
			case 1002:
				// 编辑资料腾讯绑定回调。
				user = GaldezaApplication.getInstance().getCurrentUser();
				setData();
				break;
			case 1003:
				// 编辑资料微信绑定回调。
				user = GaldezaApplication.getInstance().getCurrentUser();
				setData();
				break;
			}
		}
		// Runs for every result, including the non-OK ones skipped above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		String dataString;
		if (URLConstant.USER_ALL_INFO.equals(url)) {
			// The counter grows even when the reply code is not "200". A failed first fetch
			// therefore stops later replies from resetting newUser.
			MGetinfoCount++;
			if ("200".equals(code)) {
				JSONObject json = JSON.parseObject((String) data);
				dataString = json.getJSONObject("userNewInfo").toJSONString();
				String userId = user.getKeyId();
				// The parsed user does not keep the local keyId, so it is copied over before the
				// user is saved to the database and set as the current user.
				user = JSON.parseObject(dataString, User.class);
				user.setKeyId(userId);
				UserDBManager.getManager().modifyProfile(user);
				GaldezaApplication.getInstance().setCurrentUser(user);

				// Only the first reply after onCreate replaces newUser. Later replies, such as
				// those after returning from a sub-screen, keep the pending edits.
				if (MGetinfoCount < 2) {
					newUser = user;
				}
				if (json.containsKey("userImageList")) {
					dataString = json.getJSONArray("userImageList").toJSONString();
					userImageList = JSON.parseObject(dataString, new TypeReference<List<UserImage>>() {
					}.getType());
					UserImageDBManager.getManager().save(userImageList);
					initPhotoData();
				}
				// setData overwrites the text fields from the server copy. From the second reply
				// on, the text the user typed is put back.
				String typedName = etNickName.getText().toString();
				String typedMotto = etMotto.getText().toString();
				setData();
				if (MGetinfoCount > 1) {
					etNickName.setText(typedName);
					etMotto.setText(typedMotto);
				}
			}
		} else if (URLConstant.USER_SAVE_INFO.equals(url)) {
			// A successful save stores newUser locally and raises the shared "ischanged" flag. It
			// then finishes the avatar work started by crop or by set-as-avatar.
			if ("200".equals(code)) {
				if (apiParams.get("icon") != null)
					user.setIcon((String) apiParams.get("icon"));
				UserDBManager.getManager().modifyProfile(newUser);
				isChanged = true;
				GaldezaApplication.cacheBooleanMap.put("ischanged", isChanged);
				showToask("修改成功");

				// The cropped file is uploaded under newUser's web icon key. On completion it is
				// renamed in the cache to the MD5 of its icon URL, and any move error is
				// swallowed.
				if (file != null) {
					FileUploader.asyncUpload(newUser.getWebIcon(), file, new FileUploader.OnUploadCallBack() {
						@Override
						public void complete(String key, File file) {
							try {
								FileUtils.moveFile(file, new File(Constant.CACHE_DIR + "/"
										+ MD5Util.getMD5(BuildIconUrl.getIconUrl(newUser.getWebIcon()))));
							} catch (Exception e) {
							}
						}

						@Override
						public void failed(Exception e, String key) {
							showToask("头像上传失败：" + e.toString());
						}
					});
				}
				// Set-as-avatar follow-up. The chosen image is marked in the local table and sent
				// to the order endpoint with showOrder "1". mImgKeyid is then cleared.
				if (mImgKeyid != null) {
					UserImageDBManager.getManager().updateImage(mImgKeyid);
					initPhotoData();
					apiParams.put("keyId", mImgKeyid);
					apiParams.put("showOrder", "1");
					requester.execute(URLConstant.USERIMAGE_UPDATEIMAGEORDER, this);
					mImgKeyid = null;
				}
			} else {
				showToask("修改失败");
			}
		} else if (URLConstant.USER_IMAGE_DELETE.equals(url)) {
			// A successful delete removes the image named by mImgKeyid from the local table and
			// redraws the grid. A failure code keeps the local copy.
			if ("200".equals(code)) {
				showToask("删除成功");
				UserImageDBManager.getManager().delete(mImgKeyid);
				initPhotoData();
				isChanged = true;
				GaldezaApplication.cacheBooleanMap.put("ischanged", isChanged);
				mImgKeyid = null;
			}
			// Runs for both success and failure codes, so parked profile fields always return
			// after a delete reply.
			restorePendingParams();
		} else if (URLConstant.USER_IMAGE_ADD.equals(url)) {
			// The reply body is the server's UserImage, and it is stored locally before the grid
			// is rebuilt.
			if ("200".equals(code)) {
				showToask("上传成功");
				UserImageDBManager.getManager().save((UserImage) data);
				initPhotoData();
				isChanged = true;
				GaldezaApplication.cacheBooleanMap.put("ischanged", isChanged);
			}
			// icon and thumbIcon are removed for any add reply so that a later profile save does
			// not carry a photo's keys as the avatar.
			apiParams.remove("icon");
			apiParams.remove("thumbIcon");
		} else if (URLConstant.USERIMAGE_UPDATEIMAGEORDER.equals(url)) {
			boolean isOk = "200".equals(code);
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		hideProgressDialog();
		if (URLConstant.USER_SAVE_INFO.equals(url)) {
			showToask("修改失败");
		} else if (URLConstant.USER_IMAGE_DELETE.equals(url)) {
			restorePendingParams();
		} else if (URLConstant.USER_IMAGE_ADD.equals(url)) {
			apiParams.remove("icon");
			apiParams.remove("thumbIcon");
		}
	}

	/**
	 * keyId belongs to the delete request, so it is dropped. Parked entries return only where
	 * apiParams has no value yet, which means a value set while the delete was in flight wins over
	 * the parked one.
	 */
	private void restorePendingParams() {
		apiParams.remove("keyId");
		if (pendingParams != null) {
			for (Map.Entry<String, Object> entry : pendingParams.entrySet()) {
				if (!apiParams.containsKey(entry.getKey())) {
					apiParams.put(entry.getKey(), entry.getValue());
				}
			}
			pendingParams = null;
		}
	}

	/**
	 * Adds userId from newUser to the shared map on every call and returns the map itself, not a
	 * copy.
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("userId", newUser.getKeyId());
		return apiParams;
	}

	/**
	 * Only profile saves show a progress dialog here. Deletes and uploads open their own dialog
	 * before sending.
	 */
	@Override
	public void onRequest(String url) {
		if (URLConstant.USER_SAVE_INFO.equals(url)) {
			showProgressDialog("正在修改，请稍候...");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Reveals save when the nickname differs from the stored name, or when the motto differs and
	 * is not the literal "无". Reverting the text does not hide the button again.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (!etNickName.getText().toString().equals(user.getName())) {
			setSaveBtnVisible();
		}
		if (!etMotto.getText().toString().equals(user.getMotto()) && !etMotto.getText().toString().equals("无")) {
			setSaveBtnVisible();
		}
	}

	/**
	 * Long press is not consumed, so it behaves like no handler.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	/**
	 * Tapping the add tile opens the source choice. Tapping a photo remembers its position and
	 * opens the avatar/delete choice, which is answered in wayback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (userImageList.get(position).getKeyId().equals("-99")) {
			if (mDia == null) {
				mDia = new ChooseWayDialog(this);
				mDia.setWayBack(new ProOperationListener());
				mDia.setTitle("拍照或者从相册选择");
				mDia.setData("相册", "拍照", null);
			}
			mDia.show();
		} else {
			mChooseItem = position;
			if (mChooseDialog == null) {
				mChooseDialog = new ChooseWayDialog(this);
				mChooseDialog.setWayBack(this);
				mChooseDialog.setData("设置为头像", "删除图片", null);
			}
			mChooseDialog.show();
		}
	}

	/**
	 * Choice callback for the add tile. Gallery results return as request code 9 and camera
	 * results as request code 2.
	 */
	class ProOperationListener implements ChooseBack {

		@Override
		public void wayback(int i) {
			switch (i) {
			case 0:
				Intent intentFromGallery = new Intent();
				intentFromGallery.setAction(Intent.ACTION_PICK); // 媒体库
				intentFromGallery.setType("image/*"); // 选择图片
				startActivityForResult(intentFromGallery, 9);
				mDia.cancel();
				break;
			case 1:
				takePhoto();
				mDia.cancel();
				break;
			}
		}

	}

	/**
	 * Choice callback for an existing photo. Both branches do nothing unless mChooseItem holds a
	 * position.
	 */
	@Override
	public void wayback(int i) {
		switch (i) {
		case 0:
			if (-1 != mChooseItem) {
				UserImage img = userImageList.get(mChooseItem);
				// Set-as-avatar sends the photo's large and thumbnail keys through the profile
				// save endpoint. mImgKeyid is set after the request is issued and is read when the
				// save reply arrives.
				apiParams.put("userId", user.getKeyId());
				apiParams.put("bigPic", img.getIcon());
				apiParams.put("icon", img.getThumbIcon());
				newUser.icon = img.getThumbIcon();
				requester.execute(new TypeReference<String>() {
				}.getType(), null, URLConstant.USER_SAVE_INFO, this);
				mChooseItem = -1;
				mImgKeyid = img.getKeyId();
			}
			break;
		case 1:
			if (-1 != mChooseItem) {
				UserImage img = userImageList.get(mChooseItem);
				// Cleared so that pending profile fields are not sent with the delete request. They
				// are kept aside and put back once the delete answers.
				pendingParams = new HashMap<String, Object>(apiParams);
				apiParams.clear();
				apiParams.put("userId", user.getKeyId());
				apiParams.put("keyId", img.getKeyId());
				requester.execute(new TypeReference<JSONObject>() {
				}.getType(), null, URLConstant.USER_IMAGE_DELETE, this);
				showProgressDialog("正在删除，请稍候");
				// mImgKeyid is what the delete branch of onSuccess removes from the local table.
				mImgKeyid = userImageList.get(mChooseItem).getKeyId();
				mChooseItem = -1;
			}
			break;
		}

	}

	/**
	 * 上传照片
	 * 
	 * @param bitmap
	 * @throws IOException
	 */
	private void uploadImage(Bitmap bitmap) throws IOException {
		// Reuses one UserImage. The timestamp keyId is only a local value, and the stored copy
		// comes from the add reply.
		if (newPhoto == null) {
			newPhoto = new UserImage();
			newPhoto.setUserId(user.getKeyId());
		} else {
			newPhoto.reset();
		}
		String iconKey = StringUtils.getUUID();
		// Full and thumbnail keys share one UUID, and the full image has "_800" appended. For
		// example, uuid "abc" gives "abc_800" and "abc".
		newPhoto.setKeyId(String.valueOf(System.currentTimeMillis()));
		newPhoto.setIcon(iconKey + "_800");
		newPhoto.setThumbIcon(iconKey);
		Bitmap thumbnail = BitmapUtil.getThumbnail(bitmap, newPhoto.getThumbIcon());
		File file = new File(Constant.CACHE_DIR + "/" + newPhoto.getIcon());
		file.createNewFile();
		// The full image is written at JPEG quality 80 to the cache file named by its key. That
		// file is what gets uploaded.
		BitmapUtil.saveBitmap(bitmap, file, 80);
		isSubmitToServer = false;
		showProgressDialog("正在上传照片，请稍候");
		// Without a thumbnail, the full-size key also serves as the thumbnail key and only one
		// file is uploaded.
		if (thumbnail == null) {
			newPhoto.setThumbIcon(newPhoto.getIcon());
			uploadFileCount = 1;
			FileUploader.asyncUpload(newPhoto.getIcon(), file, this);
			bitmap.recycle();
		} else {
			// Two uploads, with the thumbnail file expected at CACHE_DIR/<thumb key>. The bitmaps
			// are recycled after queueing because the uploads read the files.
			uploadFileCount = 2;
			FileUploader.asyncUpload(newPhoto.getIcon(), file, this);// upload full image
			FileUploader.asyncUpload(newPhoto.getThumbIcon(), new File(Constant.CACHE_DIR + "/"
					+ newPhoto.getThumbIcon()), this);// upload thumb
			thumbnail.recycle();
			bitmap.recycle();
		}
	}

	/**
	 * Needs mounted external storage. The temp file is created once per instance and reused for
	 * every capture.
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (tmpFile == null) {
				tmpFile = new File(IMAGE_FILE_LOCATION);
				if (!tmpFile.exists()) {
					try {
						tmpFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
			startActivityForResult(intent, 2);
		} else {
			showToask("请先插入内存卡！");
		}
	}

	/**
	 * TailoringActivity gets no extras. The source path travels through cacheMap under
	 * IMGTEMP_PATH, which is set just before this call.
	 */
	public void startPhotoZoom() {
		Intent intent = new Intent(this, TailoringActivity.class);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	public synchronized void complete(String key, File file) {
		// The add request goes out on the first file that finishes, not after all files are done.
		// The counters below only track arrivals. Uploads complete on their own threads, hence
		// synchronized.
		if (!isSubmitToServer) {
			isSubmitToServer = true;
			apiParams.put("userId", user.getKeyId());
			apiParams.put("icon", newPhoto.getIcon());
			apiParams.put("thumbIcon", newPhoto.getThumbIcon());
			requester.execute(new TypeReference<UserImage>() {
			}.getType(), null, URLConstant.USER_IMAGE_ADD, this);
		}
		// With two files the counter goes 1, then 2, and at 2 it resets to 0, ready for the next
		// photo.
		uploadFileCountTmp++;
		if (uploadFileCountTmp == uploadFileCount) {
			uploadFileCountTmp = 0;
		}
	}

	/**
	 * Any file failure hides the dialog and shows a toast. isSubmitToServer is not reset, so if
	 * the other file still finishes, the add request may already have been sent.
	 */
	@Override
	public void failed(Exception e, String key) {
		hideProgressDialog();
		showToask("上传失败");
	}
}

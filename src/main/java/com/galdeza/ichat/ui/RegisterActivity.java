/*
 * Drives the sign-up screen. It checks the phone number, asks the server for a verification code
 * and then locks the request button through a per-second countdown. The avatar comes from the
 * gallery or the camera, goes through a crop screen, and is shrunk into a cached file. On submit
 * it validates every field in turn, uploads the avatar when a new one was picked, and only then
 * sends the registration request. A successful result opens the login screen with the new user.
 * The image steps pass file paths to each other through GaldezaApplication.cacheMap, and the
 * request codes 2, 9 and PHOTORESOULT link each launched screen to its branch in onActivityResult.
 */
package com.galdeza.ichat.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.CompileUtil;
import com.galdeza.ichat.dialog.ChooseWayDialog;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.more.WebViewActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

/**
 * App注册界面
 */
public class RegisterActivity extends CommonBaseActivity implements HttpAPIResponser,View.OnClickListener{

	private EditText etPhoneNumber;//手机号码   
	private EditText etPassword;//密码
	private EditText etCheckCode;//校验码
	private EditText etNickName;//昵称
	private Button btnAskCaptcha;//点击获取验证码按钮
	private ImageView icon;// 头像
	private ChooseWayDialog mDia;//选择对话框
	/**
	 * Compressed avatar file written after cropping; while it is null, doRegister refuses to
	 * register.
	 */
	private File file;
	private Button topBackBtn;// 顶部返回按钮
	private RadioGroup sexRdoGroup;//性别选择
	private Button registerBtn;//注册按钮
	/**
	 * Built on the UI thread in initViews, so button text changes from timer ticks run on the main
	 * thread.
	 */
	private Handler countdownHandler;	//通过Handler实现倒计时效果
	/**
	 * Value shown on the next tick; the timer task posts it and then decrements it.
	 */
	private int countdownSecond;			//倒计时间 
	private Timer countdownTimer;		//倒计时定时器					
	private HttpAPIRequester requester;
	//被推荐人手机号码
	private EditText refereesPhone;
	
	/**
	 * Collects name, phone, sex and the avatar's server key across the form steps; onSuccess
	 * copies sex and icon back onto the user the server returns.
	 */
	private User newUser = new User();
	private String strPhone;//定义全局变量记住手机号码
	private String strCheckCode;//定义全局变量记住校验码
	/**
	 * Camera output path; takePhoto writes here and request code 2 hands it to the crop screen.
	 */
	private static final String IMAGE_FILE_LOCATION = Constant.CACHE_DIR+"/temp.jpg";//temp file
	/**
	 * Request code for the crop screen, kept apart from 2 (camera) and 9 (gallery).
	 */
	public static final int PHOTORESOULT = 1000;// 结果
	private File tmpFile;
	private int COUNTDOWN_TIME = 120;	//定义倒计时时间,为120秒钟
	//是否需要上传图像到图片服务器
	private boolean isNeedUpload = false;
	/**
	 * Phone number the last code was requested for; the text watcher compares against it to spot
	 * an edited number.
	 */
	private String mGetCodePhone = null;

	/**
	 * Clears IMGTEMP_PATH so the crop screen cannot pick up a path left over from an earlier
	 * visit.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//清空预先设置任何path
		GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, "");
		setContentView(R.layout.activity_register);
		initViews();
	}
	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		etPhoneNumber = (EditText) findViewById(R.id.reg_et_phone);
		etNickName = (EditText) findViewById(R.id.reg_et_nick_name);
		etPassword = (EditText) findViewById(R.id.reg_et_password);
		etCheckCode = (EditText) findViewById(R.id.reg_et_check_code);
		refereesPhone = (EditText) findViewById(R.id.refereesPhone);
		
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// If the user edits the number after asking for a code, the countdown stops and
				// the button is enabled again, so a code can be requested for the new number.
				if(mGetCodePhone!=null&&
						!etPhoneNumber.getText().toString().equals(mGetCodePhone)) {
					cancelCountdown();
					//设置控件事件(添加点击事件)
					btnAskCaptcha.setOnClickListener(RegisterActivity.this);
					btnAskCaptcha.setText(getResources().getString(R.string.reg_ask_captcha));
					btnAskCaptcha.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		icon = (ImageView) findViewById(R.id.icon);
		icon.setOnClickListener(this);
		
		//显示返回按钮
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		topBackBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		topBackBtn.setOnClickListener(this);
		topBackBtn.setVisibility(View.VISIBLE);
		
		sexRdoGroup = (RadioGroup) findViewById(R.id.reg_sex_radioGroup);//单选按钮组
		
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("注册");
		registerBtn = (Button) findViewById(R.id.btn_reg);
		registerBtn.setOnClickListener(this);
		
		TextView tvRegAgreement = (TextView) findViewById(R.id.tv_reg_agreement);
		tvRegAgreement.setOnClickListener(this);
		
		btnAskCaptcha = (Button) findViewById(R.id.btn_ask_captcha);
		btnAskCaptcha.setOnClickListener(this);
		
		/*初始化countdownHandler*/
		countdownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages arrive as 120, 119 … 1 and then 0. Zero stops the timer and restores
				// the button, so the wait lasts about 121 one-second ticks.
				if(msg.what == 0) { 
					cancelCountdown();
					//设置控件事件(添加点击事件)
					btnAskCaptcha.setOnClickListener(RegisterActivity.this);
					btnAskCaptcha.setText(getResources().getString(R.string.reg_ask_captcha));
					btnAskCaptcha.setClickable(true);
				} else {
					btnAskCaptcha.setText("获取验证码("+msg.what+")");
				}
				super.handleMessage(msg);
			}
		};
		requester = HttpAPIRequester.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ask_captcha:// 获取验证码
			getCheckCode();
			break;
		case R.id.icon:
			// The dialog is built once and reused; its option order (gallery, camera) matches
			// indexes 0 and 1 in RegistOnOperationListener.wayback.
			if(mDia==null){
				mDia = new ChooseWayDialog(RegisterActivity.this);
				mDia.setWayBack(new RegistOnOperationListener());
				mDia.settitle("拍照或者从相册选择");
				mDia.setData("相册","拍照",null);
			}
			mDia.show();
			break;
		case R.id.TOP_BACK_BUTTON:// 返回
			finish();
			break;
		case R.id.btn_reg:// 注册
			doRegister();
			break;
		case R.id.tv_reg_agreement:// 用户协议
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", URLConstant.REGISTER_AGREEMENT);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	 /**
	  * 请求验证码
	  */
	 private void getCheckCode() {
		 strPhone = etPhoneNumber.getText().toString();
	     if (StringUtils.isEmpty(strPhone)) {
	         showToask(getString(R.string.tip_phone_empty));
	         etPhoneNumber.requestFocus();
	     } else if (!CompileUtil.IsPhone(strPhone.trim())) {// 验证手机号格式
	         showToask(getString(R.string.tip_phone_format_error));
	         etPhoneNumber.requestFocus();
	     } else {
	    	 // Stored before the server answers, so the text watcher reacts to edits even while
	    	 // the request is pending.
	    	 mGetCodePhone = strPhone;
	    	 apiParams.clear();
	         // checkType 0 is sent with every code request from this screen.
	         apiParams.put("checkType",0);//校验类型
	    	 apiParams.put("phone",strPhone);
	    	 requester.execute(apiParams, URLConstant.USER_CHECKCODE_URL, this);
	    	 showProgressDialog("正在获取验证码，请稍候");
	     }
	 }
	 
	 //添加倒计时功能
	 /*初始化倒计时*/
	private void startCountdown() { 
		// The null check keeps a second request from starting a second timer while one is running.
		if(countdownTimer == null) {
			countdownTimer = new Timer(); 
			countdownSecond = COUNTDOWN_TIME;	//重新为定时器变量赋值
			//解除控件事件(解除点击事件)
			btnAskCaptcha.setOnClickListener(null);
			btnAskCaptcha.setClickable(false);
			// Delay 0 gives an immediate tick, and then one every 1000 ms.
			countdownTimer.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = countdownSecond--;
				countdownHandler.sendMessage(msg);
				}
			},0,1000);
		}
	}
	/* 停止倒计时 */
	private void cancelCountdown() {
		// Nulling the field lets startCountdown build a new Timer next time; a cancelled Timer
		// cannot be scheduled again.
		if(countdownTimer != null) {
			countdownTimer.cancel(); 
			countdownTimer = null;
		}
	}
	@Override
	public void onDestroy() { 
		super.onDestroy();
		// Stops the timer so no more ticks reach the handler once the screen is gone.
		cancelCountdown(); 
	}
	/**
	 * 用户注册
	 */
	private void doRegister() {
		// Checks run in a fixed order: avatar, nickname, phone, password (non-empty, 6–16
		// characters, no leading or trailing space), a six-character code, then the optional
		// referee phone. Only the first failure is shown.
		apiParams.clear();
		if (file == null) {
			showToask(getString(R.string.tip_avatar_empty));
		} else if (StringUtils.isEmpty(etNickName.getText())) {// 昵称
			showToask(getString(R.string.tip_nickname_empty));
			etNickName.requestFocus();
		} else {
			newUser.name = etNickName.getText().toString();
			strPhone = etPhoneNumber.getText().toString();
			if (StringUtils.isEmpty(strPhone)) {
				showToask(getString(R.string.tip_phone_empty));
				etPhoneNumber.requestFocus();
			} else if (!CompileUtil.IsPhone(strPhone.trim())) {
				showToask(getString(R.string.tip_phone_format_error));
				etPhoneNumber.requestFocus();
			} else if (StringUtils.isEmpty(etPassword.getText())) {// 密码
				showToask(getString(R.string.tip_password_empty));
				etPassword.requestFocus();
			} else {
				newUser.setPassword(etPassword.getText().toString());
				// Length is counted on the raw text, so "abc12" (5) fails and "abc123" (6) passes.
				if (etPassword.getText().toString().length() < 6||etPassword.getText().toString().length() > 16) {
					showToask(getString(R.string.tip_password_format_error));
					etPassword.requestFocus();
				}else if(etPassword.getText().toString().startsWith(" ")||
						etPassword.getText().toString().endsWith(" ")){
					showToask("密码格式错误,不能以空格开头或结尾");
				}else {
					newUser.phone = strPhone;
					strCheckCode = etCheckCode.getText().toString();
					if (StringUtils.isEmpty(strCheckCode)) {
						showToask(getString(R.string.tip_captcha_empty));
					} else if(strCheckCode.trim().length()!=6){
						showToask(getString(R.string.tip_captcha_format_error));
					}else{
						String refereesPhoneStr  =  refereesPhone.getText().toString();
						// The referee phone is optional; when given, a malformed one aborts the
						// whole submit before any request.
						if (StringUtils.isNotEmpty(refereesPhoneStr)){
							if(!CompileUtil.IsPhone(refereesPhoneStr.trim())){
								showToask(getString(R.string.tip_refereesPhone_error));
								return;
							}else{
								apiParams.put("refereesPhone",refereesPhoneStr);
							}
						}
						apiParams.put("name",newUser.name);
						// Only the MD5 of the password goes to the server; the plain text stays in
						// the field for onSuccess.
						apiParams.put("password",MD5Util.getMD5(etPassword.getText().toString()));
						apiParams.put("phone",newUser.phone);
						apiParams.put("checkCode",strCheckCode);
						// Any selection other than the male button, including none, maps to "0".
						if(sexRdoGroup.getCheckedRadioButtonId() == R.id.reg_male_radioBtn){//点击的是男生复选框
							newUser.sex = "1";
						}else{
							newUser.sex = "0";
						}
						apiParams.put("sex",newUser.sex);
						showProgressDialog("正在注册，请稍后......");
						//提交头像在服务器上的键名
						if(StringUtils.isNotEmpty(newUser.icon)){
							apiParams.put("icon", newUser.icon);
						}
						// A freshly cropped avatar is uploaded first under the key newUser.icon,
						// and the register call is chained in the upload callback. Without a
						// pending upload the register request goes out at once.
						if(file != null && isNeedUpload){
							FileUploader.asyncUpload(newUser.icon, file, new FileUploader.OnUploadCallBack() {
								
								@Override
								public void complete(String key, File file) {
									isNeedUpload = false;
									// The params come from apiParams filled above, which
									// getRequestParams returns; isNeedUpload is cleared so a retry
									// does not upload the same file again.
									requester.execute(new TypeReference<User>(){}.getType(), null,URLConstant.USER_REGISTER_URL, RegisterActivity.this);
									try {
										//文件上传成功,重命名本地缓存文件名
										FileUtils.moveFile(file, new File(Constant.CACHE_DIR+"/"+MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(newUser.icon))));
									} catch (Exception e) {
									}
								}
								
								@Override
								public void failed(Exception e, String key) {
									// An upload failure goes through the register-failure path,
									// which hides the progress dialog and shows the registration
									// error.
									onFailed(new Exception("File upload failed"), URLConstant.USER_REGISTER_URL);
								}
							});
						}else {
							requester.execute(new TypeReference<User>(){}.getType(), null,URLConstant.USER_REGISTER_URL, this);
						}
					}
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// The camera wrote to IMAGE_FILE_LOCATION through EXTRA_OUTPUT, so the result intent
			// is not read.
			case 2:				//拿相机的数据,存入头像临时缓存变量
				String path3 = IMAGE_FILE_LOCATION;
				GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, path3);
				startPhotoZoom();
				break;
			case  9:
				if (data == null) {
					break;
				} else {
					Uri uri = data.getData();
					// A content URI (one with an authority) is looked up in the media store to get
					// its file path. A URI without one, such as a file URI, already carries the
					// path.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri,new String[] {MediaStore.Images.Media.DATA }, null,null, null);
						if (null == cursor) {
							Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						// An empty cursor means the media store has no row for this image; the
						// cursor is closed before returning.
						if (!cursor.moveToFirst()) {
							cursor.close();
							Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, path);
						startPhotoZoom();
					} else {
						GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, uri.getPath());
						startPhotoZoom();
					}
				}
				break;
				///裁剪
			case PHOTORESOULT:			//拿到了剪裁完的数据,显示到界面上
				// The crop screen leaves its output path under IMGTEMP_PATH_2; it is removed after
				// use so the next crop result cannot reuse it.
				if(GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2)) {
					String filepath = (String) GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2);
					if(filepath != null&&!filepath.equals("")) {
						Bitmap bitmap = ImageUtils.getBitMap(filepath);
						String filename = StringUtils.getUUID();
						// The thumbnail is saved under a random UUID name in CACHE_DIR, and file
						// points at that saved copy.
						bitmap = BitmapUtil.getThumbnail(bitmap,filename);		//尺寸压缩,存储为指定名称的文件
						file = new File(Constant.CACHE_DIR+"/"+filename);
						icon.setImageBitmap(bitmap);					//展示到界面上
						//生成头像在服务器上的键名,需要提交到服务器
						newUser.icon = StringUtils.getUUID();
						// Each new crop makes a fresh server key and sets the upload flag, so a
						// replaced avatar is uploaded under a new key.
						isNeedUpload = true;
						//清空任何剪裁用数据
						GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2);
					}

				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onSuccess(Object data,List<?> datalist,Page page,String resultCode, String url) {
		hideProgressDialog();
		// Both requests report here; the URL tells the verification-code reply apart from the
		// registration reply.
		if (url.equals(URLConstant.USER_CHECKCODE_URL)){//验证码获取请求
			if("200".equals(resultCode)){
				showToask("验证码发送成功，请注意查收");
				startCountdown();
			}else {
				ReturnCodeUtil.showToast(resultCode);
				// For result code "3" focus moves back to the phone field.
				if("3".equals(resultCode)){
					etPhoneNumber.requestFocus();
				}
			}
		}else{
			if("200".equals(resultCode)){
				showToask("注册成功");
				User user = (User) data;
				Intent intent = new Intent(this,LoginActivity.class);
				// The returned user gets the plain password, the chosen sex and the avatar key
				// before it is handed to LoginActivity as "newUser".
				user.setPassword(etPassword.getText().toString());//设置密码
				user.sex = newUser.sex;//为前端获取到性别
				user.icon = newUser.icon;//为前端获取到头像对应的服务器的键名
				intent.putExtra("newUser", user);//存入从服务端返回的user
				startActivity(intent);
				finish();
			}else{
				ReturnCodeUtil.showToast(resultCode);
			}
		}
	}
	@Override
	public void onFailed(Exception e,String url) {
		hideProgressDialog();
		// The failure message depends on the URL; avatar upload failures arrive with the register
		// URL.
		if (url.equals(URLConstant.USER_CHECKCODE_URL)){//验证码获取请求失败
			showToask("获取验证码失败");
		}else{
			showToask("注册失败，请重试");
		}
	}
	@Override
	public Map<String, Object> getRequestParams() {
		// Returns the shared map filled by getCheckCode or doRegister; each of those clears it
		// first.
		return apiParams;
	}
	@Override
	public void onRequest(String url) {
	}
	
	
	class RegistOnOperationListener implements ChooseWayDialog.ChooseBack {
		@Override
		public void wayback(int i) {
			// Index 0 opens the gallery (result code 9) and 1 the camera (result code 2); the
			// dialog is dismissed after starting either.
			switch (i) {
			case 0:
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				intentFromGallery.setType("image/*"); 
				startActivityForResult(intentFromGallery,9);
				mDia.cancel();
				break;
			case 1:
				// 调用照相机
				takePhoto();
				mDia.cancel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom() {
		Intent intent = new Intent(this, TailoringActivity.class);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/** 拍照 */
	private void takePhoto() {
		String status = Environment.getExternalStorageState();
		// The camera writes into CACHE_DIR, so capture is refused unless external storage is
		// mounted.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			showToask("请先插入内存卡！");
			return;
		} else {
			// The temp file is created once and reused; each capture overwrites it.
			if (tmpFile == null) {
				tmpFile = new File(IMAGE_FILE_LOCATION);
				if (!tmpFile.exists()) {
					try {
						tmpFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						showToask(e.getLocalizedMessage());
					}
				}
			}
			Intent getImageFromCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			getImageFromCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tmpFile));
			startActivityForResult(getImageFromCamera, 2);
		}
	}
}

/*
 * Collects a partner application for a chosen friend. Picking a friend triggers a server lookup of
 * that friend's eligibility, and the user then enters a real name, an ID number and front and
 * optional back ID card images from the camera or the gallery. Each image is scaled, turned
 * landscape and written under Constant.CACHE_DIR with a UUID name, and only those names go in the
 * submit request; the files are uploaded after the server accepts it. Both requests share
 * apiParams, which getRequestParams hands to the requester, and onSuccess routes each response by
 * its tag.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.PartnersApply;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.ParternApplyUpCardDialog;
import com.galdeza.ichat.component.PhotoViewsDialog;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.LogUtils;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class PartnerApplyActivity extends CommonBaseActivity implements HttpAPIResponser, ParternApplyUpCardDialog.OnOperationListener, View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

	/**
	 * Shared requester; responses come back through this activity's HttpAPIResponser callbacks.
	 */
	public HttpAPIRequester mRequester;
	// Camera激活时使用
	public static final int CAMERA = 100;
	//开启本地相册时使用
	public static final int PHOTO = 101;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Slot markers stored in mType to say which card side a pending camera or gallery result
	 * fills; they are not request codes.
	 */
	public static final int PHOTOHRAPH_IDCARD = 1;
	public static final int PHOTOHRAPH_IDCARD_BACK = 3;
	public static final int ChooseFriend = 4;
	public Friend mFriend;
	private ParternApplyUpCardDialog mIDCardDialog;

	/**
	 * Cached front image file, null until one is saved; doSubmit refuses to send while it is null.
	 */
	public File mIDCARD;
	/**
	 * UUID file name of the front image, sent as cardFicon and used as its upload name; non-null
	 * also means a preview can be enlarged.
	 */
	private String mIdCardPic1;
	private String mIdCardPic2;
	public File mIDCARD_BACK;
	private ImageView mImgIdCard;
	private ImageView mImgIdCardBack;
	private TextView mName;
	private EditText mEdtIdcard;
	private int mType = 0; //调用相机和照相 照的哪张
	PartnersApply mPartner;

	 private TextView applyPhone, jcoiniscanapply, jcardiscanapply,jcoinneed, jcardneed,childNum;
	 private EditText mRealName;
	 private TextView mBtnSubmit;
	 /**
	  * Set by the eligibility lookup; onFocusChange only re-enables submit while it is true.
	  */
	 private boolean isCanApply;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_apply);

		mRequester = HttpAPIRequester.getInstance();
		mPartner = (PartnersApply) this.getIntent().getSerializableExtra("partner");
		initView();
		// The dialog reports the user's choice through onSelectPhoto or onTakePhoto.
		mIDCardDialog = new ParternApplyUpCardDialog(this);
		mIDCardDialog.setOnOperationListener(this);
		mDialog = new PhotoViewsDialog(this);
	}
	
	
	private void initView() 
	{
		this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		this.findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView)this.findViewById(R.id.TITLE_TEXT)).setText("伙伴申请");
		mBtnSubmit = ((TextView)this.findViewById(R.id.submit_data));
		mBtnSubmit.setOnClickListener(this);
		applyPhone =(TextView)this.findViewById(R.id.tv_applyphone);
		jcoiniscanapply =(TextView)this.findViewById(R.id.jcoiniscanapply);
		jcardiscanapply =(TextView)this.findViewById(R.id.jcardiscanapply);
		jcoinneed =(TextView)this.findViewById(R.id.jcoinneed);
		jcardneed =(TextView)this.findViewById(R.id.jcardneed);
		
	    childNum=(TextView)this.findViewById(R.id.tv_childnum);
		
		
		mName =(TextView)this.findViewById(R.id.tv_friend_name);
		mRealName =(EditText)this.findViewById(R.id.edt_name_real);
		mImgIdCard=(ImageView)this.findViewById(R.id.img_photo_idcard);
		mImgIdCard.setOnClickListener(this);
		mImgIdCardBack=(ImageView)this.findViewById(R.id.img_photo_idcardback);
		mImgIdCardBack.setOnClickListener(this);
		mEdtIdcard =(EditText)this.findViewById(R.id.edt_idcard_number);
	
		this.findViewById(R.id.lin_choosefriend).setOnClickListener(this);
		this.findViewById(R.id.img_idcard_choose).setOnClickListener(this);
		this.findViewById(R.id.img_idcard_back_choose).setOnClickListener(this);
		
		mRealName.setOnFocusChangeListener(this);
		mEdtIdcard.setOnFocusChangeListener(this);
		mEdtIdcard.addTextChangedListener(this);
	}
	
	PhotoViewsDialog   mDialog ;
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.TOP_BACK_BUTTON:
			this.finish();
			break;
			
		case R.id.lin_choosefriend:
			// The chosen friend comes back in onActivityResult, which then starts the eligibility
			// lookup.
			intent = new Intent(this, FriendChooseActivity.class);
			startActivityForResult(intent,ChooseFriend);
			break;
			
		case R.id.img_idcard_choose:
		     // mType must be set before the dialog opens, because the later activity result
		     // carries no side of its own.
		     mType = PHOTOHRAPH_IDCARD;
			 mIDCardDialog.show();
		    break;
		
		case R.id.img_photo_idcard:  //显示大图
			// The enlarged view opens only after an image has been stored for this side.
			if(mIdCardPic1!=null)
			{
				mDialog.setImageByBitmap(mIdCardPic1);
				mDialog.show();
			}
			break;
			
		case R.id.img_idcard_back_choose:
			mType = PHOTOHRAPH_IDCARD_BACK;
			mIDCardDialog.show();
			 break;
			
		case R.id.img_photo_idcardback: //显示大图
			if(mIdCardPic2!=null)
			{
				mDialog.setImageByBitmap(mIdCardPic2);
				mDialog.show();
			}
			break;
			
		case R.id.submit_data:
			doSubmit();
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data, such as a cancelled pick, are ignored entirely.
		if (data != null) 
		{
			Matrix matrix = new Matrix();
			Bundle extras = data.getExtras();
			if (requestCode == ChooseFriend) //选择朋友
			{
				if (extras != null) 
				{
					mFriend = (Friend) extras.getSerializable("friend");
					mName.setText(mFriend.getName());
					// apiParams is shared with doSubmit, so it is cleared first to keep only
					// applyUserId for this lookup.
					apiParams.clear();
					apiParams.put("applyUserId", mFriend.keyId);
					// The response arrives in onSuccess tagged COOPERATE_APPLYINFO.
					mRequester.execute(null, null, URLConstant.COOPERATE_APPLYINFO, this);
				}

			}

			else if (requestCode == CAMERA) 
			{
				if (extras != null) 
				{
					// Without mounted external storage nothing is saved and the selected slot
					// keeps its previous image.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
					{
						F.out("SD card is not avaiable/writeable right now.");
					}
					else 
					{
						// A fresh UUID per capture means retaking a photo writes a new file rather
						// than overwriting the old one.
						String fileName = StringUtils.getUUID();
						switch (mType) {
						case PHOTOHRAPH_IDCARD:
							mIdCardPic1 = fileName;
							// With no output URI in the capture intent, the camera returns only a
							// small bitmap under "data".
							Bitmap bmp1 = (Bitmap) extras.get("data");
							mIDCARD = new File(Constant.CACHE_DIR + "/" + mIdCardPic1);
							FileOutputStream fos1 = null;
							try {
								fos1 = new FileOutputStream(Constant.CACHE_DIR + "/" + mIdCardPic1);
								// The file is written from the unrotated bitmap before
								// Setlandscape runs, because Setlandscape recycles a portrait
								// input.
								bmp1.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// Clearing the file makes doSubmit reject the form, though
								// mIdCardPic1 keeps the new name.
								mIDCARD = null;
							} finally {
								try {
									if (fos1 != null) {
										fos1.flush();
										fos1.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							mImgIdCard.setImageBitmap(Setlandscape(bmp1)); // 将图片显示到ImageView中
							// The two rotations add up to -180 degrees, the first about the view
							// centre and the second about the origin.
							matrix.postRotate(-90, mImgIdCard.getWidth() / 2, mImgIdCard.getHeight() / 2);
							matrix.postRotate(-90);
							mImgIdCard.setImageMatrix(matrix);
							break;
						case PHOTOHRAPH_IDCARD_BACK:
							mIdCardPic2 = fileName;
							Bitmap bmp2 = (Bitmap) extras.get("data");
							mIDCARD_BACK = new File(Constant.CACHE_DIR + "/" + mIdCardPic2);
							FileOutputStream fos2 = null;
							try {
								fos2 = new FileOutputStream(Constant.CACHE_DIR + "/" + mIdCardPic2);
								bmp2.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} finally {
								try {
									if (fos2 != null) {
										fos2.flush();
										fos2.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							mImgIdCardBack.setImageBitmap(Setlandscape(bmp2)); // 将图片显示到ImageView中
							matrix.postRotate(-90, mImgIdCardBack.getWidth() / 2, mImgIdCardBack.getHeight() / 2);
							matrix.postRotate(-90);
							mImgIdCardBack.setImageMatrix(matrix);
							break;
						default:
							break;
						}
					}
				}
			}
			else 
			{
				// Any other request code with data arrives here, which in practice is the PHOTO
				// gallery pick.
				switch (mType) 
				{
				case PHOTOHRAPH_IDCARD:
					// The content URI is resolved to a filesystem path through the MediaStore DATA
					// column.
					String headpath = getPath(data.getData(), this); // 原始图片的文件地址   
					Log.i("这边string的值", headpath);
					Bitmap b = lessenUriImage(headpath);
					b= Setlandscape(b);
					String fileName = StringUtils.getUUID();
					mIdCardPic1 = fileName ;
					mIDCARD = FileUtil.saveFile(new File(Constant.CACHE_DIR + "/" + mIdCardPic1), b);
					// The preview is decoded back from the saved file, so it shows exactly what
					// will be uploaded.
					Bitmap bm = BitmapFactory.decodeFile(mIDCARD.getAbsolutePath());
					mImgIdCard.setImageBitmap(bm);
					// b can be recycled because the preview is a separate decode of the file.
					b.recycle();
					break;
				case PHOTOHRAPH_IDCARD_BACK:
					headpath = getPath(data.getData(), this);
					b = lessenUriImage(headpath);
					b= Setlandscape(b);
					fileName = StringUtils.getUUID();
					mIdCardPic2 =fileName ;
					mIDCARD_BACK = FileUtil.saveFile(new File(Constant.CACHE_DIR + "/" + mIdCardPic2), b);
					bm = BitmapFactory.decodeFile(mIDCARD_BACK.getAbsolutePath());
					mImgIdCardBack.setImageBitmap(bm);
					matrix.postRotate(-90, mImgIdCardBack.getWidth() / 2, mImgIdCardBack.getHeight() / 2);
					matrix.postRotate(-90);
					mImgIdCardBack.setImageMatrix(matrix);
					b.recycle();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();

	}

	//检查基本信息是否完善 ，并上传
	private void doSubmit() 
	{
		// The checks run in order and the first that fails shows its toast and stops; no back
		// image is required.
		if (mFriend == null) 
		{
			showToask("请选择伙伴");
			return;
		} 
		else if(mRealName.getText().length()<=0) 
		{
			showToask("真实姓名不能为空");
			return;
		}
		else if(mEdtIdcard.getText().length()<=0) 
		{
			showToask("身份证号不能为空");
			return;
		}
		else if(mIDCARD ==null) 
		{
			showToask("身份证不能为空");
			return;
		}
		
		showProgressDialog("提交数据中，请稍等...");

		// Clearing drops the lookup's keys before the submit fields are added.
		apiParams.clear();
		apiParams.put("createUserId", UserDBManager.getManager().getCurrentUser().keyId);
		apiParams.put("applyUserId", mFriend.keyId);
		apiParams.put("realName", mRealName.getText());
		apiParams.put("cardNo", mEdtIdcard.getText());
		apiParams.put("cardFicon", mIdCardPic1);
		// mIdCardPic2 is null here when no back image was taken.
		apiParams.put("cardBicon", mIdCardPic2);
		// The result is handled in dealwithSumbitResult; images are uploaded only after a "200"
		// reply.
		mRequester.execute(URLConstant.PARTNERS_ADDAPPLY, this);
	}

	/**
	 * 合作伙伴申请信息，包括源人，下级，荷包
	 */
	private void dealwithCooApplyInfo(String code, Object result)
	{
		if ("200".equals(code)) 
		{
			  // The lookup's result is parsed as a JSON object whose fields fill the eligibility
			  // labels.
			  JSONObject ob = JSONObject.parseObject(result.toString());
			  if(ob!=null)
			  {
				applyPhone.setText(ob.getString("phone"));
				childNum.setTextColor(getResources().getColor(R.color.orange_press));
				childNum.setText(ob.getString("childNum"));
				// The response must carry isCanApply, and only the value "1" counts as eligible.
				isCanApply = (ob.getString("isCanApply").equals("1"))?true:false;
				// Submit is disabled and every label reset to the met state first, so values from
				// an earlier friend never linger; eligibility then re-enables submit or fills in
				// shortfalls.
				mBtnSubmit.setEnabled(false);
				 jcardiscanapply.setText("条件符合");
				 jcoiniscanapply.setText("条件符合");
				 jcoinneed.setText("");
				 jcardneed.setText("");
				 if(isCanApply)
				 {
					mBtnSubmit.setEnabled(true);
				 } else {
					Double  jcard = ob.getDouble("needBuyJcardNum");
					Double  jcoin = ob.getDouble("needBuyJcionNum");
					// For example needBuyJcardNum 20 and needBuyJcionNum 0 shows a shortfall only
					// on the card row.
					if(jcard>0)
					{
						jcardiscanapply.setText("申请合作伙伴还需充值");
						jcardneed.setText(StringUtils.NumFormat(""+jcard)+"聚卡");
					}
					if(jcoin>0)
					{
						jcoiniscanapply.setText("申请合作伙伴还需充值");
						jcoinneed.setText(StringUtils.NumFormat(""+jcoin)+"聚币");
					}
				 } 
			  }
		} 
		else if ("500".equals(code)) 
		{
			showToask("网络请求异常");
		}
		else if ("1000".equals(code)) 
		{
			showToask("此用户已经是合作伙伴");
		}
		else if ("1030".equals(code)) 
		{
			showToask("此用户已经是合作伙伴1032 此用户已提交申请，正在审核中，无须重复提交");
		}
		else if("1037".equals(code))
		{
				// Code 1037 marks the child count in red instead of filling in eligibility; codes
				// not listed here show nothing.
				childNum.setTextColor(Color.RED);
				childNum.setText("关联会员数超过5万，系统已关闭申请");
				showToask("此用户关联总数大于5万,不能申请");
		}
	}

	/**
	 * OnSuccess  服务器回传的数据在方法中处理
	 */
	@Override
	public void onSuccess(Object result, List<?> items, Page page, String code, String tag) {
		// Both requests end here and are told apart only by the tag passed to execute.
		hideProgressDialog();
		if (URLConstant.COOPERATE_APPLYINFO.equals(tag)) 
		{
			dealwithCooApplyInfo(code, result);
		}
		else if (URLConstant.PARTNERS_ADDAPPLY.equals(tag))
		{
			
			dealwithSumbitResult(code);
		}
	}

	//处理提交申请的返回结果
		private void dealwithSumbitResult(String code) 
		{
			// On "200" both uploads start asynchronously and the activity finishes at once, so the
			// callbacks run after it is gone.
			if (code.equals("200")) 
			{
				showToask("提交成功");
				//上传图片服务器
				FileUploader.asyncUpload(mIdCardPic1, mIDCARD, new FileUploader.OnUploadCallBack() {
					
					@Override
					public void complete(final String suffix, final File file) 
					{
						// After upload the cache file is renamed to the MD5 of the icon URL built
						// from the same name; a failed move is ignored.
						LogUtils.d("身份证正面上传：成功："+suffix);
						try
						{
							//上传完后将原始文件移动到md5后的文件
							FileUtils.moveFile(file, new File(Constant.CACHE_DIR + "/" + MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(mIdCardPic1))));
						}catch (Exception e) {
						}
					}
					@Override
					public void failed(Exception e, String failName) {
						// Upload failures only show a toast; the accepted application is not
						// withdrawn.
						showToask("身份证正面上传：失败" + e.toString());
					}
				});
				// The back picture is optional, so there is nothing to upload when none was taken.
				if (mIDCARD_BACK != null)
				FileUploader.asyncUpload(mIdCardPic2, mIDCARD_BACK, new FileUploader.OnUploadCallBack() {
					
					@Override
					public void complete(final String suffix, final File file) {
						try
						{
							//上传完后将原始文件移动到md5后的文件
							FileUtils.moveFile(file, new File(Constant.CACHE_DIR + "/" + MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(mIdCardPic2))));
						}catch (Exception e) {
						}
					}
					@Override
					public void failed(Exception e, String failName) {
						showToask("身份证反面上传：失败" + e.toString());
					}
				});
				this.finish();
			} 
			else if (code.equals("1000"))
			{
				showToask("参数错误");

			}
			else if (code.equals("1030"))
			{
				showToask("此用户已经是合作伙伴");

			}
			else if (code.equals("1031"))
			{
				showToask("此用户不符合合作伙伴申请条件");
			} 
			else if (code.equals("1032")) 
			{
				showToask("此用户已经提交申请，正在审核中，请勿重复提交申请 ");
			}
			else if (code.equals("1033")) 
			{
				showToask("您不是合作伙伴，不能替他人申请");
			}
			else if(code.equals("1037"))
			{
				showToask("此用户会员关联总数大于5万，不能申请");
			}
			else if (code.equals("500"))
			{
				showToask("申请失败");
			}
		}

	@Override
	public void onFailed(Exception e, String url) {
		// Network failures from either request end the progress dialog with one generic message.
		hideProgressDialog();
		showToask("连接服务器失败，请重检查网络");
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// The requester pulls this map when a request runs, so apiParams must be filled before
		// each execute call.
		return apiParams;
	}

	@Override
	public void onRequest(String tag) {

	}

	@Override
	public void onSelectPhoto() {
		mIDCardDialog.dismiss();
		// The gallery result returns a URI in data and is handled by the final branch of
		// onActivityResult.
		Intent innerIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		innerIntent.setType(IMAGE_UNSPECIFIED);
		startActivityForResult(innerIntent, PHOTO);

	}

	@Override
	public void onTakePhoto() {
		mIDCardDialog.dismiss();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// No output URI is supplied, so the result holds only a small bitmap in its extras.
		startActivityForResult(intent, CAMERA);
	}

	public static String getPath(Uri uri, Activity activity) {
		String[] projection = {
			MediaStore.Images.Media.DATA
		};
		// Only the first row is read; getColumnIndexOrThrow throws if the URI lacks the DATA
		// column.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public static final Bitmap lessenUriImage(String path) 
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the bounds, giving outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		float sx = 160f;
		// The sample size is height divided by 160, truncated: a 4000-pixel-tall image requests
		// 25, while a 100-pixel one gives 0, raised to 1.
		float sy = opts.outHeight / sx;
		int be = (int) sy;
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		bmp = BitmapFactory.decodeFile(path, opts);
		return bmp;
	}

	public Bitmap Setlandscape(Bitmap b)
	{
		int w = b.getWidth();
		int h = b.getHeight();
		// Portrait and square images are turned 90 degrees about their centre, so 120x160 becomes
		// 160x120; the input is then recycled and callers must use only the returned bitmap.
		if (w <= h) 
		{
			Matrix m = new Matrix();
			m.setRotate(90, b.getWidth() / 2, b.getHeight() / 2);
			Bitmap bmp2 = Bitmap.createBitmap(b, 0, 0, w, h, m, true);
			b.recycle();
			return bmp2;
		}
		// Already-landscape bitmaps are returned as the same object.
		return b;
	}

	// 质量压缩
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int quality = 100;
		// Each pass re-encodes the original bitmap; the first pass repeats quality 100 and later
		// ones step down by 10 until the output is at most 100 KB.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
			quality -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// Submit is only ever enabled here, never disabled, and only after an eligible lookup with
		// a friend, name, ID number and front image present.
		if(isCanApply)
		{
			if(mFriend!=null && mRealName.getText().length()>0 && mEdtIdcard.getText().length()>0 &&
					mIDCARD !=null)
			{
				mBtnSubmit.setEnabled(true);
			}
		}
		// The ID number format is checked only when that field loses focus; doSubmit does not
		// repeat the check.
		if(v.getId() ==R.id.edt_idcard_number && !hasFocus)
		{
			if(mEdtIdcard.getText().length()>0)
			{
				// Accepts 15 or 18 characters: 14 or 17 digits plus a final digit or letter, so
				// "11010519491231002X" passes the second form.
				Pattern p = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
				Matcher m = p.matcher(mEdtIdcard.getText().toString());
				if(!m.matches())
				{
					showToask("您输入的身份证号码格式不符,请重输!");
				}
			}
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The key listener is swapped after every edit: only at exactly 17 characters may X be
		// typed, otherwise digits only.
		if(s.length()==17)
		{
			//如果当前输入了17位则开放键盘输入X
			mEdtIdcard.setKeyListener(new NumberKeyListener() {
				
				@Override
				protected char[] getAcceptedChars() {
					char[] numberChars={'1','2','3','4','5','6','7','8','9','0','x','X'};
					return numberChars;
				}
				
				@Override
				public int getInputType() {
					// Both listeners report the phone input class, so the soft keyboard stays
					// numeric.
					return InputType.TYPE_CLASS_PHONE;
				}
			});
		}
		else
		{
			mEdtIdcard.setKeyListener(new NumberKeyListener() {
				
				@Override
				protected char[] getAcceptedChars() {
					// An X already entered remains; this listener only blocks new ones.
					char[] numberChars={'1','2','3','4','5','6','7','8','9','0'};
					return numberChars;
				}
				
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}
			});
		}
		
	}

}

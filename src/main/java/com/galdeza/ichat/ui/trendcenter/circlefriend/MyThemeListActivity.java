/*
 * Shows the list of background themes from the local theme store, and lets the user pick one or
 * supply their own image. A pull-down refresh, started once on open, asks THEMELIST for themes
 * newer than the newest stored submit time. onSuccess appends the status-1 results, redraws and
 * saves the whole list. Tapping a row, or finishing a crop and upload, goes through saveBgTheme,
 * which posts SAVETHEME. On a 200 reply the choice is stored, "ischanged" is set in the shared
 * boolean cache and the screen closes. Both requests reuse the apiParams map, which
 * getRequestParams hands back to the requester.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.UBGBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.UBGDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.ImageUtils;
import com.galdeza.ichat.ui.TailoringActivity720;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.CornerImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyThemeListActivity extends CommonBaseActivity  implements HttpAPIResponser,View.OnClickListener{
	/**
	 * Request code for the crop screen's result; it must stay distinct from the camera (2) and
	 * gallery (9) codes handled in onActivityResult.
	 */
	public static final int PHOTORESOULT = 1000; 
	/**
	 * Camera output path, written by takePhoto and read again under request code 2.
	 */
	private static final String IMAGE_FILE_LOCATION = Constant.CACHE_DIR+"/temp.jpg";//temp file
	/**
	 * Month-day hour:minute pattern used for the pull-to-refresh "last updated" label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");    
	private ListView mListView;
	private PullToRefreshListView pullToRefreshListView;
	private HttpAPIRequester requester;
	private ListViewAdapter adapter;
	/**
	 * Loaded once at construction; server results are appended to this same list, which the
	 * adapter reads directly.
	 */
	private List<ThemeInfo> themeInfos=ThemeDBManager.getManager().queryList();
	private Button rightBtn;
	/**
	 * Newest stored submit time, sent as "stampVer" so the server returns only newer themes.
	 */
	private long stampVer;
	/**
	 * Created lazily on the first takePhoto call and reused for later captures.
	 */
	private File tmpFile;
	/**
	 * Read at construction; its key id picks the stored background and is sent with every
	 * SAVETHEME request.
	 */
	private User user=UserDBManager.getManager().getCurrentUser();
	private CustomDialog customDialog;
	private boolean isChanged=false;
	private UBGBean ubgBean;
	/**
	 * Icon (theme name or uploaded URL) of the pending SAVETHEME request, kept so onSuccess can
	 * store it only after the server accepts it.
	 */
	private String backIcon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_theme_list);
		initView();
	}

	private void initView(){
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("主题设置");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
 		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
 		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("自定义");
		rightBtn.setOnClickListener(this);
		customDialog =new CustomDialog(this);
		customDialog.setTitle("操作");
		customDialog.setMessage("请选择图片来源");
		customDialog.setButtonsText("相册", "拍照");
		customDialog.setOperationListener(new RegistOnOperationListener());
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.circleListView);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(false);
		pullToRefreshListView.setPullRefreshEnabled(true);
		mListView = pullToRefreshListView.getRefreshableView();
		requester = HttpAPIRequester.getInstance();
		adapter=new ListViewAdapter();
		mListView.setAdapter(adapter);
		// May be null when no background was stored; the adapter then preselects no row.
		ubgBean=UBGDBManager.getManager().getBgBykeyid(user.getKeyId());
		//滚动刷新监听
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
 				// Recomputed on every pull, so each refresh asks only for themes newer than what
 				// is already stored.
 				stampVer=ThemeDBManager.getManager().getMaxSubmitTime();
 				if(apiParams == null){
 					apiParams = new HashMap<String, Object>();
 				}
 				apiParams.clear();			
 				apiParams.put("stampVer", stampVer);			
 				// The requester calls back onSuccess or onFailed on this activity and pulls its
 				// parameters from getRequestParams.
 				requester.execute(URLConstant.THEMELIST, MyThemeListActivity.this);	
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});
		//更新上次刷新时间
		setLastUpdateTime();
 		// 开始刷新
 	        pullToRefreshListView.doPullRefreshing(true, 500);
	}

	/**
	 * 设置最后更新日期
	 */
	private void setLastUpdateTime()
	{
		String text = formatDateTime(System.currentTimeMillis());
 	        pullToRefreshListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time)
	{
		// A time of 0 yields an empty label instead of a 1970 date.
		if(0 == time){
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	 private void takePhoto() {   
    	    // The camera writes to a file on external storage, so without mounted storage the
    	    // capture is refused with a toast.
    	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
 				showToask("请先插入内存卡！");
 				return;
 		}else{
 			if (tmpFile == null) {
 				tmpFile = new File(IMAGE_FILE_LOCATION);
 				// A failed createNewFile only shows a toast; the camera intent is still sent with
 				// the same URI.
 				if(!tmpFile.exists()){
 					try {
 						tmpFile.createNewFile();
 					} catch (IOException e) {
 						e.printStackTrace();
 						showToask(e.getLocalizedMessage());
 					}
 				}
 			}
 			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
 			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));//将拍取的照片保存到指定URI  
 			// The camera's result comes back under request code 2.
 			startActivityForResult(intent, 2);
 		}
 	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	        super.onActivityResult(requestCode, resultCode, data);
  	        switch (requestCode) {
  	        case 2:// Camera
  	            String tempPath = IMAGE_FILE_LOCATION;
  	            File f = new File(tempPath);
  	            // Only a RESULT_OK capture is used. takePhoto may create the file empty beforehand, so a
  	            // non-empty file is what marks a finished capture.
  	            if (resultCode == RESULT_OK && f.exists() && f.length()>0) {
  	            	// The chosen path is shared through the application-wide cacheMap under
  	            	// IMGTEMP_PATH before the crop screen is opened.
  	            	GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, tempPath);
  	            	startPhotoZoom();
  	            }
  	            break;
  	        case 9:// Local
  	            if(data!=null){
  	                Uri uri=data.getData();
  	                // A URI with an authority is a content URI, so its file path is read from the
  	                // DATA column; a URI without one is taken as a plain file path.
  	                if (!TextUtils.isEmpty(uri.getAuthority())) {
  	                    Cursor cursor = getContentResolver().query(uri,new String[] { MediaStore.Images.Media.DATA },null, null, null);
  	                    if (null == cursor) {
  	                        Toast.makeText(getApplicationContext(), "图片没找到",Toast.LENGTH_SHORT).show();
  	                        break;
  	                    }
  	                    if (!cursor.moveToFirst()) {
  	                        cursor.close();
  	                        Toast.makeText(getApplicationContext(), "图片没找到",Toast.LENGTH_SHORT).show();
  	                        break;
  	                    }
  	                    // The cursor is closed before the path is used, and a null path skips
  	                    // cropping silently.
  	                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
  	                    cursor.close();
  	                    if (path != null) {
  	                    	GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, path);
  	                    	startPhotoZoom();
  	                    }
  	                } else {
  	                	GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH, uri.getPath());
  	                	startPhotoZoom();
  	                }
  	            }
  	            break;
  	        case PHOTORESOULT:	//裁切后结果
  	        	// The cropped image's path comes back through cacheMap under IMGTEMP_PATH_2, not
  	        	// through the result intent.
  	        	if (GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2)) {
	            	String tempPath2 = (String) GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2);
  	        		if (tempPath2 != null && !tempPath2.equals("")) {
						final Bitmap bitmap = ImageUtils.getBitMap(tempPath2);
						// A random UUID names the cached copy, which is then uploaded
						// asynchronously under that name.
						String fileName = StringUtils.getUUID();
						File f2 = new File(Constant.BuildIconUrl.getCacheIconPath(fileName));
						Bimp.saveBitmap(bitmap, f2);
						FileUploader.asyncUpload(fileName,f2,new FileUploader.OnUploadCallBack(){
							@Override
							public void complete(String url,File file) {
								try{
									// The uploaded URL becomes the new background through the same
									// save request a row tap sends; the bitmap is recycled only
									// after that call.
									saveBgTheme(url);
									if(null!=bitmap){
										bitmap.recycle();
									}
								}catch(Exception e){
									F.e(e);
								}
							}
	
							@Override
							public void failed(Exception e,String url) {
								// Upload failure takes the network-failure path, so the user sees
								// the load-failed toast and the refresh indicator is reset.
								onFailed(new Exception("File upload failed"), URLConstant.USER_REGISTER_URL);
								if(null!=bitmap){
									bitmap.recycle();
								}
							}
						});
	            		// The key is removed as soon as the upload is scheduled, so a later crop
	            		// result with no new crop does not upload the same file again.
	            		GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2);
	            	}
	            }
  	            break;
  	        default:
  	            break;
  	        }
  	    }

    public void startPhotoZoom() {
		    Intent intent = new Intent(this, TailoringActivity720.class);  
		    startActivityForResult(intent, PHOTORESOULT);
    }	
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		pullToRefreshListView.onPullDownRefreshComplete();
		// THEMELIST results are used only with code "200"; any other code still ends the refresh
		// indicator above.
		if(url.equals(URLConstant.THEMELIST) && code.equals("200")){		    	
			String dataList=JSONObject.parseObject(data.toString()).getString("dataList");
 			List<ThemeInfo> mlist=JSONObject.parseArray(dataList, ThemeInfo.class);
		   	// New themes are appended, not merged, and only those with status 1 are kept; the
		   	// whole list, old rows included, is then saved back to the store.
		   	if(mlist.size()>0){
		   		for (ThemeInfo theme : mlist) {
					if (theme.getStatus() == 1) {
						themeInfos.add(theme);
					}
				}
		   		adapter.notifyDataSetChanged();
				ThemeDBManager.getManager().save(themeInfos);
			}   
		}
		// On success the choice is stored and flagged in the shared cache before finish; on
		// failure the screen stays open.
		if(url.equals(URLConstant.SAVETHEME)){
			if(code.equals("200")){
				showToask("主题保存成功!");
				UBGBean ubgBean=new UBGBean(user.getKeyId(), backIcon);
				UBGDBManager.getManager().save(ubgBean);
				isChanged=true;
				GaldezaApplication.cacheBooleanMap.put("ischanged", isChanged);
				finish();
			}else{
				showToask("主题保存失败!");
			}
		}
	}

	@Override
	public void onFailed(Exception e,String url) {
		// Also reached on a failed SAVETHEME request and on an upload failure, which all show the
		// same network message.
		pullToRefreshListView.onPullDownRefreshComplete();
		showToask("数据加载失败,请检查网络连接!");		
	}

	@Override
	public void onRequest(String url) {
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}
	
	/**
	 * Renders one image row per theme and tracks the single selected position under the key
	 * "bgIcon".
	 */
	public class ListViewAdapter extends BaseAdapter{
		private HashMap<String , Integer> selectedMap;
	    public ListViewAdapter(){
	        selectedMap=new HashMap<String, Integer>();
	    }
		@Override
		public int getCount() {
			 
			return themeInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder kept in the view's tag, so each call resets
			// the check mark's visibility.
			ViewHolder viewHolder = null;
			final ThemeInfo info=themeInfos.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.theme_item, null);
				viewHolder.cornerImageView = (CornerImageView) convertView.findViewById(R.id.theme_image);
				viewHolder.cornerImageView.setinitDefaultImg(R.drawable.default_pic);
				viewHolder.selectImage=(ImageView)convertView.findViewById(R.id.isselected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only one position is tracked, under "bgIcon". A row whose icon matches the stored
			// background marks itself selected while no position has been tracked yet.
			if(ubgBean!=null){
				// For example, with stored background "a.jpg" and rows 0 = "x", 1 = "a.jpg": row 0
				// does not match, row 1 stores position 1 and shows the check. After a tap on row
				// 0 stores 0, row 1 hides it.
				if(selectedMap.get("bgIcon")==null && info.getBgicon().equals(ubgBean.backGroudPic)){					
					selectedMap.put("bgIcon", position);								
				}
 			}		
			if(selectedMap.get("bgIcon")!=null){
				if(position==selectedMap.get("bgIcon")){
					viewHolder.selectImage.setVisibility(View.VISIBLE);
				}else{
					viewHolder.selectImage.setVisibility(View.GONE);
				}
		  	}else{
			    	viewHolder.selectImage.setVisibility(View.GONE);
			}
 			viewHolder.cornerImageView.load(Constant.BuildIconUrl.getIconUrl(themeInfos.get(position).getBgicon()), R.drawable.default_pic);
			viewHolder.cornerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check mark moves and the save is sent at once, before the server
					// confirms the choice.
					selectedMap.put("bgIcon", position);
					adapter.notifyDataSetChanged();
					saveBgTheme(info.getBgicon());
				}
			});
			return convertView;
		}
	}

	/**
	 * Shared by row taps and upload completion; the icon is remembered so onSuccess can store it
	 * once the server replies 200.
	 */
	private void saveBgTheme(String bgIcon){
		backIcon=bgIcon;
		apiParams.clear();
		apiParams.put("userId", user.getKeyId());
 		apiParams.put("backGroudPic", bgIcon);
 		requester.execute(URLConstant.SAVETHEME, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			customDialog.show();
			break;
		}
	}
	
	private class ViewHolder {
	    private CornerImageView cornerImageView;
	    private ImageView selectImage;
	}
	
	 /**
	  * The left button opens the gallery (request 9), the right one the camera (request 2); both
	  * close the dialog afterwards.
	  */
	 class RegistOnOperationListener implements CustomDialog.OnOperationListener {
		@Override
		public void onLeftClick() {
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		    intentFromGallery.setType("image/*");
		    startActivityForResult(intentFromGallery, 9);
 		    customDialog.cancel();
		}
		@Override
		public void onRightClick() {
			takePhoto();
			customDialog.cancel();
		}
	}
	 
}

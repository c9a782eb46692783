/*
 * Collects an image as a favourite chat face. onCreate takes a temp image path from the
 * application cache map, hashes the file, and stops with a toast if that MD5 is already recorded.
 * Otherwise it decodes the image for preview and writes a JPEG copy named by a fresh UUID into the
 * export directory. A GIF is also copied to the cache directory and uploaded at once through the
 * handler. The top-right button uploads the JPEG copy, and complete() then stores the face,
 * records the MD5 so the same file is rejected next time, and closes the screen.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.component.ChatFacePanel;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.LogUtils;
import com.galdeza.ichat.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class TailoringFaceActivity extends CommonBaseActivity implements View.OnClickListener, FileUploader.OnUploadCallBack {
	private String path;
	private File file;
	private ImageView imageView;
	private CollectionFace collectionFace;
	private Bitmap bitmap;
	/**
	 * MD5 of the source file: onCreate uses it as the duplicate-check key, and complete() saves
	 * it.
	 */
	private String md5;
	/**
	 * UUID that names the exported JPEG and is its upload key; the GIF copy and its upload key add
	 * the suffix "_gif".
	 */
	private String orgImage;
	private FaceCached faceCached;
	private File fileCache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tailoring_face);
		imageView = (ImageView) findViewById(R.id.img_compressFace);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("我收藏的表情");
		Button rightbtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightbtn.setText("确定");
		rightbtn.setVisibility(View.VISIBLE);
		rightbtn.setOnClickListener(this);
		collectionFace = new CollectionFace();
		// Without a cached path nothing is decoded, so the preview stays empty and orgImage and
		// file stay null.
		if(GaldezaApplication.getInstance().cacheMap.containsKey(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH)){
			path = (String) GaldezaApplication.getInstance().cacheMap.get(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH);
			if(path!=null&&!path.equals("")){
				File f = new File(path);
				if(f.exists()){
					md5 = FileUtil.getFileMD5(f);
					LogUtils.i("压缩这边md5的值"+md5);
					// A byte-identical file collected before gives a matching FaceCached row.
					// finish() only ends the screen after onCreate returns, but the else branch is
					// skipped, so nothing further is prepared.
					faceCached = FileCachedDBManager.getManager().queryById(md5);
					if(faceCached!=null){
						showToask("你已收藏过该表情!");
						finish();
					}else{
						try {
							String fileType = FileUtil.getFileType(path);
							bitmap = BitmapUtil.getFaceBitmapFronPath(this, path);
							if (bitmap != null) {
								orgImage = StringUtils.getUUID();
								int width  = bitmap.getWidth();  
						        int height = bitmap.getHeight(); 
						        collectionFace.setHeight(height);
						        collectionFace.setWidth(width);
						        collectionFace.setPath(path);
						        collectionFace.setIcon(orgImage);
								imageView.setImageBitmap(bitmap);
								// stype is 0 for "jpg" and 1 for "gif"; any other type leaves
								// setStype uncalled.
								if(fileType.equals("jpg"))collectionFace.setStype(0);
								else if(fileType.equals("gif")){
									collectionFace.setStype(1);
									fileCache = new File(Constant.CACHE_DIR+"/"+orgImage+"_gif");
									FileUtil.fileChannelCopy(f,fileCache);
									// The message is queued, so the GIF upload starts from the
									// main looper after onCreate has finished; the copy above has
									// completed by then.
									handler.sendEmptyMessage(0);
								}
								
								// Every decoded image, GIF included, is re-encoded as a JPEG here,
								// and that file is what the confirm button uploads.
								file = new File(Constant.EXPORT_IMAGE_DIR,orgImage);
								saveBitmap(bitmap, file);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
			
		}
		
	}
	 Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case 0:
	                	// Uses the same "_gif" name as the cache file, so the uploaded key matches
	                	// the local copy.
	                	FileUploader.asyncUpload(orgImage+"_gif", fileCache, new FileUploader.OnUploadCallBack() {
	                		/**
	                	     * 上传失败回调
	                	     * @param e  异常
	                	     * @param key 唯一标识
	                	     */
	                	    @Override
	                	    public void failed(Exception e, String key){
	                	    	
	                	    }
	                	    /**
	                	     * 上传成功回调
	                	     * @param key       唯一标识
	                	     */
	                		@Override
	                		public void complete(String key,File file) {
	                			LogUtils.i("动图上传成功!");
	                			
	                		}
	                	});
	                    break;
	                
	            }
	        }
	    };
	
	 /**
	  * Defaults the JPEG quality to 80 of 100.
	  */
	 public static boolean saveBitmap(Bitmap bm, File file) {
			return saveBitmap(bm, file, 80);
		}
	 /**
	  * The result reports only whether an exception was thrown while opening, compressing,
	  * flushing or closing the stream.
	  */
	 public static boolean saveBitmap(Bitmap bm, File file, int quality) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				return false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ignored) {
					}
				}
				System.gc();
			}
			return true;
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// The upload reports back through this activity's failed/complete methods under the
			// key orgImage.
			FileUploader.asyncUpload(orgImage, file, this);
			break;
		}
	}
	
	@Override
	public void failed(Exception e, String key) {
		
	}

	@Override
	public void complete(String key,File file) {
		collectionFace.setUpLoad(true);
		// The face is saved to the collection only after a successful upload, and the upload flag
		// is set first so the stored row carries it.
		CollectionFaceDBManager.getManager().save(collectionFace);
		EventBus.getDefault().post(new ChatFacePanel.ChatDynamicFaceEvent(true));
		FaceCached faceCached = new FaceCached();
		faceCached.setFileMd5(md5);
		faceCached.setPath(path);
		// This record is what the MD5 lookup in onCreate finds on a later attempt with the same
		// file.
		FileCachedDBManager.getManager().saveFaceCached(faceCached);
		finish();
	}

	
}

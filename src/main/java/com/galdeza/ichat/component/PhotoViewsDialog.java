/*
 * Shows one image full screen under a header that holds a title, a back button and a save button.
 * The image arrives through one of several setters. It can be a cached file path, decoded at
 * reduced size with a network fallback, or a ready Bitmap. It can also be storage keys handed to
 * WebPhotoView.loadAliyunOss, in which case the progress view stays visible until the load
 * callback fires. Tapping the photo toggles the header, and the save button writes what the view
 * currently draws to the device gallery and to the export directory.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.util.BitmapUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewsDialog extends Dialog implements View.OnClickListener {

	private WebPhotoView photoView;
	private TextView tvTitle;
	private Button btnSave;
	private Button btnBack;
	private View progress;
	/**
	 * Title bar, toggled by photo taps and hidden by hideHeader.
	 */
	private View header;
	public PhotoViewsDialog(Context context) {
		super(context, R.style.theme_fullscreen);
		setContentView(R.layout.dialog_photoview);
		photoView = (WebPhotoView) this.findViewById(R.id.image);
		this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		progress = this.findViewById(R.id.progress);
		header = this.findViewById(R.id.header);
		btnBack = (Button) this.findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnSave = (Button) this.findViewById(R.id.TOP_RIGHT_BUTTON);
		btnSave.setText("保存");
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) this.findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("图片");
		// Replaces the listener set on btnBack just above; either way the back button cancels the
		// dialog.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoViewsDialog.this.cancel();
			}
		});
		
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				if(header.getVisibility() == View.VISIBLE){
					header.setVisibility(View.GONE);
					
				}else{
					header.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
	
	public void hideHeader(){
		header.setVisibility(View.GONE);
	}

	public void setITitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setImageByBitmap(String path){
		this.progress.setVisibility(View.GONE);
		// The local decode takes the path relative to the cache directory, but the fallback passes
		// the path unchanged to the icon URL builder.
		String dPath = Constant.CACHE_DIR +"/" + path;
		Bitmap bitmap = lessenUriImage(dPath);
		// A null bitmap means the cached file could not be decoded, so the image is fetched by URL
		// instead.
		if(bitmap !=  null){
			photoView.setImageBitmap(bitmap);
		}else{
			ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(path), photoView);
		}
	}

	public void setImageByBitmap2(Bitmap b){
		this.progress.setVisibility(View.GONE);
		photoView.setImageBitmap(b);
	}
	
	/**
	 * drawable is passed to loadAliyunOss together with key; the progress view hides when that
	 * load reports back, whether or not it produced a bitmap.
	 */
	public void setImage(String key, Drawable drawable) {
		this.progress.setVisibility(View.VISIBLE);
		photoView.loadAliyunOss(key, drawable, new WebPhotoView.ImageLoadedCallback() {

			@Override
			public void imageLoaded(Bitmap drawable,String currentKey) {
				PhotoViewsDialog.this.progress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Starts a load of the plain key through setImage, then a second load of the key with the _800
	 * suffix; if the suffixed load yields no bitmap, the plain key is requested again and that
	 * request's callback hides the progress view.
	 */
	public void setHeadPhoto(final String key) {
		this.progress.setVisibility(View.VISIBLE);
		setImage(key, null);
		photoView.loadAliyunOss(key + "_800", null,new WebPhotoView.ImageLoadedCallback() {

			@Override
			public void imageLoaded(Bitmap drawable,String currentKey) {
				if(drawable == null){
					setImage(key, null);
					return;
				}
				PhotoViewsDialog.this.progress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * tmpKey is loaded first with no callback, and only the load of key clears the progress view.
	 */
	public void setImageByKey(String key, String tmpKey) {
		photoView.loadAliyunOss(tmpKey);
		this.progress.setVisibility(View.VISIBLE);
		photoView.loadAliyunOss(key, null, new WebPhotoView.ImageLoadedCallback() {

			@Override
			public void imageLoaded(Bitmap drawable,String currentKey) {
				PhotoViewsDialog.this.progress.setVisibility(View.GONE);
			}
		});
	}

	private void saveImage() {
		// The drawing cache is switched on only while saving and is turned off again at the end on
		// every path.
		photoView.setDrawingCacheEnabled(true);
		Bitmap bitmap = photoView.getDrawingCache();
		if (bitmap != null) {
			// The bitmap is inserted into the media store and also written to a jpg named by the
			// current time in the export directory; only the file write decides which toast is
			// shown.
			MediaStore.Images.Media.insertImage(this.getContext().getContentResolver(), bitmap, "", ""); 
			File file = new File(Constant.EXPORT_IMAGE_DIR + System.currentTimeMillis() + ".jpg");
			if(BitmapUtil.saveBitmap(bitmap, file)){
				Toast.makeText(this.getContext(), "图片已保存至" + Constant.EXPORT_IMAGE_DIR, Toast.LENGTH_SHORT).show();
				Uri localUri = Uri.fromFile(file);
	            // Asks the media scanner to index the newly written file.
	            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
	            this.getContext().sendBroadcast(localIntent);
	            
			}else{
				Toast.makeText(this.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
		}
		photoView.setDrawingCacheEnabled(false);
	}
	
	
	/**
	 * Decodes a file at reduced size: the first pass reads only the bounds, and the second decodes
	 * with a sample size of the height divided by 320. Returns null when the second decode fails.
	 */
	public static final Bitmap lessenUriImage(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();		//jpg to bitmap
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;

		// Truncating division: a 1000-pixel-tall image gives 1000 / 320 = 3.125, so 3; anything
		// under 320 pixels tall gives 0, which is raised to 1 so the image decodes at full size.
		int c = (int) (options.outHeight / (float) 320);
		if (c <= 0) {
			c = 1;
		}
		options.inSampleSize = c;
		Bitmap bitmap2 = BitmapFactory.decodeFile(path, options);

		int width;
		int height;

		if (bitmap2 != null) {
			width = bitmap2.getWidth();
			height = bitmap2.getHeight();
		} else {
			bitmap2 = null;
		}

		return bitmap2;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.TOP_BACK_BUTTON:
			cancel();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			saveImage();
			break;
		}
		
	}
}

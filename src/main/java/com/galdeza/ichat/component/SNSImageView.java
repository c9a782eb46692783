/*
 * Image view that loads a picture by URL through Universal Image Loader, falls back to a given
 * drawable resource, and can size itself for a single photo. load builds the display options and
 * stores them in a field. Both display methods reuse the options from the most recent load call.
 * The four-argument display sets the view's layout size first and then loads through the
 * two-argument form.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.SNSImage;
import com.galdeza.ichat.util.StringUtils;

public class SNSImageView extends ImageView {
    
    private String url;
    Context _context;
    private DisplayImageOptions options;
    private SNSImage image;

	public SNSImageView(Context context) {
		super(context);
		_context = context ;
	}
	 
	public SNSImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		_context = context; 
	}
 
	public SNSImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context; 
	} 

    public void load(String url,int rid){
    	// The options cache in memory and on disk, decode as RGB_565 sampled down by powers of
    	// two, and show circle_default_bg while loading. They show rid for an empty URI or a
    	// failed load.
    	options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.circle_default_bg)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(false)
				.showImageForEmptyUri(rid)
				.showImageOnFail(rid)
				.build();
		// A null or empty URL, or one ending in "null", skips the loader and shows rid at once.
		if( url!=null && !url.endsWith("null") && !url.equals("")){
			this.url=url;
			ImageLoader.getInstance().displayImage(url, this, options, null);
		}else{
			setImageResource(rid);
		}
    }
    
	public void display(SNSImage image,String key){
		this.image = image;
		// key becomes a full URI through StringUtils.getOSSFileURI, and the completion callback
		// does nothing.
		ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(key), this, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}
		});
	}

	public void display(SNSImage image,String key,int w ,int h){
        // This needs layout params already set on the view, as for a view inflated inside a
        // parent.
        int imageSide = _context.getResources().getDimensionPixelOffset(R.dimen.circle_single_photo_side);
        // An image smaller than the side on both axes keeps its own size.
        if(w<imageSide && h<imageSide){
            this.getLayoutParams().width=w;
            this.getLayoutParams().height=h;
        }else{
            // Scale the longer side down to the maximum side length
            if(w>=h){
                this.getLayoutParams().width=imageSide;
                // Integer math keeps the aspect ratio: with a side of 300, w=600 and h=400 give
                // width 300 and height 300*400/600 = 200.
                this.getLayoutParams().height=imageSide*h/w;
            }else{
                this.getLayoutParams().height=imageSide;
                this.getLayoutParams().width=imageSide*w/h;
            }
        }
		display(image, key);
	}
}

/*
 * Fills one encounter card per model for the card stack: a square photo, name, sex and age badge,
 * distance and constellation. It inflates std_card_inner only when no recycled view is passed in.
 * The photo is first requested at the "_800" icon URL. If that load fails, the plain icon URL is
 * requested, and the shared options show the default avatar if that also fails.
 */
package com.galdeza.ichat.wiget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.EncounterInfo;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.util.StringUtils;

/**
 * A custom subclass of CardStackAdapter. This class uses a custom layout
 * in 'std_card_inner.xml'.
 */
public final class SimpleCardStackAdapter extends CardStackAdapter {

	/**
	 * Activity used to load drawables in getCardView and to measure the screen.
	 */
	private Activity context;
	/**
	 * Screen metrics that set the photo size on each card.
	 */
	private ScreenInfo screenInfo;
	/**
	 * One options object is shared by both photo requests. It gives exact scaling, memory and disc
	 * caching, RGB_565 bitmaps, and the default avatar for an empty URI or a failed load.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageForEmptyUri(R.drawable.default_avatar)
	.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
	.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	public SimpleCardStackAdapter(Activity mContext) {
		super(mContext);
		context=mContext;
		screenInfo=new ScreenInfo(context);
	}

	@Override
	public View getCardView(int position, final EncounterInfo model, View convertView,
			ViewGroup parent) {
		// A view that comes back from recycling keeps its earlier text and background. Fields that
		// the code below does not set again keep the values of the previous card.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.std_card_inner, parent, false);
			assert convertView != null;
		}
		final ImageView headPic = ((ImageView) convertView.findViewById(R.id.encounter_image));
		TextView nameTv=(TextView) convertView.findViewById(R.id.encounter_name);
		TextView sexAgeTv=(TextView) convertView.findViewById(R.id.encounter_sexage_tv);
		TextView distanceTv=(TextView) convertView.findViewById(R.id.encounter_distance);
		TextView constellationTv=(TextView) convertView.findViewById(R.id.encounter_Constellation);
		// The photo is square with a side of half the screen height. For example, on a
		// 1920-pixel-tall screen it is 960 × 960.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(screenInfo.getHeight()/2, screenInfo.getHeight()/2);
		headPic.setLayoutParams(params);
		// A sex of 0 gets the female badge and a sex of 1 gets the male badge. Any other value
		// leaves the badge as it was.
		if(model.getSex()==0){
			sexAgeTv.setBackgroundResource(R.drawable.female_bg);
			Drawable myImage=context.getResources().getDrawable(R.drawable.icon_fmen);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set to the drawable's own minimum size.
			myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
			sexAgeTv.setCompoundDrawables(myImage, null, null, null);
		}else if(model.getSex()==1){
			sexAgeTv.setBackgroundResource(R.drawable.male_bg);
			Drawable myImage=context.getResources().getDrawable(R.drawable.icon_man);
			myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
			sexAgeTv.setCompoundDrawables(myImage, null, null, null);
		}
		// The age text is written only when the age is present and not 0.
		if(StringUtils.isNotEmpty(model.getAge())&&model.getAge()!=0){
			sexAgeTv.setText(model.getAge()+"");
		}
		distanceTv.setText(model.getDistance());
		constellationTv.setText(model.getConstellation());
		// Try the large "_800" variant first, fall back to the plain icon on failure
		ImageLoader.getInstance().displayImage(
				new StringBuilder(String.valueOf(Constant.BuildIconUrl
						.getIconUrl(model.getIcon()))).append("_800")
				.toString(), headPic, options,new SimpleImageLoadingListener(){
					// The retry passes no listener, so a second failure stops at the default
					// avatar from the options.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						ImageLoader.getInstance().displayImage(Constant.BuildIconUrl.getIconUrl(model.getIcon()), headPic, options);
					};
				});
		nameTv.setText(model.getName());
		return convertView;
	}

}

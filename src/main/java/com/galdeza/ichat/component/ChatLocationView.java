/*
 * Chat bubble for a shared location message. initView parses the message content as JSON and shows
 * its "location" text. When an "img" key is present and non-empty, it loads that map image with
 * the options built in onFinishInflate. On success the label gets a dark translucent backing and
 * the view's own background is removed; on failure only the label backing changes. A click opens
 * LocationMapActivity with the raw JSON string.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.LoactionBean;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.chat.LocationMapActivity;
import com.galdeza.ichat.util.StringUtils;

public class ChatLocationView extends RelativeLayout implements View.OnClickListener {

    private BaseMessage message;
    DisplayImageOptions options;
    private TextView locTxt;
    private ImageView locImg;
    private Context context;
    /**
     * Raw message content, set only when it parses to a JSON object. Otherwise it stays null and
     * is passed on as null.
     */
    private String stringJson;
    ChatListView.OnMessageDeleteListenter OnMessageDeleteListenter;
    LoactionBean location;

    public ChatLocationView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatLocationView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public ChatLocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        locImg = (ImageView) findViewById(R.id.chat_loc_img);
        if (!isInEditMode()) {
            // The loading placeholder, the empty-URI image and the failure image are all the same
            // location background. Images are cached in memory and on disk.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_locat_bg)
                    .showImageForEmptyUri(R.drawable.icon_locat_bg)
                    .showImageOnFail(R.drawable.icon_locat_bg).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true).build();

        }
    }

    /**
     * Must run after onFinishInflate, since locImg and options are set there. The image key is
     * turned into a full URL by StringUtils.getOSSFileURI.
     */
    public void initView(BaseMessage message) {
        this.message = message;
        locTxt = (TextView) findViewById(R.id.chat_loc_text);
        JSONObject json = JSON.parseObject(message.getContent());
        if (json != null) {
            stringJson = message.getContent();
            String location = json.getString("location");
            locTxt.setText(location);
            if (json.containsKey("img")) {
                String key = json.getString("img");
                if (StringUtils.isNotEmpty(key)) {
                    ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(key),
                            locImg, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    // #88000000 is black at about half alpha, which keeps the
                                    // label readable over the image.
                                    locTxt.setBackgroundColor(Color.parseColor("#88000000"));
                                    // Resource id 0 removes the view's background.
                                    setBackgroundResource(0);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                    locTxt.setBackgroundColor(Color.parseColor("#88000000"));
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the whole JSON string, not only the place text, under the location extra.
        Intent intent = new Intent(context, LocationMapActivity.class);
        intent.putExtra("location", stringJson);
        context.startActivity(intent);
    }
}

/*
 * Shows an image chat message as a thumbnail whose size comes from the message JSON, and opens a
 * full image screen on click. onFinishInflate binds the image view and builds the display options
 * that load uses. load reads "thumbnail", "tw" and "th" from the content and sizes the view so its
 * shorter side equals chat_thumbnail_min_side while keeping the aspect ratio. It then fetches the
 * image through ImageLoader, with a progress bar shown until the load completes or fails. onClick
 * needs the context to be an Activity and picks the intent extras by which chat screen hosts the
 * view.
 */
package com.galdeza.ichat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.chat.ChatImageActivity;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.util.StringUtils;

public class ChatWebImageView extends RelativeLayout implements View.OnClickListener {

    Context _context;
    DisplayImageOptions options;
    ImageView image;
    /**
     * Thumbnail dimensions from "tw"/"th"; only their ratio matters for sizing.
     */
    int orgWidth;
    int orgHeight;
    /**
     * Thumbnail key, turned into a URI by StringUtils.getOSSFileURI before loading.
     */
    String key;
    BaseMessage message;

    public ChatWebImageView(Context context) {
        super(context);
        _context = context;
    }

    public ChatWebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
    }

    public ChatWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        _context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Bound before the edit-mode check so the layout preview still finds the view; the loader
        // options are built only at runtime.
        image = (ImageView) findViewById(R.id.image);

        if (isInEditMode()) {
            return;
        }

        // default_pic shows while loading and circle_default_bg for an empty URI or a failure;
        // results are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic)
                .showImageForEmptyUri(R.drawable.circle_default_bg)
                .showImageOnFail(R.drawable.circle_default_bg)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .build();
    }

    public void load(BaseMessage message) {

        // Shown on every load and hidden only by the listener callbacks below.
        findViewById(R.id.loadImagePprogressbar).setVisibility(View.VISIBLE);

        this.message = message;

        JSONObject json = JSON.parseObject(this.message.getContent());
        key = json.getString("thumbnail");
        // getIntValue yields 0 for a missing key, which falls into the square branch below.
        orgWidth = json.getIntValue("tw");
        orgHeight = json.getIntValue("th");

        if (orgWidth <= 0 || orgHeight <= 0) {
            image.getLayoutParams().width = _context.getResources()
                    .getDimensionPixelOffset(R.dimen.chat_thumbnail_min_side);
            image.getLayoutParams().height = image.getLayoutParams().width;
        } else if (orgWidth > orgHeight) {
            image.getLayoutParams().height = _context.getResources()
                    .getDimensionPixelOffset(R.dimen.chat_thumbnail_min_side);
            image.getLayoutParams().width = image.getLayoutParams().height
                    * orgWidth / orgHeight;
        } else {
            image.getLayoutParams().width = _context.getResources()
                    .getDimensionPixelOffset(R.dimen.chat_thumbnail_min_side);
            image.getLayoutParams().height = image.getLayoutParams().width
                    * orgHeight / orgWidth;
        }

        ImageLoader.getInstance().displayImage(
                StringUtils.getOSSFileURI(key),
                image, options, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        findViewById(R.id.loadImagePprogressbar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        findViewById(R.id.loadImagePprogressbar).setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public void onClick(View view) {

        // The view must live in an Activity context, or this cast throws ClassCastException.
        Activity activity = (Activity) _context;

        Intent intent = new Intent(activity, ChatImageActivity.class);
        intent.putExtra("friendId", message.getUserId());
        intent.putExtra("currentMsg", message);

        if (activity instanceof FriendChatActivity) {
            intent.putExtra("isStranger", false);
        } else if(activity instanceof GroupChatActivity){

            // In group chats friendId becomes the group id; if the message is not a GroupChatBean,
            // the exception is swallowed and the user id stays.
            try {
                intent.putExtra("friendId", ((GroupChatBean) message).getGroupId());
            } catch (Exception e) {
            }

            intent.putExtra("isGroup", true);
        }else
            intent.putExtra("isStranger", true);

        activity.startActivity(intent);

        // Zoom-in enter animation, with 0 meaning no exit animation.
        activity.overridePendingTransition(R.anim.zoomin, 0);
    }
}

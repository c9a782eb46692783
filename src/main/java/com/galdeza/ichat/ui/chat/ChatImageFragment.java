/*
 * Single page of the image viewer, showing one chat image message at full size. onCreate reads the
 * message from the arguments and takes the thumbnail and image keys from its JSON content.
 * initView loads the thumbnail first, then the full image with a spinner that hides once it
 * arrives. A long press opens an options dialog to save the image to the gallery or, for group
 * messages, delete it, and a tap closes the hosting activity.
 */
package com.galdeza.ichat.ui.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupMessage;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.bean.event.GroupChatEvent;
import com.galdeza.ichat.component.WebPhotoView;
import com.galdeza.ichat.db.GroupMessageDBManager;
import com.galdeza.ichat.dialog.ChooseWayDialog;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.util.ToastManager;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ChatImageFragment extends BaseFragment implements PhotoViewAttacher.OnPhotoTapListener {
	/**
	 * Passes the message as a serializable argument, so the fragment can be rebuilt with it after
	 * recreation.
	 */
	public static ChatImageFragment newInstance(BaseMessage message) {
		final ChatImageFragment f = new ChatImageFragment();
		final Bundle args = new Bundle();
		args.putSerializable("message", message);
		f.setArguments(args);
		return f;
	}

	String thumbnail, image;
	private BaseMessage message;
	private WebPhotoView photoView;
	private View progress;
	private PhotoViewAttacher.OnPhotoTapListener listener;
	ChooseWayDialog mDia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = (BaseMessage) getArguments().get("message");
		// Content must be a JSON object; a missing thumbnail or image key leaves that field null.
		JSONObject json = JSON.parseObject(message.getContent());
		thumbnail = json.getString("thumbnail");
		image = json.getString("image");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.item_chat_image, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
	}

	private void initView(View view) {
		final WebPhotoView photoView = (WebPhotoView) view.findViewById(R.id.image);
		final View progress = view.findViewById(R.id.progress);
		// The thumbnail shows at once as a placeholder while the full image loads into the same
		// view.
		photoView.loadAliyunOss(thumbnail);
		progress.setVisibility(View.VISIBLE);
		photoView.loadAliyunOss(image, null, new WebPhotoView.ImageLoadedCallback() {

			@Override
			public void imageLoaded(Bitmap drawable, String currentKey) {
				progress.setVisibility(View.GONE);
			}
		});

		photoView.setOnLongClickListener(onLongClickListener);

		photoView.setOnPhotoTapListener(this);
	}

	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The dialog and its callback are built on the first long press and reused afterwards.
			if (mDia == null) {
				mDia = new ChooseWayDialog(getActivity());
				mDia.setWayBack(new ChooseWayDialog.ChooseBack() {

					@Override
					public void wayback(int pos) {
						mDia.cancel();
						// Option 0 is save; any other choice is delete, which only acts on group
						// messages, since only they are offered that option.
						if (pos == 0) {
							String bitmapPath = Constant.BuildIconUrl.getCacheIconPath(image);
							try {
								// Copies the cached file into the system media store; insertImage
								// throws FileNotFoundException when no file is at that path, and
								// that is reported as a failed save.
								String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmapPath, "", "");
								if (StringUtils.isNotEmpty(url)) {
									ToastManager.getManager().show("保存成功");
								}
							} catch (FileNotFoundException e) {
								ToastManager.getManager().show("保存失败");
							}
						} else {
							if (message instanceof GroupMessage) {
								// After the row is deleted, a GroupChatEvent flagged as changed is
								// posted so subscribers for that group learn its messages changed,
								// and the viewer closes.
								GroupMessageDBManager.getManager().deleteMessage(message.getKeyId());
								GroupChatEvent event = new GroupChatEvent(((GroupMessage) message).getGroupId());
								event.setGroupMessageChanged(true);
								EventBus.getDefault().post(event);
								ToastManager.getManager().show("删除成功");
								if (getActivity() != null) {
									getActivity().finish();
									getActivity().overridePendingTransition(0, R.anim.zoomout);
								}
							}
						}
					}
				});
				mDia.settitle("选项");
				if (message instanceof GroupMessage) {
					mDia.setData("保存", "删除",null);
				} else {
					mDia.setData("保存", null,null);
				}
			}
			mDia.show();
			return false;
		}
	};

	@Override
	public void onPhotoTap(View arg0, float arg1, float arg2) {
		// The null check covers a tap that arrives after the fragment has been detached.
		if (getActivity() != null) {
			getActivity().finish();
			getActivity().overridePendingTransition(0, R.anim.zoomout);
		}
	}
}

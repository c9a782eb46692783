/*
 * Queues outgoing messages in the MessageTemp table and sends them through CIMConnectorManager,
 * one at a time, guarded by the static IsSending flag. start2send takes the top stored row. A row
 * with a positive count has its delivery status queried over HTTP, and the reply deletes or resets
 * that row before the queue is tried again; any other row is sent directly, or after its files are
 * uploaded. Upload callbacks then send the pending mBody, or broadcast a failure and move on. The
 * single instance shares mBody, mTt and apiParams between these callbacks, so they expect one
 * message at a time.
 */
package com.galdeza.ichat.cim.client.android;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.app.CIMInterfaceAPI;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.LocalVideo;
import com.galdeza.ichat.bean.MessageTemp;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.cim.nio.constant.MsgBody;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.db.FileUploadStatusDBManager;
import com.galdeza.ichat.db.MessageTempDBManager;
import com.galdeza.ichat.network.FileUploadHandler;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.network.VideoUploadHandler;
import com.galdeza.ichat.ui.more.animemoji.CollectionFaceDBManager;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CIMMessageSendHandler implements FileUploadHandler.OnMsgFileUploadCallBack,
		OnMessageSendListener, HttpAPIResponser
{
	/**
	 * Set true when start2send picks a message to upload or send; cleared on upload failure and by
	 * the receiver after login. While it is true, start2send does nothing.
	 */
	public static boolean IsSending = false;
	private static CIMMessageSendHandler messageSendHandler = null;
	private int SEND_MSG_TIME_OUT = 1000 * 10; // 10秒超时
	private int WHAT_SEND_MSG = 1;
	private Context context = GaldezaApplication.getInstance();
	/**
	 * Static, and refreshed on every getInstance call; sendTimeOut uses it for the status query.
	 */
	private static HttpAPIRequester requester;
	/**
	 * Parameters of the status query, handed to the requester through getRequestParams; cleared
	 * and filled again for each query.
	 */
	private HashMap<String, Object> apiParams = new HashMap<String, Object>();
	/**
	 * Message being uploaded or sent; the upload callbacks send it or report it, then set it to
	 * null.
	 */
	public MsgBody mBody = null;
	private long mSendmsgtime = 0;
	/**
	 * Row whose status is being queried; onSuccess and onFailed act on its msgid.
	 */
	private MessageTemp mTt;

	/**
	 * @description 构造方法
	 * @param context
	 */
	private CIMMessageSendHandler(Context context)
	{
		this.context = context;
	}

	/**
	 * @description 获取本类实例
	 * @param context
	 *            上下文
	 * @return CIMMessageSendHandler实例
	 */
	public static CIMMessageSendHandler getInstance(Context context)
	{
		// The context is kept only from the first call; every later call returns the same
		// instance.
		if (messageSendHandler == null)
		{
			messageSendHandler = new CIMMessageSendHandler(context);
			IsSending = false;
		}
		requester = HttpAPIRequester.getInstance();
		return messageSendHandler;
	}

	/**
	 * @description 发送消息（只需调用本方法即可，该方法会依次从数据库缓存取出消息并安排发送，并非直接发送） <br>
	 *              1、如果发送的消息带有文件，先上传文件，上传成功后设置文件url到消息体，并发送该消息 <br>
	 *              2、发送的消息不带有文件，则直接发送消息 <br>
	 * 
	 * @param body
	 *            消息体
	 */
	@SuppressWarnings("unused")
	public void sendMessage(MsgBody body)
	{

		// The message is stored before any send is tried, so start2send can pick it from the table
		// later.
		if (body != null)// 非空判断
		{
			MessageTemp t = new MessageTemp(body);
			MessageTempDBManager.getManager().saveMessage(t);
			F.e("sendMessage2" + t.getMsgBody().toString());
			if (!IsSending) // 判断是否可以发送
			{
				// Connected but not authorised: reconnect to log in again instead of sending, and
				// a successful login reply restarts sending. Not connected, or already authorised:
				// start2send runs.
				if (CIMConnectorManager.getManager(context).isConnected()
						&& !CIMConnectorManager.isUserAuth())
				{

					F.e("发送消息时发现未连接重连..." + body);
					CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST,
							Constant.CIM_SERVER_PORT,
							"CIMMessageSendHandler sendMessage");
					// 未授权状态，重新登陆
				}
				else
				{
					F.e("直接发送消息........" + body);
					start2send();
				}
			}
			else
			// 不可以发送
			{
				// While a send is running, only the re-login check is made; the stored message
				// waits in the queue.
				if (CIMConnectorManager.getManager(context).isConnected()
						&& !CIMConnectorManager.isUserAuth())
				{
					CIMInterfaceAPI.connection(Constant.CIM_SERVER_HOST,
							Constant.CIM_SERVER_PORT,
							"CIMMessageSendHandler sendMessage");
				}
			}
		}
	}

	public void start2send()
	{
		// Returns at once with no network, while a send is running, or when logged out; an empty
		// table also ends here.
		if (AppTools.netWorkAvailable(context) && !IsSending)
		{
			if (!GaldezaApplication.getInstance().isLogin)
				return;
			MessageTemp t = MessageTempDBManager.getManager().queryTop();
			// A row with a count above 0 is not resent here: sendTimeOut asks the server for its
			// status, IsSending stays false, and the reply handlers call start2send again.
			if (t != null)
				if (t.getCounts() > 0)
				{
					mTt = t;
					sendTimeOut(t);
				}
				else if (t != null)
				{
					IsSending = true;
					mBody = t.getMsgBody();
					if (isNeedUploadFile(mBody))// 是否是需要上传文件
					{
						fileUpload(mBody);// 文件上传
					}
					else
					// 否
					{
						// The listener is registered under the message id before basesend, so send
						// results for that id reach this handler.
						CIMConnectorManager.registerMessageSendListener(
								CIMMessageSendHandler.this, context, t
										.getMsgBody().getMsgid());
						CIMConnectorManager.getManager(context)
								.basesend(t.getMsgBody());
					}
				}
		}

	}

	/**
	 * @description 删除已注册的消息发送监听者
	 * @param msgkey
	 */
	private void removeMsgSendListener(String msgkey)
	{
		CIMConnectorManager.removeMessageSendListener(msgkey);
	}

	/**
	 * @description 某一条消息发送成功后删除其发送监听者
	 * @param body
	 *            消息体
	 */
	@Override
	public void onSentSucceedbyr(MsgBody body)
	{
		// The result is compared with mBody; when mBody is null, no listener is removed.
		if (mBody != null && body.getMsgid().equals(mBody.getMsgid()) && body.getMsgid() != null)
			removeMsgSendListener(body.getMsgid());
	}

	/**
	 * @description 某一条消息发送失败后删除其发送监听者
	 * @param exception
	 *            runtime error information.
	 * @param body
	 *            消息体
	 */
	@Override
	public void onSentFailedbyr(Exception exception, MsgBody body)
	{
		if (mBody != null && body != null && StringUtils.isNotEmpty(body.getMsgid())
				&& body.getMsgid().equals(mBody.getMsgid()) && body.getMsgid() != null)
			removeMsgSendListener(body.getMsgid());
	}

	/**
	 * @description 判断消息体是否需要先上传文件
	 * @param msgbody
	 *            消息体
	 * @return true为需要上传文件，否则为不需要
	 */
	public boolean isNeedUploadFile(MsgBody msgbody)
	{
		// Types 1, 2 and 3 always upload; 6 follows the isNeedUpload entry in its data; 9 uploads
		// unless its video key is already recorded as uploaded. Any other type, or a null type,
		// needs no upload.
		boolean isNeedUpload = false;
		String ConTy = msgbody.getConTy();
		if (ConTy != null)
			if (ConTy.equals("2")
					|| ConTy.equals("1")
					|| ConTy.equals("3"))
			{
				isNeedUpload = true;
			}
			else if (ConTy.equals("6"))
			{
				Map<String, Object> map = msgbody.getData();
				if (map != null && map.containsKey("isNeedUpload"))
				{
					isNeedUpload = (Boolean) map.get("isNeedUpload");
				}
			}
			else if (ConTy.equals("9"))
			{
				// The message text is JSON, and its video field is the key checked in the upload
				// status table.
				String cid = JSONObject.parseObject(msgbody.getMsg()).getString(
						"video");

				if (FileUploadStatusDBManager.getManager().isUploaded(cid))
				{ // 已经上传过
					isNeedUpload = false;
				}
				else
					isNeedUpload = true;
			}
		return isNeedUpload;
	}

	/**
	 * @description 上传消息中带有的文件，如语音消息、图片消息和其它文件等
	 */
	public void fileUpload(MsgBody body)
	{

		String conty = body.getConTy();
		// A message carrying the forward key is sent at once, whatever its type, with no upload;
		// the key is removed first so it does not go out with the data.
		if (body.getData() != null && body.getData().containsKey("forward"))
		{
			body.getData().remove("forward");

			CIMConnectorManager.registerMessageSendListener(
					CIMMessageSendHandler.this, context, body.getMsgid());
			CIMConnectorManager.getManager(context).basesend(body);
			// With mBody cleared, a later upload callback for this message has nothing to send.
			if (mBody != null)
				mBody = null;
		}
		else if (conty.equals("2"))
		{
			ChatMessageItem.MsgItemVoice item = new Gson().fromJson(body.getMsg(),
					ChatMessageItem.MsgItemVoice.class);
			new FileUploadHandler(this, 1)
					.uploadCacheDirFile(item.filePath);
		}
		else if (conty.equals("1"))
		{
			ChatMessageItem.MsgItemImage item = new Gson().fromJson(body.getMsg(),
					ChatMessageItem.MsgItemImage.class);
			// Thumbnail and full image go through one handler, which reports back through
			// uploadComplete or uploadFailed.
			FileUploadHandler imageFileUploadHandler = new FileUploadHandler(
					this, 2);
			imageFileUploadHandler.uploadImageFile(item.thumbnail);
			imageFileUploadHandler.uploadImageFile(item.image);
		}
		else if (conty.equals("3"))
		{
			ChatMessageItem.MsgItemFile item = new Gson().fromJson(body.getMsg(),
					ChatMessageItem.MsgItemFile.class);
			new FileUploadHandler(this, 1)
					.uploadFile(item.filePath, item.fileLocalPath);
		}
		else if (conty.equals("6")) // gif模式是否为上传模式
		{
			// The flag is dropped before sending; if the data map is null, the error is ignored.
			try
			{
				body.getData().remove("isNeedUpload");
			}
			catch (Exception e)
			{
			}
			// Reads mBody rather than body; start2send passes mBody, so both hold the same
			// message.
			JSONObject json = JSONObject.parseObject(mBody.getMsg());
			// Items with both itemId and gifGroupId need no file, so the message is sent at once
			// through uploadComplete.
			if (json.containsKey("itemId") && json.containsKey("gifGroupId")) // 表情数据或表情集合
			{
				uploadComplete();
			}
			else
			{
				// A gif uploads its image key and the same key with _gif appended; any other face
				// uploads only the image key.
				if (json.containsKey("stype")
						&& json.getString("stype").equals("gif"))// 上传 gif
				// imageKey+_gif
				{
					FileUploadHandler fileUploadHandler = new FileUploadHandler(
							this, 2);
					fileUploadHandler.uploadImageFile(json.getString("image"));
					fileUploadHandler.uploadImageFile(json.getString("image")
							+ "_gif");
				}
				else
				{
					FileUploadHandler fileUploadHandler = new FileUploadHandler(
							this, 1);
					fileUploadHandler.uploadImageFile(json.getString("image"));
				}
			}
		}
		else if (conty.equals("9"))
		{
			final JSONObject json = JSONObject.parseObject(mBody.getMsg());

			VideoUploadHandler handler = new VideoUploadHandler();
			LocalVideo video = new LocalVideo();
			String fileKey = json.getString("video");
			// The local video sits at VIDEO_DIR/name/name, where name is the MD5 of the video
			// key's icon URL; the thumbnail is read from the image loader's disk cache under its
			// own icon URL.
			String fileName = MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(fileKey));
			File file = new File(Constant.VIDEO_DIR + File.separator + fileName
					+ File.separator + fileName);
			String thumbnailKey = json.getString("img");

			File fleThumbnail = ImageLoader.getInstance().getDiscCache()
					.get(Constant.BuildIconUrl.getIconUrl(thumbnailKey));
			video.setId(thumbnailKey);
			video.setVideoPath(file.getPath());
			video.setThumnailPath(fleThumbnail.getPath());
			// Video results go through the same uploadComplete and uploadFailed paths as file
			// uploads.
			handler.setOnVideoFileUploadCallback(new VideoUploadHandler.OnVideoFileUploadCallback()
			{
				@Override
				public void failed(LocalVideo video, Exception e)
				{
					uploadFailed(e);
				}

				@Override
				public void complete(LocalVideo video)
				{
					uploadComplete();
				}
			});
			handler.upload(video);

		}
	}

	/**
	 * @description 文件上传成功后回调
	 */
	@Override
	public void uploadComplete()
	{

		if (mBody != null)
		{
			// 发消息 调【CIMConnectorManager.getManager(context).basesend(body)】
			try
			{
				// For a dynamic face whose image was uploaded, that image key is marked uploaded
				// in the collection table; any error here is ignored, so the message is still
				// sent.
				if (mBody.getConTy().equals(CIMConstant.MsgContentType.DYNAMIC_FACE))
				{
					JSONObject json = JSONObject.parseObject(mBody.getMsg());
					if (!(json.containsKey("itemId") && json
							.containsKey("gifGroupId")))
					{
						String cid = json.getString("image");
						CollectionFaceDBManager.getManager()
								.updateUploadStatus(cid, true);
					}

				}
			}
			catch (Exception e)
			{

			}
			// mBody is cleared after basesend, so a second completion for the same message sends
			// nothing.
			CIMConnectorManager.registerMessageSendListener(
					CIMMessageSendHandler.this, context, mBody.getMsgid());
			CIMConnectorManager.getManager(context).basesend(mBody);
			mBody = null;
		}
	}

	/**
	 * @description 文件上传失败后回调
	 * @param e
	 */
	@Override
	public void uploadFailed(Exception e)
	{
		if (mBody != null)
		{
			IsSending = false;
			// Only a missing file deletes the stored message; after any other failure the row
			// stays in the table, so the start2send below may pick it again.
			if (e.getClass().getSimpleName().equals("FileNotFoundException"))
			{
				MessageTempDBManager.getManager().deleteMessage(
						mBody.getMsgid());
			}
			// The SENT_FAILED broadcast carries a new generic exception, not e, together with the
			// failed body.
			Intent intent = new Intent();
			intent.setAction("com.galdeza.cim.SENT_FAILED");
			intent.putExtra("exception", new Exception("message file upload failed"));
			intent.putExtra("msgBody", mBody);
			context.sendBroadcast(intent);
			mBody = null;
			// IsSending was cleared above, so this call can move on to the next stored message.
			start2send();
		}
	}
	
	
	private void sendTimeOut(MessageTemp t)
	{
		// Sends the stored message id as keyId, plus its type; the answer arrives in onSuccess or
		// onFailed.
		apiParams.clear();
		apiParams.put("keyId", t.getMsgid());

		apiParams.put("type", t.getType());
		requester.execute(null, null, URLConstant.QUERY_MSG_STATUS, this);
	}

	@Override
	public Map<String, Object> getRequestParams()
	{
		return apiParams;
	}

	@Override
	public void onRequest(String url)
	{

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url)
	{
		// Code 200 deletes the queried row; any other code sets its status to 0. In both cases the
		// queue is tried again.
		if (URLConstant.QUERY_MSG_STATUS.equals(url))
		{
			if ("200".equals(code))
				MessageTempDBManager.getManager().deleteMessage(
						mTt.getMsgid());
			else
				MessageTempDBManager.getManager().updateStatus(
						mTt.getMsgid(), "0");
			start2send();
		}
	}
	
	@Override
	public void onFailed(Exception e, String url)
	{
		// A failed query also sets the row's status to 0 and tries the queue again.
		if (URLConstant.QUERY_MSG_STATUS.equals(url))
		{
			MessageTempDBManager.getManager().updateStatus(
					mTt.getMsgid(), "0");
			start2send();
		}
	}

}

/*
 * Renders a file message bubble. initView replaces any earlier children with a freshly inflated
 * file item, then fills in the size, name and type icon from the message's JSON parsed into
 * ChatMessageItem.MsgItemFile. A click opens FileViewerActivity and passes the whole message
 * along.
 */
package com.galdeza.ichat.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.ui.chat.FileViewerActivity;
import com.galdeza.ichat.util.FileTypeIconBuilder;
import com.galdeza.ichat.util.FileUtil;

public class ChatFileView  extends RelativeLayout implements View.OnClickListener {

	BaseMessage message;
	Context _context;
	
	public ChatFileView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		_context = context;
	}

	public ChatFileView(Context context) {
		super(context);
		_context = context;
	}

	public ChatFileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	
	public void initView(BaseMessage message) {
		this.message = message;
		// Cleared first so that a view bound again holds one inflated item rather than one per
		// bind.
		removeAllViews();
		addView(LayoutInflater.from(_context).inflate(R.layout.layout_chat_file_item, null),0);
		ChatMessageItem.MsgItemFile item = JSON.parseObject(message.getContent(), ChatMessageItem.MsgItemFile.class);
		TextView fileSize=(TextView) findViewById(R.id.fileSize);
		// fileSize arrives as a string and must parse as a long, for example "2048", otherwise
		// parseLong throws out of initView.
		fileSize.setText("文件大小:"+FileUtil.getSizeName(Long.parseLong(item.fileSize)));
		TextView fileName=(TextView) findViewById(R.id.fileName);
		fileName.setText(item.fileName);
		ImageView fileIcon=(ImageView) findViewById(R.id.fileIcon);
		// The icon is chosen from the file name's type.
		fileIcon.setImageResource(FileTypeIconBuilder.create(_context).getFileIcon(item.fileName, false));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(_context, FileViewerActivity.class);
		// Passing the message as an extra relies on BaseMessage being Serializable or Parcelable.
		intent.putExtra("message", message);
		_context.startActivity(intent);
	}
}

/*
 * Lists system messages with one shared row layout, whose views are looked up once per inflated
 * row into a public MessageViewHolder. On each bind, the row's click listener, type text and
 * handle button are reset first. SysMessageParserFactory then supplies a parser for the message's
 * msgType, and that parser fills the holder.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.message.parser.MessageParser;
import com.galdeza.ichat.message.parser.SysMessageParserFactory;

import java.util.List;

/**
 * 系统消息列表：每行按消息的 msgType 交给 SysMessageParserFactory 的解析器绘制。
 */
public class SystemMsgListViewAdapter extends BaseAdapter {

	protected Context context;
	protected List<Message> list;

	public SystemMsgListViewAdapter(Context context, List<Message> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, null);
			holder = new MessageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		Message message = getItem(position);
		// 复用的行可能带着上一条消息的点击事件、类别和处理按钮（只有处理它的解析器才显示）
		holder.msgLayout.setOnClickListener(null);
		holder.textMsgType.setText("");
		holder.handleButton.setVisibility(View.GONE);
		// A null parser is allowed; the row is then returned with only the reset applied.
		MessageParser parser = SysMessageParserFactory.getFactory().getMessageParser(message.msgType);
		if (parser != null) {
			parser.displayInItemView(holder, message);
		}
		return convertView;
	}

	/**
	 * Public, with public fields, so parsers in another package can fill the views directly
	 * through displayInItemView.
	 */
	public static class MessageViewHolder {
		public View msgLayout;
		public WebImageView headImageView;
		public TextView name;
		public TextView textMsgType;
		public TextView content;
		public TextView requestMsg;
		public TextView result_show;
		public View handleButton;

		public MessageViewHolder(View view) {
			msgLayout = view.findViewById(R.id.msgLayout);
			headImageView = (WebImageView) view.findViewById(R.id.headImageView);
			name = (TextView) view.findViewById(R.id.name);
			textMsgType = (TextView) view.findViewById(R.id.textMsgType);
			content = (TextView) view.findViewById(R.id.content);
			requestMsg = (TextView) view.findViewById(R.id.requestMsg);
			result_show = (TextView) view.findViewById(R.id.result_show);
			handleButton = view.findViewById(R.id.handleButton);
		}
	}
}

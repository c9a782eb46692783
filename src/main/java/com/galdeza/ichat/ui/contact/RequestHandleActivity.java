/*
 * Handles one friend or group request passed in the "message" extra. getHandler picks a
 * RequestHandler from msgType, and the handler is given this activity and the message. The screen
 * then takes its title, source avatar and name, message text and optional description from that
 * handler. The agree, refuse and ignore buttons forward to the matching handler method, and only
 * ignore also closes the screen here.
 */
package com.galdeza.ichat.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Message;
import com.galdeza.ichat.bean.MessageItemSource;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.message.request.RequestHandler;
import com.galdeza.ichat.message.request.Type100RequestHandler;
import com.galdeza.ichat.message.request.Type102RequestHandler;
import com.galdeza.ichat.message.request.Type105RequestHandler;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

/**
 * 处理一条请求（extra "message"）：好友申请（100）、入群申请（102）、邀请入群（105），
 * 按 msgType 选 RequestHandler，显示来源、内容、验证消息，可同意、拒绝、忽略。
 */
public class RequestHandleActivity extends CommonBaseActivity implements View.OnClickListener {

	private RequestHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_handle);
		Message message = (Message) getIntent().getSerializableExtra("message");
		// A type other than 100, 102 or 105, or a null msgType, yields no handler, and the screen
		// closes before any view is wired.
		handler = getHandler(message.msgType);
		if (handler == null) {
			finish();
			return;
		}
		// Context and message must be set before getTitle, decodeMessageSource and the other reads
		// below, which work from them.
		handler.setContext(this);
		handler.setMessage(message);

		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(handler.getTitle());

		MessageItemSource source = handler.decodeMessageSource();
		((WebImageView) findViewById(R.id.headImageView)).load(
				Constant.BuildIconUrl.getUserIconUrl(source.getWebIcon()), source.getDefaultIconRID());
		((TextView) findViewById(R.id.tv_source_name)).setText(source.getName());
		((TextView) findViewById(R.id.tv_message)).setText(handler.getMessage());
		TextView description = (TextView) findViewById(R.id.tv_description);
		// A null description hides the view instead of showing empty text.
		if (handler.getDescription() == null) {
			description.setVisibility(View.GONE);
		} else {
			description.setText(handler.getDescription());
		}

		findViewById(R.id.btn_agree).setOnClickListener(this);
		findViewById(R.id.btn_refuse).setOnClickListener(this);
		findViewById(R.id.btn_ignore).setOnClickListener(this);
	}

	private RequestHandler getHandler(String msgType) {
		if (CIMConstant.MsgOperType.TYPE_100.equals(msgType)) {
			return new Type100RequestHandler();
		} else if (CIMConstant.MsgOperType.TYPE_102.equals(msgType)) {
			return new Type102RequestHandler();
		} else if (CIMConstant.MsgOperType.TYPE_105.equals(msgType)) {
			return new Type105RequestHandler();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.btn_agree:
			// Unlike ignore, agree and refuse don't call finish here.
			handler.handleAgree();
			break;
		case R.id.btn_refuse:
			handler.handleRefuse();
			break;
		case R.id.btn_ignore:
			handler.handleIgnore();
			finish();
			break;
		}
	}
}

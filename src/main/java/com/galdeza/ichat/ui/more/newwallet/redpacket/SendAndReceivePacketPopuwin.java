/*
 * Drop-down that offers two year choices, the previous year and the current one, each labelled
 * with a 年 suffix. Tapping one closes the window and passes the label text to the registered
 * callback. The receiver strips the suffix itself, and setOnselectedListen must be called before
 * any tap because onClick uses the callback without checking it.
 */
package com.galdeza.ichat.ui.more.newwallet.redpacket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.component.BasePopupWindow;

import java.util.Calendar;

public class SendAndReceivePacketPopuwin extends BasePopupWindow implements View.OnClickListener{

	private TextView year1;
	private TextView year2;
	private itemclickCallBack callBack;

	public SendAndReceivePacketPopuwin(View contentView) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initUI();
	}
	@Override
	public void init() {
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initEvents() {
	}
	private void initUI() {
		
		// The current year is read once at construction, so a reused window keeps the labels it
		// was built with.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		
		 year1 = (TextView)findViewById(R.id.tv_year1);
		 year2 = (TextView)findViewById(R.id.tv_year2);
		 year1.setText(new StringBuilder(String.valueOf(year-1)).append("年").toString());
		 year2.setText(new StringBuilder(String.valueOf(year)).append("年").toString());
		year1.setOnClickListener(this);
		year2.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_year1:
			
			// The window is dismissed before the callback, so the new request starts after the
			// drop-down has closed.
			dismiss();
			callBack.selected(year1.getText().toString());
			
			break;

		case R.id.tv_year2:
			
			dismiss();
			callBack.selected(year2.getText().toString());
			break;
		}
	}
	
	public void setOnselectedListen(itemclickCallBack callBack){
		
		this.callBack = callBack;
	}
	
	/**
	 * Receives the full label text, including the 年 suffix.
	 */
	interface itemclickCallBack{
		 
		 void selected(String text);
	 } 
}

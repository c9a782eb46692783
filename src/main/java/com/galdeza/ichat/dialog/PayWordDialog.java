/*
 * Prompts for a six-character pay word and reports the result through OnPayWordListener. show()
 * clears the field, focuses it and raises the soft keyboard after a short delay. The right button
 * runs checkPayWord(). The left button and any other dismissal reach onPayWordCancel() through the
 * dismiss listener. The handler is shared with that listener, so a keyboard request still pending
 * when the dialog is dismissed is dropped.
 */
package com.galdeza.ichat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.util.StringUtils;

public class PayWordDialog extends BaseDialog implements View.OnClickListener{
	
	private OnPayWordListener listener;
	private TextView dialogMessageTv;
	private TextView titleTv;
	private EditText etPayWord;
	private Handler handler=new Handler();
	private Context context;
	
	public PayWordDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_pay_word);
		this.context=context;
		etPayWord=(EditText)findViewById(R.id.pwDialogEdit);
		dialogMessageTv=(TextView)findViewById(R.id.dialogText);
		titleTv=(TextView)findViewById(R.id.dialogTitle);
		findViewById(R.id.pwDialogLeftBtn).setOnClickListener(this);
		findViewById(R.id.pwDialogRightBtn).setOnClickListener(this);
		// Runs on every dismissal, including the one caused by cancel() after a valid confirm, so
		// on that path the listener also receives onPayWordCancel().
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacksAndMessages(null);
				if (listener != null) {
					listener.onPayWordCancel();
				}
			}
		});
	}
	
	public void setTitle(String title){
		titleTv.setText(title);
	}
	
	public void setDialogMessage(String msg){
		dialogMessageTv.setVisibility(View.VISIBLE);
		dialogMessageTv.setText(msg);
	}
	
	public void showEditText(){
		etPayWord.setVisibility(View.VISIBLE);
	}
	
	public void hideEditText(){
		etPayWord.setVisibility(View.GONE);
	}
	
	public String getEditText(){
		return etPayWord.getText().toString();
	}
	
	public void show(){
		etPayWord.setText("");
		super.show();
		etPayWord.setFocusable(true);
		etPayWord.setFocusableInTouchMode(true);
		etPayWord.requestFocus();
		// Delayed 150 ms so the keyboard request follows super.show(); a dismissal within that
		// time removes it.
		handler.postDelayed(new Runnable() {
			public void run() {
				//显示软键盘
				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etPayWord, 0);
			}
		}, 150);
	}
	
	public void setOnPayWordListener(OnPayWordListener listener){
		this.listener=listener;
	}
	
	/**
	 * With the field visible, empty text shows the empty tip and keeps the dialog open. Any length
	 * other than 6, e.g. "12345", shows the format tip and also keeps it open. Exactly 6
	 * characters close the dialog and confirm with the text. With the field hidden, it confirms
	 * with null and leaves the dialog open.
	 */
	public void checkPayWord(){
		if(etPayWord.getVisibility()==View.VISIBLE){
			String payWord=etPayWord.getText().toString();
			if(StringUtils.isEmpty(etPayWord)){
				showToask(context.getString(R.string.tip_payword_empty));
			}else if(etPayWord.length()!=6){
				showToask(context.getString(R.string.tip_payword_format_error));
			}else{
				cancel();
				if(listener!=null){
					listener.onPayWordConfirm(payWord);
				}
			}
		}else{
			if(listener!=null){
				listener.onPayWordConfirm(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwDialogLeftBtn:
			cancel();
			break;
		case R.id.pwDialogRightBtn:
			checkPayWord();
			break;
		}
	}
	
	public interface OnPayWordListener{
		void onPayWordCancel();
		void onPayWordConfirm(String payWord);
	}
}

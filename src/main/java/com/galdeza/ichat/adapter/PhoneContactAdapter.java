/*
 * Lists phone contacts with a name-and-number line and an action label whose text, colour and
 * click depend on the contact's state. State "0" shows a blue invite label that opens the SMS app
 * with an invitation link built from the current user's encoded phone and id. State "1" shows a
 * green add label that reports the current user's id and the row position to the Adapterback
 * callback. Any other non-null state shows a grey added label with no action. The constructor
 * requires the activity to be a PhoneContactActivity, which also launches the SMS intent.
 */
package com.galdeza.ichat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.ContactBean;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.framework.tools.Des3;
import com.galdeza.ichat.ui.contact.Adapterback;
import com.galdeza.ichat.ui.contact.PhoneContactActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneContactAdapter extends BaseAdapter {

	private PhoneContactActivity context;
	ArrayList<ContactBean> mContacts;
	Adapterback mBack;
	HashMap<String, String> map;

	public PhoneContactAdapter(Activity context,
			ArrayList<ContactBean> mContacts, Adapterback back) {
		// Throws ClassCastException if any other Activity is passed.
		this.context = (PhoneContactActivity) context;
		this.mContacts = mContacts;
		mBack = back;
	}

	@Override
	public int getCount() {

		// A null list is treated as empty.
		return mContacts == null ? 0 : mContacts.size();
	}

	@Override
	public ContactBean getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_phone_contact, null);
			viewHolder.name = (TextView) view
					.findViewById(R.id.tv_contact_name);
			viewHolder.phone = (TextView) view
					.findViewById(R.id.tv_contact_phone);
			// Captures the label's layout colour once, so recycled rows can be reset to it.
			viewHolder.defaultPhoneColor = viewHolder.phone.getTextColors();
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		ContactBean c = mContacts.get(position);
		viewHolder.name.setText(c.getName() + " ( " + c.getPhone() + " )");
		// The old listener and colour are cleared first because a recycled row may still carry a
		// clickable, coloured label from another contact.
		viewHolder.phone.setOnClickListener(null);
		viewHolder.phone.setTextColor(viewHolder.defaultPhoneColor);
		// A null state shows the invite text in the default colour with no click action, unlike
		// state "0".
		if (c.getState() == null) {
			viewHolder.phone.setText("邀请");
		} else if (c.getState().equals("0")) {
			viewHolder.phone.setText("邀请");
			viewHolder.phone.setTextColor(Color.parseColor("#0024fe"));
			viewHolder.phone.setOnClickListener(new InVideClick(c.getPhone()));
		} else if (c.getState().equals("1")) {
			viewHolder.phone.setText("添加");
			viewHolder.phone.setTextColor(Color.parseColor("#36ba36"));
			// The add label is clickable only when the contact has a user id. Without one it is
			// shown but does nothing.
			if (c.getUserId() != null)
				viewHolder.phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the current user's id, not the contact's, along with the
						// position, which identifies the tapped contact.
						if (mBack != null)
							mBack.adapterback(UserDBManager.getManager()
									.getCurrentUser().getId(), position);
					}
				});
		} else {
			viewHolder.phone.setText("已添加");
			viewHolder.phone.setTextColor(Color.parseColor("#9fa0a0"));
		}

		return view;
	}

	/**
	 * Builds the invite link once, when the listener is created: the registration URL with the
	 * current user's phone encoded by Des3 and the user's id as codenum.
	 */
	class InVideClick implements View.OnClickListener {
		String keyId;
		String mInvidePhone;

		public InVideClick(String mInvidePhone) {

			try {
				keyId = new StringBuilder(String.valueOf(URLConstant.USER_TOREGISTERBYIE))
						.append("?phone=").append(Des3.encode(UserDBManager.getManager().getCurrentUser().getPhone(), "PLACEHOLDER_DES3_KEY_24B")).append("&codenum=")
						.append(UserDBManager.getManager().getCurrentUser().getId()).toString();
			} catch (Exception e) {
				// On failure keyId stays null, so a later click sends nothing.
				e.printStackTrace();
			}
			this.mInvidePhone = mInvidePhone;
		}

		@Override
		public void onClick(View arg0) {
			if (mInvidePhone != null && keyId != null) {
				// The SMS body is the link followed by the invitation title and text constants.
				sendSMS(keyId+OtherContants.INVIDECONSTANTTITLESTRING+OtherContants.INVIDECONSTANTSTRING, mInvidePhone);
			}
		}
	}
	private void sendSMS(String smsBody,String phone){  
        // An smsto URI with ACTION_SENDTO opens a messaging app addressed to the number with the
        // body already filled in, and the user still has to send it.
        Uri smsToUri = Uri.parse("smsto:"+phone);         
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);                      
        intent.putExtra("sms_body",smsBody);                               
       context.startActivity(intent);                                   
    }   
	private static class ViewHolder {
		TextView name;
		TextView phone;
		ColorStateList defaultPhoneColor;
	}
}

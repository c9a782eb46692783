/*
 * Dialog for picking a year and a month with plus and minus buttons, which hands the chosen text
 * to an OnOperationListener. The two TextViews hold the current values as text. getyearAndDate
 * seeds them, plusOrMinus parses, steps and writes them back, and confirm passes the text on
 * unchanged. The year's upper bound is the calendar year read once when the dialog is built.
 */
package com.galdeza.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.util.StringUtils;

import java.util.Calendar;

public class SelectDateDialog extends Dialog implements View.OnClickListener {

	private TextView year;
	private TextView date;
	private OnOperationListener operationListener;
	private int MAXYEAR;

	public SelectDateDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.jcoindetail_dialog_view);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.year_plus).setOnClickListener(this);
		findViewById(R.id.year_minus).setOnClickListener(this);
		findViewById(R.id.date_plus).setOnClickListener(this);
		findViewById(R.id.date_minus).setOnClickListener(this);
		year = (TextView) findViewById(R.id.year);
		date = (TextView) findViewById(R.id.date);
		MAXYEAR = Calendar.getInstance().get(Calendar.YEAR);
	}

	public void setOperationListener(OnOperationListener operationListener) {
		this.operationListener = operationListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_plus:
			plusOrMinus("year", true);
			break;
		case R.id.year_minus:
			plusOrMinus("year", false);
			break;
		case R.id.date_plus:
			plusOrMinus("date", true);
			break;
		case R.id.date_minus:
			plusOrMinus("date", false);
			break;
		case R.id.cancel:
			// Without a listener, both cancel and confirm just cancel the dialog; with one set,
			// closing the dialog is left to the listener.
			if (operationListener != null)
				operationListener.onCancelClick();
			else
				cancel();
			break;
		case R.id.confirm:
			if (operationListener != null) {
				String yearText = year.getText().toString();
				String dateText = date.getText().toString();
				operationListener.onConfirmClick(yearText, dateText);
			} else
				cancel();
		default:
			break;
		}
	}

	public void plusOrMinus(String type, boolean isPlus) {
		// type: "year" or "date" (month, cycling through 1-12)
		if (type.equals("year")) {
			String textyear = year.getText().toString();
			// Integer.valueOf throws NumberFormatException on non-numeric text such as an empty
			// string, so the views must hold numbers before a button is pressed.
			Integer yearnumber = Integer.valueOf(textyear);
			// The year never steps above MAXYEAR and never below 2; a press at either bound
			// rewrites the same value.
			if (isPlus) {
				if (yearnumber < MAXYEAR) {
					yearnumber += 1;
				}
			} else {
				// 设置最小值
				if (yearnumber > 2) {
					yearnumber -= 1;
				}
			}
			year.setText("" + yearnumber);
		} else if (type.equals("date")) {
			String textdate = date.getText().toString();
			Integer datenumber = Integer.valueOf(textdate);
			if (isPlus) {
				// Plus wraps 12 to 1, since (12 + 1) % 13 = 0 is bumped to 1, while 5 simply
				// becomes 6.
				datenumber = (datenumber + 1) % 13;
				if (datenumber == 0) {
					datenumber += 1;
				}
			} else {
				// Minus wraps 1 to 12.
				datenumber -= 1;
				if (datenumber < 1) {
					datenumber = 12;
				}
			}
			date.setText("" + datenumber);
		}
	}

	public void getyearAndDate(String yeartext, String datetext) {
		// An empty value leaves the current text in place, so a caller can seed just one of the
		// two fields.
		if (!StringUtils.isEmpty(yeartext)) {
			year.setText(yeartext);
		}
		if (!StringUtils.isEmpty(datetext)) {
			date.setText(datetext);
		}
	}

	public static interface OnOperationListener {
		public void onConfirmClick(String yeartext, String datetext);

		public void onCancelClick();
	}
}

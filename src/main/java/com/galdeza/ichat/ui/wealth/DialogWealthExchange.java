/*
 * Dialog that converts one wealth currency into another at a fixed ratio. show(type) stores the
 * type, resets the picker and calls setType, which picks the ratio, the picker maximum, the title
 * and the unit labels from the user's usable gold or silver. Each picker change reaches
 * onDataChanged, which shows the count and count × ratio as the amount obtained. The right button
 * goes to the caller's listener, which can read getType and getNumber.
 */
package com.galdeza.ichat.ui.wealth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.HorizontalNumberPicker;
import com.galdeza.ichat.db.UserDBManager;

public class DialogWealthExchange extends Dialog implements HorizontalNumberPicker.OnDataChangedListener{
	private Context context;
	private TextView tvTitle; 
	private TextView tvObtain;
	private TextView tvUnit1;
	private TextView tvUnit2;
	private TextView tvExchangeUnit;
	private TextView tvWealth;
	private TextView tvCount;
	private Button btnRight;
	private HorizontalNumberPicker numberPicker;
	/**
	 * Assigned only in onDataChanged; setType dereferences it, so that callback must have run
	 * before setType.
	 */
	private User user;
	/**
	 * One of the TYPE_ constants, set by show(int).
	 */
	private int type;
	private int ratio;
	public static final int TYPE_GB_SILVER = 1;
	public static final int TYPE_GB_CHARM = 2;
	public static final int TYPE_GB_INTEGRAL = 3;
	public static final int TYPE_SILVER_CHARM = 4;
	public static final int TYPE_SILVER_INTEGRAL = 5;
	/**
	 * Target units obtained per source unit. With TYPE_GB_CHARM, 3 gold yields 3 × 100 = 300.
	 */
	public static final int RATIO_GB_SILVER = 10;
	public static final int RATIO_GB_CHARM = 100;
	public static final int RATIO_GB_INTEGRAL = 100;
	public static final int RATIO_SILVER_CHARM = 10;
	public static final int RATIO_SILVER_INTEGRAL = 10;
	public DialogWealthExchange(Context context, View.OnClickListener l) {
		super(context, R.style.custom_dialog);
		this.context = context;
		setContentView(R.layout.dialog_wealth_exchange);
		tvTitle = (TextView) findViewById(R.id.dialogTitle);
		tvWealth = (TextView) findViewById(R.id.tv_available_wealth);
		tvCount = (TextView) findViewById(R.id.tv_exchange_count);
		tvObtain = (TextView) findViewById(R.id.tv_exchange_obtain);
		tvUnit1 = (TextView) findViewById(R.id.tv_exchange_unit_1);
		tvUnit2 = (TextView) findViewById(R.id.tv_exchange_unit_2);
		tvExchangeUnit = (TextView) findViewById(R.id.tv_exchange_obtain_unit);
		btnRight = (Button) findViewById(R.id.dialogRightBtn);
		btnRight.setOnClickListener(l);
		numberPicker = (HorizontalNumberPicker) findViewById(R.id.np_wealth_exchange_count);
		numberPicker.setOnDataChangedListener(this);
		
		findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
   
	
	
	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}
	
	/**
	 * Dialog has no tag of its own, so the tag is stored on the title view.
	 */
	public void setTag(Object data){
		tvTitle.setTag(data);
	}
	public Object getTag(){
		return tvTitle.getTag();
	}
	
	/**
	 * Unlike setAvailableWealthAndUnit, this leaves the obtain unit and the obtain amount
	 * unchanged.
	 */
	public void setAvailableWealthFromUnit(String wealth , String unit){
		tvWealth.setText(wealth);
		tvUnit1.setText(unit);
		tvUnit2.setText(unit);
	}
	
	private void setAvailableWealthAndUnit(String wealth , String unit , String exchangeUnit){
		tvWealth.setText(wealth);
		tvUnit1.setText(unit);
		tvUnit2.setText(unit);
		tvExchangeUnit.setText(exchangeUnit);
		// Shows what one source unit yields, such as "10" for a ratio of 10; it relies on ratio
		// already being set.
		tvObtain.setText(ratio*1+"");
	}
	
	public void setType(){
		// Each case sets ratio first, because setAvailableWealthAndUnit writes ratio × 1 into
		// tvObtain.
		switch (type) {
		case TYPE_GB_SILVER:
			ratio = RATIO_GB_SILVER;
			// The balance is truncated to an int to cap the picker.
			numberPicker.setMax((int) (user.getUsableGold()/1.0));
			setTitle(context.getString(R.string.exchange_gb_silver));
			setAvailableWealthAndUnit(String.valueOf(user.getUsableGold()), context.getString(R.string.wealth_unit_gb),context.getString(R.string.wealth_unit_silver));
			break;
		case TYPE_GB_CHARM:
			ratio = RATIO_GB_CHARM;
			numberPicker.setMax((int) (user.getUsableGold()/1.0));
			setTitle(context.getString(R.string.exchange_gb_charm));
			setAvailableWealthAndUnit(String.valueOf(user.getUsableGold()), context.getString(R.string.wealth_unit_gb),context.getString(R.string.wealth_unit_charm));
			break;
		case TYPE_GB_INTEGRAL:
			ratio = RATIO_GB_INTEGRAL;
			numberPicker.setMax((int) (user.getUsableGold()/1.0));
			setTitle(context.getString(R.string.exchange_gb_integral));
			setAvailableWealthAndUnit(String.valueOf(user.getUsableGold()), context.getString(R.string.wealth_unit_gb),context.getString(R.string.wealth_unit_integral));
			break;
		case TYPE_SILVER_CHARM:
			ratio = RATIO_SILVER_CHARM;
			numberPicker.setMax((int) (user.getUsableSilver()/1.0));
			setTitle(context.getString(R.string.exchange_silver_charm));
			setAvailableWealthAndUnit(String.valueOf(user.getUsableSilver()), context.getString(R.string.wealth_unit_silver),context.getString(R.string.wealth_unit_charm));
			break;
		case TYPE_SILVER_INTEGRAL:
			ratio = RATIO_SILVER_INTEGRAL;
			numberPicker.setMax((int) (user.getUsableSilver()/1.0));
			setTitle(context.getString(R.string.exchange_silver_integral));
			setAvailableWealthAndUnit(String.valueOf(user.getUsableSilver()), context.getString(R.string.wealth_unit_silver),context.getString(R.string.wealth_unit_integral));
			break;

		// Any other type leaves the ratio, maximum and labels from the previous show.
		default:
			break;
		}
	}
	
	private void initData(int ratio){
		// Shows the given ratio as the obtain amount, then resets the picker.
		tvObtain.setText(String.valueOf(ratio));
		numberPicker.inintData();
		
	}
	
    public int getType(){
    	return type;
    }
	public String getNumber() {
		return String.valueOf(numberPicker.getNumber());
	}  
 
	/**
	 * Callers use this overload; the plain Dialog.show() skips all of the setup below.
	 */
	public void show(int type) {
		this.type = type;
		// The picker is reset before setType applies the new maximum.
		numberPicker.inintData();
		setType();
		super.show();
	}

	@Override
	public void onDataChanged(int number) {
		// The user is refreshed from the database on each change, so the next setType sees current
		// balances.
		user = UserDBManager.getManager().getCurrentUser();
		tvCount.setText(String.valueOf(number));
		// For example, 5 picked with a ratio of 10 shows 50.
		tvObtain.setText(String.valueOf(ratio*number));
	}
}

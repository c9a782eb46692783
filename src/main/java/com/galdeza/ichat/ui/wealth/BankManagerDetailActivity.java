/*
 * Form screen for adding a bank card, or for editing one passed in the "bankCard" intent extra.
 * With no extra, the right button saves through dosubmit. With an extra, the fields are pre-filled
 * and the button stays hidden until compailerIsChange finds a field that differs from the card;
 * the button then sends through doUpdate. Bank name, province and city come from picker dialogs
 * and are held in fields that both send paths require to be non-null. Both paths post to
 * BANK_CARD_UPDATE with apiParams, which getRequestParams hands to the requester, and a "200"
 * reply shows a toast and closes the screen after one second.
 */
package com.galdeza.ichat.ui.wealth;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.BankCardBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.db.BankCardDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.AddressDialog;
import com.galdeza.ichat.ui.contact.BankDialog;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

public class BankManagerDetailActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser {
	private ImageView mImgLeft;
	private TextView mTitle;
	private Button mBtnRight;
	private  EditText mEdtName,mEdtCardNumber,mEdtBankName,mEdtVcode,mEdtIdcard;
	private View mRelGetVcode;
	private Button mTvGetVcode;
	private TextView mTvBankName,mTvBankAddress;
	HttpAPIRequester mRequester;
	BankCardBean mBankCard=null;
	/**
	 * Chooses doUpdate over dosubmit and the success message; true only when a card was passed in.
	 */
	boolean mIsUpdate = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_manager_detail);	
		mIsUpdate = false;
		mBankCard = (BankCardBean) getIntent().getSerializableExtra("bankCard");
		mRequester = new HttpAPIRequester(this);
		initView();
	
	}

	private void initView() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		mTitle = (TextView)findViewById(R.id.TITLE_TEXT);
		mTitle.setText("银行卡详情");
		mBtnRight = (Button)findViewById(R.id.TOP_RIGHT_BUTTON);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("保存");
		mBtnRight.setOnClickListener(this);
		mEdtName = (EditText)findViewById(R.id.edt_name);
		mEdtCardNumber = (EditText)findViewById(R.id.edt_card_no);
		mTvBankName = (TextView)findViewById(R.id.tv_bank_name);
		mTvBankName.setOnClickListener(this);
		mTvBankAddress = (TextView)findViewById(R.id.tv_bank_address);
		mTvBankAddress.setOnClickListener(this);
		mEdtBankName = (EditText)findViewById(R.id.edt_bank_name);
		mRelGetVcode = findViewById(R.id.rel_getvcode);
		mRelGetVcode.setVisibility(View.GONE);
		mEdtVcode = (EditText)findViewById(R.id.reg_et_check_code);
		mTvGetVcode = (Button)findViewById(R.id.btn_ask_captcha);
		mEdtIdcard = (EditText)findViewById(R.id.edt_idcard);
		// 身份证号只允许数字和 x/X
		mEdtIdcard.setKeyListener(new NumberKeyListener() {
			
			// Requests a phone-style numeric keyboard, while getAcceptedChars limits typed input
			// to digits and x/X.
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				return new char[] {'x', 'X','1', '2', '3', '4', '5', '6', '7','8', '9', '0' };
			}
		});
		if(mBankCard!=null){
			mIsUpdate = true;
			mBtnRight.setText("修改");
			// Edit mode starts with the button hidden; compailerIsChange shows it once a field
			// differs.
			mBtnRight.setVisibility(View.GONE);
			mEdtName.setText(mBankCard.getRealName());
			mEdtCardNumber.setText(mBankCard.getCardNo());
			mTvBankName.setText(mBankCard.getBankName());
			mTvBankAddress.setText(mBankCard.getBankProvince()+" "+mBankCard.getBankCity());
			mEdtBankName.setText(mBankCard.getBankAddress());
			mEdtIdcard.setText(mBankCard.getIdCard());
			// Seeding the picker values lets doUpdate pass its null checks without reopening the
			// dialogs.
			mBankProvice = mBankCard.getBankProvince();
			mBankCity = mBankCard.getBankCity();
			mBankName = mBankCard.getBankName();
			mRelGetVcode.setVisibility(View.GONE);

			// Watchers are added after the setText calls above, so pre-filling does not trigger
			// the change check.
			mEdtIdcard.addTextChangedListener(new MyTextWatcher());
			mEdtName.addTextChangedListener(new MyTextWatcher());

			mEdtCardNumber.addTextChangedListener(new MyTextWatcher());

			mEdtBankName.addTextChangedListener(new MyTextWatcher());
		}
	}
	
	/**
	 * Set only by the picker callbacks or from the edited card; a null value blocks both send
	 * paths.
	 */
	String mBankCity,mBankProvice,mBankName;
/**
 * Does nothing for a new card. For an edited card it compares each shown value with the original,
 * checking the address as "province city", the format written in initView. It only ever shows the
 * button, so reverting an edit leaves the button visible.
 */
private void compailerIsChange(){
		
		boolean isChange =false;
		//更换姓名
		if(mBankCard!=null){
		if( !mBankCard.getRealName().equals(mEdtName.getText().toString())){
			isChange = true;
		}
		//更换银行卡号
		if( !mBankCard.getCardNo().equals(mEdtCardNumber.getText().toString())){
			isChange = true;
		}
		//更换银行卡名称
		if( !mBankCard.getBankName().equals(mTvBankName.getText().toString())){
			isChange = true;
		}
		//更换银行所在地
		if( !(mBankCard.getBankProvince()+" "+mBankCard.getBankCity()).equals(mTvBankAddress.getText().toString())){
			isChange = true;
		}
		//更改开户行
		if( !mBankCard.getBankAddress().equals(mEdtBankName.getText().toString())){
			isChange = true;
		}
		//更换身份证
		if( !mBankCard.getIdCard().equals(mEdtIdcard.getText().toString())){
			isChange = true;
		}
		if (isChange) {
			mBtnRight.setVisibility(View.VISIBLE);
		}
		}
		

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bank_name:
			// 银行名字
			BankDialog.IBankBack back = new BankDialog.IBankBack() {
				@Override
				public void getBack(String bankName) {
					mBankName = bankName;
					mTvBankName.setText(bankName);
					compailerIsChange();
				}
			};
			BankDialog.showDia(this, back);
			break;
		case R.id.tv_bank_address:
			// 开户行地址
			AddressDialog.IAddressBack addressBack = new AddressDialog.IAddressBack() {
				@Override
				public void getBack(String province, String city) {
					mBankProvice = province;
					mBankCity = city;
					mTvBankAddress.setText(province+" "+city);
					compailerIsChange();
				}
			};
			AddressDialog.showDia(this, addressBack);
			// After the dialog opens, a current address such as "P C" is split on the space and
			// passed to the dialog as the preselected province P and city C.
			if(!StringUtils.isEmpty(mTvBankAddress.getText().toString())&&mTvBankAddress.getText().toString().contains(" ")){
				String[] citys = mTvBankAddress.getText().toString().split(" ");
				if(citys.length>=2){
					AddressDialog.setCity(citys[0], citys[1]);
				}
			}
			break;
		case R.id.TOP_BACK_BUTTON:
			// 返回键
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			if (!mIsUpdate) {
				// 保存
				dosubmit();
			} else {
				// 修改
				doUpdate();
			}
			break;
		default:
			break;
		}
	}


	// 提交银行信息
	private void dosubmit() {
		// The key listener limits the ID card's characters but not its length, so length is
		// checked here: exactly 18 characters after trimming.
		if ((mBankCity == null) ||
				(mBankProvice == null)
				|| (mBankName == null)
				|| (mEdtCardNumber.getText().toString().trim().length() <= 0)
				|| (mEdtName.getText().toString().trim().length() <= 0)
				|| (mEdtBankName.getText().toString().trim().length()) <= 0
				|| (mEdtIdcard.getText().toString().trim().length()) <= 0
				) {
			showToask("银行卡信息未填完整");
			return;
		}
		if(mEdtIdcard.getText().toString().trim().length()==18){
		}else{
			showToask("身份证格式不正确");
			return;
		}
		apiParams.clear();
		apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
		apiParams.put("bankName", mBankName);
		apiParams.put("cardNo", mEdtCardNumber.getText().toString().trim());
		apiParams.put("realName", mEdtName.getText().toString().trim());
		apiParams.put("bankAddress", mEdtBankName.getText().toString().trim());
		apiParams.put("bankProvince", mBankProvice);
		apiParams.put("bankCity", mBankCity);
		apiParams.put("IdCard", mEdtIdcard.getText().toString().trim());
		showProgressDialog("数据保存中，请稍等...");
		// The single-object type makes the reply arrive as a BankCardBean in onSuccess, where it
		// is cast and inserted into the local bank card table.
		mRequester.execute(new TypeReference<BankCardBean>() {}.getType(), null, URLConstant.BANK_CARD_UPDATE);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		if(url.equals(URLConstant.BANK_CARD_UPDATE)){
			hideProgressDialog();
			// Only code "200" counts as success; any other code just closes the dialog without a
			// message.
			if (code.equals("200")) {
				if(!mIsUpdate){
					showToask("保存成功");
					BankCardDBManager.getManager().insert((BankCardBean) data);
					// Raises the cached change flag so other screens can tell the card list
					// changed.
					GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISBANKCARDCHANGE, true);
					// The one-second delay keeps the toast visible before the screen finishes.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				}else{
					showToask("修改成功");
					GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISBANKCARDCHANGE, true);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Failures from other URLs are ignored, leaving any dialog open.
		if(url.equals(URLConstant.BANK_CARD_UPDATE)){
			showToask("保存失败");
			hideProgressDialog();
		}
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return apiParams;
	}

	@Override
	public void onRequest(String url) {
		
	}
	/**
	 * Reruns the change check after every edit of the four text fields in edit mode.
	 */
	class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			compailerIsChange();
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
		
	}
	/**
	 * Repeats dosubmit's checks and adds the original card's keyId. It uses the execute overload
	 * that takes apiParams directly with no response type, and on success the local bank card
	 * table is left unchanged.
	 */
	private void doUpdate() {
		if ((mBankCity == null) ||
				(mBankProvice == null)
				|| (mBankName == null)
				|| (mEdtCardNumber.getText().toString().trim().length() <= 0)
				|| (mEdtName.getText().toString().trim().length() <= 0)
				|| (mEdtBankName.getText().toString().trim().length()) <= 0
				|| (mEdtIdcard.getText().toString().trim().length()) <= 0
				) {
			showToask("银行卡信息未填完整");
			return;
		}
		if (mIsUpdate) {
			if(mEdtIdcard.getText().toString().trim().length()==18){
				apiParams.clear();
				apiParams.put("keyId", mBankCard.getKeyid());
				apiParams.put("userId", UserDBManager.getManager().getCurrentUser().keyId);
				apiParams.put("bankName", mBankName);
				apiParams.put("cardNo", mEdtCardNumber.getText().toString().trim());
				apiParams.put("realName", mEdtName.getText().toString().trim());
				apiParams.put("bankAddress", mEdtBankName.getText().toString().trim());
				apiParams.put("bankProvince", mBankProvice);
				apiParams.put("bankCity", mBankCity);
				apiParams.put("IdCard", mEdtIdcard.getText().toString().trim());
				showProgressDialog("数据保存中，请稍等...");
				mRequester.execute(apiParams, URLConstant.BANK_CARD_UPDATE);
			}else{
				showToask("身份证格式不正确");
				return;
			}
		}
	}
	private void getCheckCode() {
		
	}
}

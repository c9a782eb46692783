/*
 * Adds a new delivery address or edits an existing one, chosen by whether the launching intent
 * carries a ReceiveAddress under "receiveAdd". initViews fills the form for an edit and registers
 * the listeners, and onClick checks the fields in a fixed order before it copies them into
 * apiParams and sends one ADDORUPDATEADDRESS request. The result comes back through the
 * HttpAPIResponser callbacks, and getRequestParams hands out the same apiParams map. On a "200"
 * reply it raises the application-wide "isAddChange" flag and closes.
 */
package com.galdeza.ichat.ui.more.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.ReceiveAddress;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.commen.utils.CompileUtil;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.ReturnCodeUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

public class ReceiveEditActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser {

    private Button          btnBack;
    private EditText        realNameEt, phoneEt, zipCodeEt,addressEt;
    private HttpAPIRequester requester;
    /**
     * Read once, when the activity object is built, and used only for the userId parameter on
     * submit.
     */
    private User            user   = UserDBManager.getManager().getCurrentUser();
    private boolean         isAddChanged = false;
    private ReceiveAddress  address;
    private CheckBox        setdefaultCkb;
    /**
     * Sent as isDefault; the checkbox listener keeps it at "1" or "0" so it matches the box.
     */
    private String          setDefault = "0";
    private Intent          intent;
    private Button          confirmBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_edit);
		
		initViews();
	}

    /** 初始化视图 */
    private void initViews() {

        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);

        btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        realNameEt = (EditText) findViewById(R.id.receive_realname_et);
        phoneEt = (EditText) findViewById(R.id.receive_phone_et);
        zipCodeEt = (EditText) findViewById(R.id.receiveadd_zipcode_et);
        addressEt = (EditText) findViewById(R.id.receiveadd_detail_et);
        confirmBtn = (Button) findViewById(R.id.confirm_updateadd_btn);
        setdefaultCkb = (CheckBox) findViewById(R.id.setdefault_receiveadd_ckb);
        requester = HttpAPIRequester.getInstance();

        intent = this.getIntent();
        address = (ReceiveAddress) intent.getSerializableExtra("receiveAdd");
        if (address != null) {
            ((TextView) findViewById(R.id.TITLE_TEXT)).setText("修改地址");
            setData();
            // Only the edit path adds keyId to the parameters, so a new address is submitted
            // without one.
            apiParams.put("keyId", address.keyId);
        } else {
            ((TextView) findViewById(R.id.TITLE_TEXT)).setText("增加地址");
        }

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Registered after setData has run, so the setChecked call made while filling the form
        // does not fire this listener.
        setdefaultCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {   
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                if(isChecked){ 
                    setDefault = "1";
                }else{
                    setDefault = "0";
                }
            }  
        });
    }

    /** 填充数据 */
    private void setData() {
        realNameEt.setText(address.recPerson);
        phoneEt.setText(address.phone);
        zipCodeEt.setText(address.zipCode);
        addressEt.setText(address.address);
        // Because the listener is not attached yet, setDefault has to be set here by hand; the
        // else branch can leave it alone because the field already starts at "0".
        if(address.isDefault==1){
            setdefaultCkb.setChecked(true);
            setDefault = "1";
        }else{
            setdefaultCkb.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.confirm_updateadd_btn:  //提交地址
                // Checked before every other field, so an empty or 5-character zip such as "10001"
                // stops here with the format message even when other fields are also empty.
                if(zipCodeEt.getText().length()!=6){
                    showToask("邮编格式有误");
                    return;
                }
                // Each empty or invalid field shows its own message and returns, so the user sees
                // only the first problem, in the order address, phone, name.
                if(StringUtils.isEmpty(addressEt.getText().toString())){
                    showToask("请输入收货地址!");
                    return;
                }else if(StringUtils.isEmpty(phoneEt.getText().toString())){
                    showToask("请输入电话号码!");
                    return;
                }else if(!CompileUtil.IsPhone(phoneEt.getText().toString()) && phoneEt.getText().toString().length()<7){
                    showToask("请输入正确的电话号码!");
                    return;
                }else if(StringUtils.isEmpty(realNameEt.getText().toString())){
                    showToask("请输入收件人姓名!");
                    return;
                }

                // The checks above have already returned on any empty field, so in practice this
                // block always runs when control reaches it.
                if(StringUtils.isNotEmpty(addressEt.getText().toString()) && StringUtils.isNotEmpty(phoneEt.getText().toString()) && StringUtils.isNotEmpty(realNameEt.getText().toString())){
                    apiParams.put("userId", user.getKeyId());
                    apiParams.put("recPerson", realNameEt.getText().toString());
                    apiParams.put("address", addressEt.getText().toString());
                    apiParams.put("phone", phoneEt.getText().toString());
                    apiParams.put("zipCode", zipCodeEt.getText().toString());
                    // The progress dialog shown next is hidden again in onSuccess or onFailed.
                    apiParams.put("isDefault", setDefault);
                    showProgressDialog("提交数据中,请稍等...");
                    requester.execute(new TypeReference<String>() {}.getType(), null, URLConstant.ADDORUPDATEADDRESS, this);
                }
                break;
        }
    }

    @Override
    public void onRequest(String requestType) {
        
    }

    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code,
            String requestType) {
        hideProgressDialog();
        // The dialog is hidden for every callback, but only the address request's reply is acted
        // on.
        if (requestType.equals(URLConstant.ADDORUPDATEADDRESS)) {
            if (code.equals("200")) {
                showToask("数据提交成功!");
                this.isAddChanged = true;
                // Leaves the flag in the shared application map before finishing, so it can still
                // be read after this screen is gone.
                GaldezaApplication.cacheBooleanMap.put("isAddChange", isAddChanged);
                finish();
            } else {
                // Any code other than "200" keeps the screen open with the user's input intact.
                ReturnCodeUtil.showToast(code);
            }
        }
    }

    @Override
    public void onFailed(Exception e, String requestType) {
        hideProgressDialog();
        showToask("数据提交失败,请重试!");
    }

    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }
}

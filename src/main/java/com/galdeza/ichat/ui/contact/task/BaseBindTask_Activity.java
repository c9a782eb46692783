/*
 * Shows one bind-task screen and fills in its title, icon, caption and button from the "type"
 * extra; pressing the button opens a follow-up activity for some types. onCreate reads the extra
 * into mType, then initViews looks up the views, and setInit runs last because it writes into
 * those views. Calling setInit earlier would find the view fields still null.
 */
package com.galdeza.ichat.ui.contact.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.TencentAdamin;
import com.galdeza.ichat.WBActivity;
import com.galdeza.ichat.app.OtherContants;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

public class BaseBindTask_Activity extends CommonBaseActivity implements View.OnClickListener {
    

    public TextView mTvTitle; 
    public Button mBtnBack;
    public Button mBtnBindTask;
    public ImageView mImgBindTask;
    public TextView mTvBind;
	/**
	 * Holds the launching Intent's "type" extra. It stays null when the extra is absent; setInit
	 * then leaves the default layout, and the bind button starts nothing because neither equals
	 * check matches.
	 */
	public String mType = null;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_task_wb);
        mType = getIntent().getStringExtra("type");
        initViews();
        setInit();
        
    }

    private void initViews() {
        this.findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        mBtnBack = (Button) this.findViewById(R.id.TOP_BACK_BUTTON);
        mTvTitle = (TextView) this.findViewById(R.id.TITLE_TEXT);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(this);
        // Default title, which setInit replaces when mType matches a known task.
        mTvTitle.setText(getString(R.string.dail_tasks));

        mImgBindTask = (ImageView) this.findViewById(R.id.img_bindtask);
        
        mTvBind = (TextView) this.findViewById(R.id.tv_bindtask);
        
        mBtnBindTask = (Button) this.findViewById(R.id.btn_bindtask);
        mBtnBindTask.setOnClickListener(this);
        
        
    }

   
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_bindtask:
            	// Only the types equal to TASKS[6] and TASKS[8] start an activity. A type equal to
            	// TASKS[7] gets its own layout in setInit but has no branch here, so a press does
            	// nothing.
            	if(OtherContants.TASKS[6].equals(mType)){
            		intent =new Intent(this,WBActivity.class);
            		startActivity(intent);
            	}else if(OtherContants.TASKS[8].equals(mType)){
            		intent =new Intent(this,TencentAdamin.class);
            		startActivity(intent);
            	}
                break;
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
                
            default:
                break;
        }
    }

	/**
	 * Compares mType against TASKS[6], TASKS[7] and TASKS[8] in that order. On the first match it
	 * swaps in that platform's title, icon and caption, and gives every match the same button
	 * background. equals is called on mType itself, so the null guard is what stops a missing
	 * extra from throwing.
	 */
	public void setInit() {
		if(mType!=null){
			if(mType.equals(OtherContants.TASKS[6])){
				mTvTitle.setText(getString(R.string.binding_weibo));
				mBtnBindTask.setBackgroundResource(R.drawable.icon_2bind);
				mImgBindTask.setImageResource(R.drawable.icon_wbshare);
				mTvBind.setText(getString(R.string.weibo_share_wb));
			}else if(mType.equals(OtherContants.TASKS[7])){
				mTvTitle.setText(getString(R.string.binding_wechat));
				mBtnBindTask.setBackgroundResource(R.drawable.icon_2bind);
				mImgBindTask.setImageResource(R.drawable.icon_wx_bind);
				mTvBind.setText(getString(R.string.weibo_share_wx));
			}else if(mType.equals(OtherContants.TASKS[8])){
				mTvTitle.setText(getString(R.string.binding_qq));
				mBtnBindTask.setBackgroundResource(R.drawable.icon_2bind);
				mImgBindTask.setImageResource(R.drawable.icon_qq_bind);
				mTvBind.setText(getString(R.string.weibo_share_qq));
			}
		}
	}
    
}

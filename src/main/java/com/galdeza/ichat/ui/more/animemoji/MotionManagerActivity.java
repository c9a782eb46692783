/*
 * Shows the user's downloaded face groups through MotionListAdapter in delete mode, and links to
 * the collected faces, purchase record and sort screens. The adapter holds mLoadInfos itself, so
 * onResume refills that same list from LocalFaceDBManager and notifies. Because this happens on
 * every resume, changes that other screens write to the database show up after returning here.
 */
package com.galdeza.ichat.ui.more.animemoji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.wiget.AListView;

import java.util.ArrayList;
import java.util.List;

public class MotionManagerActivity extends CommonBaseActivity implements View.OnClickListener{
	private AListView listView;
	/**
	 * This instance must not be replaced, because the adapter keeps a reference to it.
	 */
	private List<LocalFaceGroup> mLoadInfos = new ArrayList<>();
	private MotionListAdapter adapter;
	private LinearLayout buyRecordLin,myCollectioFaceLin;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motion_manager);
		initView();
	}

	private void initView(){
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("我的表情");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		Button rightBtn = (Button)findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("排序");
		rightBtn.setOnClickListener(this);
		
		listView = (AListView) findViewById(R.id.scrollableListview);
		buyRecordLin = (LinearLayout) findViewById(R.id.lin_faceBuyRecord);
		myCollectioFaceLin = (LinearLayout) findViewById(R.id.lin_mycollection);
		buyRecordLin.setOnClickListener(this);
		myCollectioFaceLin.setOnClickListener(this);
		
		// Model 0 gives each row a delete button and a tap that opens its detail screen.
		adapter = new MotionListAdapter(this,mLoadInfos,0);
		listView.setAdapter(adapter);

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing and adding in place, rather than assigning a new list, keeps the adapter and
		// this field pointing at the same data.
		mLoadInfos.clear();
		mLoadInfos.addAll(LocalFaceDBManager.getManager().queryList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Clicks are sent by view id; the right title button opens SequenceActivity to reorder the
		// groups.
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.lin_mycollection:
			Intent intent2 = new Intent(MotionManagerActivity.this,MyCollectionFaceActivity.class);
			startActivity(intent2);
			break;
		case R.id.lin_faceBuyRecord:
			Intent intent1 = new Intent(MotionManagerActivity.this,FaceBuyRecordActivity.class);
			startActivity(intent1);
			break;
		case R.id.TOP_RIGHT_BUTTON:
			Intent intent = new Intent(MotionManagerActivity.this,SequenceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
}

/*
 * Hosts a user's circle page, choosing the fragment from the "articleUserId" extra. It uses the
 * own-circle fragment when that id is the current user's and OtherSpaceFragment otherwise. A
 * static stack of weak references keeps at most five of these activities open: onCreate registers
 * each one and onDestroy removes it.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.BaseFragmentActivity;
import com.galdeza.ichat.db.UserDBManager;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class OthersSpaceActivity extends BaseFragmentActivity {
	private User user;
	
	/**
	 * Created on its first getInstance call and shared by every instance of the activity.
	 */
	static class OthserSpaceActivityStack{
		private static OthserSpaceActivityStack instance;
		private Stack<WeakReference<Activity>> stack = new Stack<WeakReference<Activity>>();
		
		public static OthserSpaceActivityStack getInstance(){
			if(instance == null)
				instance = new OthserSpaceActivityStack();
			return instance;
		}
		
		public void addActivity(WeakReference<Activity> wrActivity){
			// When five entries are held, adding a sixth finishes the oldest activity and drops
			// it. If that activity was already collected, only its entry is dropped.
			if(stack.size() >= 5){
				Activity tmpActivity = stack.get(0).get();
				if(tmpActivity != null)
					tmpActivity.finish();
				stack.remove(0);
			}
			stack.add(wrActivity);
		}
		/**
		 * WeakReference uses identity equality, so this finds the entry only when given the same
		 * reference object that was added.
		 */
		public void removeActivity(WeakReference<Activity> wrActivity){
			stack.remove(wrActivity);
		}
	}
	/**
	 * Reads the current user, whose key id initView compares with the requested one.
	 */
	public OthersSpaceActivity() {
		user=UserDBManager.getManager().getCurrentUser();
	}

	@Override
    public  void onCreate(Bundle savedInstanceState) {
        // initView puts a new space fragment in place each time, so none is restored from a
        // saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_others_space);
        
        OthserSpaceActivityStack.getInstance().addActivity(wrActivity);
        
        initView();
        
    }
	
	@Override
	public void initView() {
		super.initView();
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("TA的微友圈");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		// Without an "articleUserId" extra, no fragment is placed and the screen shows only the
		// title bar.
		String objectId=getIntent().getStringExtra("articleUserId");//用户id
		String userIcon=getIntent().getStringExtra("userIcon");//用户头像
		if(objectId!=null){
			// Viewing one's own id swaps in the own-circle fragment and retitles the screen.
			if(objectId.equals(user.getKeyId())){//查看自己的微友圈
				CircleMineFragment circleMineFragment = new CircleMineFragment();
				((TextView)findViewById(R.id.TITLE_TEXT)).setText("我的微友圈");
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.circleArticle_framlayout, circleMineFragment).commit();
			}else{//查看他人微友圈
				OtherSpaceFragment otherSpaceFragment=new OtherSpaceFragment(objectId,userIcon);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.circleArticle_framlayout, otherSpaceFragment).commit();
			}
		}
		
		
		
			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OthserSpaceActivityStack.getInstance().removeActivity(wrActivity);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The back button in the title bar closes this activity.
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		default:
			break;
		}
	}
	
}

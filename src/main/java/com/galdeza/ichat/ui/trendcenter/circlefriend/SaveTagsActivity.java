/*
 * Shows the friends picked in the contact chooser as a grid, lets the user drop some of them, and
 * posts the remaining ids with a tag name to the server. onCreate builds the views and loads the
 * friends named by the comma-separated "ids" extra. onResume puts the "tagName" extra into the
 * edit box and calls initData, which rebuilds cItems from friends plus trailing ADD and MINUS
 * cells that MemberDetailAdapter draws. The MINUS cell toggles delete badges, a badge removes its
 * friend, and ADD hands the current ids back to TagsEditActivity. On a 200 reply the returned tag
 * is stored locally and both this screen and the chooser are closed.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.WebImageView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保存标签Activity
 *
 */
public class SaveTagsActivity extends CommonBaseActivity implements View.OnClickListener,HttpAPIResponser{

	private GridView gridView;
	private Button rightBtn;
	private HttpAPIRequester requester;
	public String tagName;
	public String ids;
	private EditText tagsNameEdit;
	/**
	 * Read once when the activity is constructed; its keyId is sent as userId when saving.
	 */
	private User user = UserDBManager.getManager().getCurrentUser();
	/**
	 * One cell per friend, then the ADD and MINUS cells; the click listener and the adapter both
	 * index this list by grid position, so its order must match what is drawn.
	 */
	private List<ChoosedItem> cItems = new ArrayList<ChoosedItem>();
	
	private MemberDetailAdapter adapter;
	
	private List<Friend> friends;
	
	/**
	 * Badge mode; kept across initData calls so cells rebuilt after a removal keep the current
	 * mode.
	 */
	boolean isShow = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_tags);
		initViews();
	}
	
	
	/**
	 * 初始化界面
	 */
	public void initViews(){
		TextView titleView = ((TextView) findViewById(R.id.TITLE_TEXT));
		titleView.setText("保存标签");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.choosefriend_grid);
		rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		tagsNameEdit = (EditText) findViewById(R.id.tags_edit);
		requester = HttpAPIRequester.getInstance();
		rightBtn.setText("保存");
		rightBtn.setTextSize(12);
		rightBtn.setLayoutParams(new LinearLayout.LayoutParams(100, 60));
		rightBtn.setBackgroundResource(R.drawable.btngreen_shape_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		ids = getIntent().getStringExtra("ids");
		// Friends are loaded only here, so removals made with the badges change this list in
		// memory and nothing else until save.
		friends = FriendDBManager.getManager().queryFriendListByFriendIds(ids);
		adapter = new MemberDetailAdapter();
		gridView.setAdapter(adapter);
	}
	
	private void initData(){
		// Cleared first because initData runs on every resume and after every removal; without
		// this, cells would pile up.
		cItems.clear();
			//显示删除按钮
			if(isShow){
				if(friends.size()>0){
				for (Friend gm : friends) {
					ChoosedItem item = new ChoosedItem();
					item.setcId(gm.keyId);
					item.setIcon(gm.icon);
					item.setName(gm.name);
					item.setAdd(false);
					item.setMinus(false);
					item.setShow(true);
					cItems.add(item);
				}
			}
			//不显示删除按钮
			}else{
				if(friends.size()>0){
				for (Friend gm : friends) {
					ChoosedItem item = new ChoosedItem();
					item.setcId(gm.keyId);
					item.setIcon(gm.icon);
					item.setName(gm.name);
					item.setAdd(false);
					item.setMinus(false);
					item.setShow(false);
					cItems.add(item);
				}
			}
			}
			// The ADD and MINUS cells are always appended, even with no friends; with 3 friends,
			// positions 0 to 2 are friends, 3 is ADD and 4 is MINUS.
			ChoosedItem addItem = new ChoosedItem(); 
			addItem.setcId("ADD");
			addItem.setIcon("");
			addItem.setName("");
			addItem.setAdd(true);
			addItem.setMinus(false);
			cItems.add(addItem);
			
			ChoosedItem minusItem = new ChoosedItem(); 
			minusItem.setcId("MINUS");
			minusItem.setIcon("");
			addItem.setName("");
			minusItem.setAdd(false);
			minusItem.setMinus(true);
			cItems.add(minusItem);
		
		
		// The listener is set again on each rebuild, replacing the previous one.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping MINUS flips the mode and copies it to every cell; only friend cells read
				// the flag when drawn.
				if(cItems.get(position).getcId().equals("MINUS")){
					if(!cItems.get(position).getcId().equals("ADD")){
						isShow = !isShow;
						for (ChoosedItem c : cItems) {
							c.setShow(isShow);
						}
					}
					adapter.notifyDataSetChanged();
				}
				if(cItems.get(position).getcId().equals("ADD")){
					if(!cItems.get(position).getcId().equals("MINUS")){
						// This local shadows the field and is built from friends as they stand
						// after removals, for example "a,b".
						String ids = "";
						for (Friend f : friends) {
							if(ids.equals("")){
								ids = f.getKeyId();
							}else{
								ids = ids + "," + f.getKeyId();
							}
						}
						// When every friend was removed the string stays empty and the static
						// field keeps its earlier value.
						if(!ids.equals("")){
							TagsEditActivity.ids = ids;
						}
						Intent intent = new Intent(SaveTagsActivity.this,TagsEditActivity.class);
						intent.putExtra("isFromSaveTag", true);
						intent.putExtra("tagName", tagName);
						startActivity(intent);
					}
				}
			}
		});
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume from the launching intent, then initData rebuilds the grid.
		tagName = getIntent().getStringExtra("tagName");
		if(StringUtils.isNotEmpty(tagName)){ //上个页面传递过来的用户选择的tag
			tagsNameEdit.setText(tagName);
		}
		initData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			String ids = "";
			// Joins the ids of the friend cells only, skipping the ADD and MINUS cells; 2 friends
			// "a" and "b" give "a,b".
			for (int i = 0; i < cItems.size(); i++) {
				if(!cItems.get(i).getcId().equals("ADD")){
					if(!cItems.get(i).getcId().equals("MINUS")){
						if(ids.equals("")){
							ids = cItems.get(i).getcId();
						}else{
							ids = ids + "," + cItems.get(i).getcId();
						}
					}
				}
			}
			
			// With no friend left, nothing is sent and only a toast is shown.
			if(ids.equals("")){
				showToask("保存失败，选择不能为空！");
			}else{
				// apiParams belongs to the base class and is handed to the requester through
				// getRequestParams; it is cleared so keys from an earlier request are not sent.
				apiParams.clear();
				apiParams.put("userId", user.getKeyId());
				// The tag name is taken as typed, with no check for an empty value.
				apiParams.put("tag", tagsNameEdit.getText().toString());
				apiParams.put("ids", ids);
				showProgressDialog("正在保存...", true);
				requester.execute(URLConstant.CIRCLE_TAGS_SAVE, this);
			}
			break;
		}
	}
	
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		hideProgressDialog();
		if(url.equals(URLConstant.CIRCLE_TAGS_SAVE)){
			// The reply code is compared as the string "200".
			if(code.equals("200")){
				showToask("保存成功!");
				// The reply data is parsed as CircleTags JSON and saved, so TagsListActivity shows
				// it on its next resume.
				CircleTags circleTags = JSONObject.parseObject(data.toString(), CircleTags.class);
				CircleTagsDBManager.getManager().save(circleTags);
				finish();
				// Depends on TagsEditActivity.onCreate having set mActivity; finishing it removes
				// the chooser from the back stack too.
				TagsEditActivity.mActivity.finish();
			}else{
				showToask("保存失败!");
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		// Hides the dialog for any failed url, not only the save request.
		hideProgressDialog();
		showToask("请求失败,请检查网络情况!");
	}
	
	@Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }
	
	@Override
	public void onRequest(String url) {
		
	}
	
	/**成员适配器
	 */
	private class MemberDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count includes the ADD and MINUS cells, so it is always friends plus two.
			return cItems.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads cItems directly, so neither getItem nor getItemId is used
			// there.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            // Friend cells get a freshly inflated view each time, with the badge shown or hidden
            // from the cell's show flag.
            if (!cItems.get(position).getcId().equals("ADD")&&!cItems.get(position).getcId().equals("MINUS")) {
            	ViewHolder viewHolder = new ViewHolder();
            	convertView = getLayoutInflater().inflate(R.layout.item_group_member, null);
            	viewHolder.icon = (WebImageView) convertView.findViewById(R.id.child_item_head);
    	        viewHolder.name = (TextView) convertView.findViewById(R.id.username);
    	        viewHolder.delImage = (ImageView) convertView.findViewById(R.id.del_icon);
            	
            	// The stored icon value is turned into a full url by Constant.BuildIconUrl, with
            	// the default avatar as placeholder.
            	String miniUrl = Constant.BuildIconUrl.getIconUrl(cItems.get(position).getIcon());
                viewHolder.icon.load(miniUrl, R.drawable.default_avatar);
            	viewHolder.name.setText(cItems.get(position).getName());
            	if(cItems.get(position).isShow()){
            		viewHolder.delImage.setVisibility(View.VISIBLE);
            	}else{
            		viewHolder.delImage.setVisibility(View.GONE);
            	}
            	viewHolder.delImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Forces badge mode on so the grid rebuilt below still shows the badges.
						isShow = true;
						String keyId = cItems.get(position).getcId();
						for (Friend gm : friends) {
							if(gm.keyId.equals(keyId)){
								SaveTagsActivity.this.friends.remove(gm);
								// Stops right after the removal; carrying on iterating over the
								// changed list would throw ConcurrentModificationException.
								break;
							}
						}
						// Rebuilds cItems from the shortened friends list and refreshes the grid.
						initData();
					}
				});
            	
			} else {
				// ADD and MINUS use the same layout and show only a drawable, loaded with an empty
				// url.
				if (cItems.get(position).getcId().equals("ADD")){
					convertView = getLayoutInflater().inflate(R.layout.item_group_member, null);
					WebImageView webImage = ((WebImageView) convertView.findViewById(R.id.child_item_head));
					webImage.load("", R.drawable.add_member_group);
				}else if(cItems.get(position).getcId().equals("MINUS")){
					convertView = getLayoutInflater().inflate(R.layout.item_group_member, null);
					WebImageView webImage = ((WebImageView) convertView.findViewById(R.id.child_item_head));
					webImage.load("", R.drawable.min_member_group);
				}
			}

			return convertView;
		}

	}
	
	
	/**
	 * Holds the member cell's views only while getView fills them; it is never stored as the
	 * view's tag.
	 */
	class ViewHolder {
		WebImageView icon;
		TextView name;
		ImageView delImage;
	}
	
}

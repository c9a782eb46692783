/*
 * Lists the locally stored circle tags with their member counts and leads to editing or creating
 * one. onResume reloads the list from CircleTagsDBManager every time, so a tag saved on another
 * screen shows up on return. Tapping a row opens EditTagsActivity with the tag's ids, name and
 * keyId as extras. The New button clears TagsEditActivity.ids so the chooser starts with nothing
 * selected.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签Activity
 *
 */
public class TagsListActivity extends CommonBaseActivity implements View.OnClickListener{

	private ListView mListView;
	private TagsAdapter adapter;
	
	/**
	 * Backs both the adapter and the row click handler, which reads its entries by position.
	 */
	private List<CircleTags> mList = new ArrayList<CircleTags>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags_list);
		initView();
	}
	
	private void initView(){
		TextView titleView = ((TextView) findViewById(R.id.TITLE_TEXT));
		titleView.setText("标签");
		
		mListView = (ListView) findViewById(R.id.tags_listview);
		
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		
		Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		Button rightBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
		rightBtn.setText("新建");
		rightBtn.setTextSize(12);
		rightBtn.setBackgroundResource(R.drawable.btn_shape_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		adapter = new TagsAdapter();
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TagsListActivity.this, EditTagsActivity.class);
				// The tag's stored ids go on as the preselection for the edit screen.
				intent.putExtra("ids", mList.get(position).getIds());
				intent.putExtra("tagName", mList.get(position).getTag());
				intent.putExtra("tagId", mList.get(position).getKeyId());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before refilling so repeated resumes don't duplicate rows.
		mList.clear();
		mList.addAll(CircleTagsDBManager.getManager().queryList());
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// The static preselection is reset here; otherwise the chooser would reopen with the
			// members of the last tag handled.
			TagsEditActivity.ids="";
			Intent intent = new Intent(this,TagsEditActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Tags adapter
	 */
	private class TagsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mList, so getItem and getItemId are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            // Reused rows keep their ViewHolder as a tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
            	viewHolder = new ViewHolder();
            	convertView = getLayoutInflater().inflate(R.layout.tagslist_item, null);
            	viewHolder.tagNameTv  = (TextView) convertView.findViewById(R.id.tags_name);
            	convertView.setTag(viewHolder); 
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The count is the number of comma-separated parts, e.g. "a,b,c" shows "(3)". An empty
            // ids string shows "(0)".
            String[] ids = mList.get(position).getIds().split(",");
            viewHolder.tagNameTv.setText(mList.get(position).getTag()+"("+(mList.get(position).getIds().isEmpty() ? 0 : ids.length)+")");
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		private TextView tagNameTv;
	}
}

/*
 * Shows the members of one group so the user can pick someone to @-mention, and returns that
 * member to the caller. Members are loaded from GroupMemberDBManager, and the current user and
 * anyone in the passed selectedUser list are left out; the rest form allData. The search box
 * filters allData into data, which is the list the adapter shows. Picking a row sets RESULT_OK
 * with userId and userName extras, while the back button sets RESULT_CANCELED.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.SelectAtUser;
import com.galdeza.ichat.component.ClearEditText;
import com.galdeza.ichat.db.GroupMemberDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.CharacterParser;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectAtUserActivity extends CommonBaseActivity implements
		View.OnClickListener {
	public static final String GROUP_ID = "groupId"; 
	public static final String SELECTED_USER = "selectedUser"; 
	private String groupId;
	private List<Long> selectedUser;
	
	private TextView tvTitle;
	private ListView lvContact;
	private ClearEditText etSearch;
	private  List<SelectAtUser> allData= new ArrayList<>();
	private  List<SelectAtUser> data =  new ArrayList<>();
	private CommonAdapter<SelectAtUser> adapter;
	private CharacterParser characterParser = CharacterParser.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_at_user);
		groupId = getIntent().getStringExtra(GROUP_ID);
		// May be null, in which case no member is excluded as already selected.
		selectedUser = (List<Long>) getIntent().getSerializableExtra(SELECTED_USER);
		// Without a group id the screen closes at once and no views are set up.
		if(StringUtils.isEmpty(groupId)){
			this.finish();
		}else{
			initViews();
		}
	}
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.TITLE_TEXT);
		tvTitle.setText("选择回复的人");
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		lvContact = (ListView) findViewById(R.id.lv_contact);
		etSearch = (ClearEditText) findViewById(R.id.et_search);
		// data is the list given to the adapter. It is edited in place below and in filterData,
		// and notifyDataSetChanged then refreshes the view.
		adapter = new CommonAdapter<SelectAtUser>(this, data, R.layout.item_chat_forward) {
			@Override
			public void convert(CommonViewHolder helper, SelectAtUser item) {
				helper.loadImage(R.id.child_item_head, Constant.BuildIconUrl.getIconUrl(item.getIcon()), R.drawable.default_avatar);
				String tmpName = "";
				// With a remark, the row shows the alias followed by the remark in parentheses;
				// otherwise it shows only the alias.
				if(StringUtils.isNotEmpty(item.getRemark())){
					tmpName = item.getAlias() + "(" + item.getRemark() + ")";
					helper.setText(R.id.username, tmpName);
				}else{
					helper.setText(R.id.username, item.getAlias());
				}
			}
		};
		lvContact.setAdapter(adapter);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// data first holds the full member list as scratch space, then is replaced by allData.
		data.addAll(GroupMemberDBManager.getManager().getSelectAtMember(groupId));
		for(SelectAtUser user : data){
			if(!user.getKeyId().equals(GaldezaApplication.getInstance().getCurrentUser().getKeyId())){
				// Member key ids are strings parsed to long for this check, so a non-numeric id
				// throws here.
				if(selectedUser != null && selectedUser.contains(Long.parseLong(user.getKeyId()))){
					continue;
				}
				allData.add(user);
			}
		}
		data.clear();
		data.addAll(allData);
		adapter.notifyDataSetChanged();
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Any exception is swallowed, which leaves the screen open with no result set.
				try{
				SelectAtUser user = adapter.getItem(position);
				Intent mIntent = new Intent();
				mIntent.putExtra("userId", user.getKeyId());
				mIntent.putExtra("userName", user.getAlias());
				setResult(RESULT_OK, mIntent);
				finish();
				}catch(Exception e){
				}
			}
		});
	}
	private void filterData(String filterStr) {
		// Example: typing "Zh" becomes "zh", and a member with alias "Zhang" matches because
		// "zhang" contains it. The alias is tried first and then the remark; each can also match
		// when its getSelling form starts with the filter. The else-if adds each member at most
		// once, and an empty filter restores all of allData.
		filterStr = filterStr.toLowerCase();
		data.clear();
		if (TextUtils.isEmpty(filterStr)) {
			data.addAll(allData);
		} else {
			for (SelectAtUser con : allData) {
				String alias = con.getAlias();
				String tname = con.getRemark();
				if (StringUtils.isNotEmpty(alias) && 
						(alias.toLowerCase().indexOf(filterStr) != -1 
						|| characterParser.getSelling(alias).startsWith(filterStr.toString()))) {
					data.add(con);
				} else if (StringUtils.isNotEmpty(tname) && 
						(tname.toLowerCase().indexOf(filterStr) != -1 
						|| characterParser.getSelling(tname).startsWith(filterStr.toString()))) {
					data.add(con);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.TOP_BACK_BUTTON:
				// Lets the caller tell a back press apart from a pick.
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}
	

}

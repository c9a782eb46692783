/*
 * Lets the user type a query and lists matching contacts and group chats, opening the matching
 * chat screen when a row is tapped. Each text change goes to search, which either clears the list
 * or hands the query to a single ContactSearchLoader. The loader's results arrive in
 * onLoadFinished, which copies them into the shared data list that the inner adapter reads
 * directly. The loader is created on the first non-empty query and registered through
 * restartLoader, and onCreateLoader returns that stored instance. The adapter draws section
 * headers by comparing each row's type with the row before it.
 */
package com.galdeza.ichat.ui.contact;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.RencentContact;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.loader.ContactSearchLoader;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.chat.FriendChatActivity;
import com.galdeza.ichat.ui.contact.newgroup.GroupChatActivity;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.GroupHead;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends CommonBaseActivity implements
		LoaderManager.LoaderCallbacks<List<RencentContact>> {
	private TextView tvNotice;
	private SearchView searchView;
	private InputMethodManager imm;
	private ListView lvContact;
	private ContactSearchAdapter adapter;
	/**
	 * The adapter is given this same list object, so it is cleared and refilled in place;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<RencentContact> data = new ArrayList<RencentContact>();
	/**
	 * Stays null until the first non-empty query; after that, later queries reuse this one
	 * instance.
	 */
	private ContactSearchLoader loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_search);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyboard is hidden only when some view holds focus, because its
						// window token is needed for the call.
						View focused = getCurrentFocus();
						if (focused != null) {
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											focused.getWindowToken(), 2);
						}
						finish();
					}
				});
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);

		tvNotice = (TextView) findViewById(R.id.tv_notice);
		searchView = (SearchView) findViewById(R.id.search);
		// Opens the search field already expanded, so the user can type at once without tapping
		// the icon.
		searchView.onActionViewExpanded();
		searchView.setIconifiedByDefault(true);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The styling looks up the platform's internal view ids; if a lookup finds nothing, the
		// cast or call throws and the outer catch keeps the default look.
		try {
			int searchSrcTextId = searchView.getContext().getResources()
					.getIdentifier("android:id/search_src_text", null, null);
			EditText searchEditText = (EditText) searchView
					.findViewById(searchSrcTextId);
			searchEditText.setTextColor(Color.WHITE);
			// Let the cursor take the text color
			try {
				Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
				f.setAccessible(true);
				f.set(searchEditText, 0);
			} catch (Exception e) {
				/** No big deal if that fails. */
			}

			// Remove SearchView icon
			int searchIconId = searchView
					.getContext()
					.getResources()
					.getIdentifier("android:id/search_mag_icon", null, null);
			ImageView searchIcon = (ImageView) searchView
					.findViewById(searchIconId);
			searchIcon.setVisibility(View.GONE);
		} catch (Exception e) {
			// Do nothing, the style was not changed!
		}
		// Closing the search field closes the whole screen rather than only collapsing the field.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			public boolean onClose() {
				finish();
				return false;
			}
		});
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						// Submitting only hides the keyboard and drops focus; the search itself
						// already ran on each text change.
						if (searchView != null) {
							if (imm != null) {
								imm.hideSoftInputFromWindow(
										searchView.getWindowToken(), 0);
							}
							searchView.clearFocus();
						}
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Every keystroke reruns the search, so the list follows the text as it is
						// typed.
						search(newText);
						return false;
					}
				});

		adapter = new ContactSearchAdapter(this, data);
		lvContact = (ListView) findViewById(R.id.lv_contact);
		lvContact.setAdapter(adapter);
		lvContact.setEmptyView(findViewById(R.id.layout_empty));
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 0 opens a one-to-one chat titled with the remark when there is one,
				// otherwise the name; type 2 opens a group chat; any other type does nothing.
				RencentContact item = adapter.getItem(position);
				if (item.getType() == 0) {
					Intent intent = new Intent(ContactSearchActivity.this,
							FriendChatActivity.class);
					intent.putExtra("othersId", item.getKeyId());
					intent.putExtra("othersName", StringUtils.isNotEmpty(item
							.getRemark()) ? item.getRemark() : item.getName());
					startActivity(intent);
				} else if (item.getType() == 2) {
					Intent intent = new Intent(ContactSearchActivity.this,
							GroupChatActivity.class);
					intent.putExtra("group_id", item.getKeyId());
					startActivity(intent);
				}
			}
		});
	}

	private void search(String searchStr) {
		// An empty query clears the list, restores the hint and cancels any pending load.
		if (StringUtils.isEmpty(searchStr)) {
			tvNotice.setText("搜索通讯录联系人、群聊群成员");
			data.clear();
			adapter.notifyDataSetChanged();
			if (loader != null) {
				// The loader also forgets the text, so a restart of the screen loads nothing stale.
				loader.setSearchStr(searchStr);
				loader.cancelLoad();
			}
		} else {
			if (loader == null) {
				loader = new ContactSearchLoader(ContactSearchActivity.this);
				loader.setSearchStr(searchStr);
				// onCreateLoader hands back this same instance, so the loader must exist and
				// already hold the query before restartLoader runs with id 1.
				getLoaderManager().restartLoader(1, null, this);
			} else {
				// reset discards the previous result, so startLoading runs a fresh load for the
				// new text and delivers it to onLoadFinished.
				loader.setSearchStr(searchStr);
				loader.reset();
				loader.startLoading();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public Loader<List<RencentContact>> onCreateLoader(int id, Bundle args) {
		// Hands back the instance built in search instead of making a new one, so the id and args
		// are not used.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<RencentContact>> finishedLoader,
			List<RencentContact> result) {
		// The list is replaced in place; the notice text changes only when nothing matches, so
		// otherwise the earlier text stays.
		data.clear();
		data.addAll(result);
		if (result.isEmpty()) {
			tvNotice.setText("没有相关内容");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<List<RencentContact>> resetLoader) {
	}

	/**
	 * Reads the activity's data list directly, so any change to it shows only after
	 * notifyDataSetChanged.
	 */
	class ContactSearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<RencentContact> data;

		public ContactSearchAdapter(Context context, List<RencentContact> data) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public RencentContact getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			RencentContact item = getItem(position);
			ViewHolder viewHolder;
			// A row view is inflated only when there is none to recycle; its child views are
			// cached in a ViewHolder tag so recycled rows skip the lookups.
			if (v == null) {
				v = inflater.inflate(R.layout.item_contact_search, null);
				viewHolder = new ViewHolder();
				viewHolder.alpha = (TextView) v.findViewById(R.id.alpha);
				viewHolder.name = (TextView) v.findViewById(R.id.tv_name);
				viewHolder.remark = (TextView) v.findViewById(R.id.tv_remark);
				viewHolder.head = (HeadPictureView) v
						.findViewById(R.id.child_item_head);
				viewHolder.groupHead = (GroupHead) v
						.findViewById(R.id.child_item_head_group);
				viewHolder.divider = v.findViewById(R.id.divider);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			// Section header on the first row and where contacts give way to group chats
			if (position == 0) {
				viewHolder.divider.setVisibility(View.GONE);
				viewHolder.alpha.setVisibility(View.VISIBLE);
				if (item.getType() == 2) {
					viewHolder.alpha.setText("群聊");
				} else {
					viewHolder.alpha.setText("联系人");
				}
			} else {
				// A header shows only on the first row, labelled by that row's type, and where a
				// type 0 row is followed by a type 2 row. For types [0, 0, 2, 2], rows 0 and 2 get
				// headers and rows 1 and 3 show dividers.
				RencentContact lastItem = getItem(position - 1);
				if (lastItem.getType() == 0
						&& item.getType() == 2) {
					viewHolder.divider.setVisibility(View.GONE);
					viewHolder.alpha.setVisibility(View.VISIBLE);
					viewHolder.alpha.setText("群聊");
				} else {
					viewHolder.divider.setVisibility(View.VISIBLE);
					viewHolder.alpha.setVisibility(View.GONE);
				}
			}

			// Group rows show the remark as the main line and the name below it, with the group
			// head view in place of the single avatar.
			if (item.getType() == 2) {
				viewHolder.head.setVisibility(View.GONE);
				viewHolder.groupHead.setVisibility(View.VISIBLE);
				viewHolder.groupHead.load(item.getKeyId(), item.getIcon());
				viewHolder.name.setText(item.getRemark());
				viewHolder.remark.setText(item.getName());
			} else {
				viewHolder.head.setVisibility(View.VISIBLE);
				viewHolder.groupHead.setVisibility(View.GONE);
				viewHolder.head.load(
						Constant.BuildIconUrl.getIconUrl(item.getIcon()),
						R.drawable.default_avatar_r);

				// When a remark exists it becomes the main line, and the name moves to the second
				// line behind a prefix.
				if (StringUtils.isNotEmpty(item.getRemark())) {
					viewHolder.remark.setVisibility(View.VISIBLE);
					viewHolder.remark.setText(item.getRemark());
					viewHolder.name.setText("昵称：" + item.getName());
				} else {
					viewHolder.remark.setVisibility(View.GONE);
					viewHolder.name.setText(item.getName());
				}
			}
			return v;
		}

		/**
		 * Caches a row's child views so getView does not search the layout again for recycled
		 * rows.
		 */
		private class ViewHolder {
			HeadPictureView head;
			GroupHead groupHead;
			TextView alpha;
			TextView name;
			TextView remark;
			View divider;
		}
	}
}

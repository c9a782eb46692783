/*
 * Searches the messages of one group and lists the matches. onCreate needs a "groupId" extra and
 * finishes at once without one. initViews builds a CommonAdapter over msgData, gets a
 * GroupMessageSearchLoader through initLoader, and sets up the SearchView. Each text change puts
 * the query on the loader, resets it and starts it again. Results arrive in onLoadFinished, which
 * replaces msgData in place and refreshes the list.
 */
package com.galdeza.ichat.ui.contact.newgroup;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.GroupChatBean;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.loader.GroupMessageSearchLoader;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.DateUtil;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageSearchActivity extends CommonBaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<GroupChatBean>> {

    /**
     * Read when the activity is constructed and used to fill in the icon and name of rows for
     * messages the user sent.
     */
    private User self = UserDBManager.getManager().getCurrentUser();
    private CommonAdapter<GroupChatBean> adapter;
    /**
     * Shared by reference with the adapter, so it is only changed in place and never replaced.
     */
    private ArrayList<GroupChatBean> msgData = new ArrayList<GroupChatBean>();
    private String groupId;
    private GroupMessageSearchLoader loader;
    private InputMethodManager imm;
    private ListView listview;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_search);
        groupId = getIntent().getStringExtra("groupId");
        // The return after finish keeps initViews from running without a group id.
        if (StringUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        initViews();
    }

    /**
     * 初始化页面UI
     */
    private void initViews() {
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        listview = (ListView) findViewById(R.id.lv_message);
        adapter = new CommonAdapter<GroupChatBean>(GroupMessageSearchActivity.this, msgData, R.layout.item_message) {
            @Override
            public void convert(CommonViewHolder helper, GroupChatBean item) {
                helper.setText(R.id.msgPreview, item.getContent());
                // The creation time is stored as a string and parsed with Long.valueOf, which
                // throws NumberFormatException if it is not numeric.
                helper.setText(R.id.timeText, DateUtil.getConversationDate(Long.valueOf(item.getCreateTime())));
                if (item.isSend()) {
                    helper.loadImage(R.id.itemMsgHead, Constant.BuildIconUrl.getIconUrl(self.getIcon()), R.drawable.default_avatar);
                    helper.setText(R.id.senderName, self.getName());
                } else {
                    helper.loadImage(R.id.itemMsgHead, Constant.BuildIconUrl.getIconUrl(item.getIcon()), R.drawable.default_avatar);
                    // A received message shows the sender's remark when it is set, otherwise the
                    // sender's alias.
                    helper.setText(R.id.senderName, StringUtils.isNotEmpty(item.getRemark()) ? item.getRemark() : item.getAlias());
                }
            }
        };
        listview.setAdapter(adapter);
        // initLoader returns the new or retained loader, which sets the loader field. onQueryTextChange depends
        // on that field being set.
        loader = (GroupMessageSearchLoader) getLoaderManager().initLoader(1, null, this);
        searchView = (SearchView) findViewById(R.id.search);
        // Expanding the view and clearing iconified opens the search field right away instead of
        // showing only the search icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        try {
            // The platform's text and icon views are found by resource name so they can be
            // restyled, and any failure, such as a view not being found, is swallowed and leaves
            // the default look.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setTextColor(Color.WHITE);
            id = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
            ImageView imageView = (ImageView) searchView.findViewById(id);
            imageView.setImageResource(R.drawable.ic_search_white);
        } catch (Exception e) {
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard and clears focus, because the search already
                // runs on every text change; returning false lets the SearchView do its default
                // handling.
                if (searchView != null) {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                    searchView.clearFocus();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke sets the new query, and reset followed by startLoading makes the
                // loader run the search again; results reach onLoadFinished.
                loader.setQueryContent(s);
                loader.reset();
                loader.startLoading();

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public Loader<List<GroupChatBean>> onCreateLoader(int id, Bundle args) {
        // Creates a loader for this group only when none is held yet, and otherwise returns the
        // one already held.
        if (loader == null) {
            loader = new GroupMessageSearchLoader(GroupMessageSearchActivity.this, groupId);
        }
        return loader;

    }

    @Override
    public void onLoadFinished(Loader<List<GroupChatBean>> loader, List<GroupChatBean> data) {
        // Clearing and refilling the same list keeps the adapter's reference valid before it is
        // told to redraw.
        msgData.clear();
        msgData.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<GroupChatBean>> loader) {

    }
}

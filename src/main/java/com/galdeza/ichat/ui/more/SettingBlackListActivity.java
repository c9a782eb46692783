/*
 * Lists the current user's blocked contacts from the FRIEND_QUERYBLACKLIST endpoint, sorted by
 * sort letter, with a letter side bar and a search box. mBaseBlacks holds the full sorted server
 * result, and mBlacks, which the adapter shares by reference, holds the rows on screen. filterData
 * rebuilds mBlacks from mBaseBlacks and notifies the adapter. The list is requested once in
 * initView, and again in onResume only when the FRIENDBLACKLIST_CHANGE flag in
 * GaldezaApplication.cacheBooleanMap is true; the flag is then removed, so one change causes one
 * reload. Tapping a row opens UserDetailActivity for that blocked id.
 */
package com.galdeza.ichat.ui.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.FriendBlackBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.ClearEditText;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.component.MyLetterView;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.UserDetailActivity;
import com.galdeza.ichat.util.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 黑名单列表
 */
public class SettingBlackListActivity extends CommonBaseActivity implements
        View.OnClickListener, HttpAPIResponser, AdapterView.OnItemClickListener,
        CustomDialog.OnOperationListener
{
    private MyLetterView right_letter;// 右侧字母栏
    private TextView dialog;
    private ListView mLvBlacklist;
    private BlackAdapter mAdapter;
    /**
     * Rows currently shown; the same object is handed to BlackAdapter, so it must be changed in
     * place with clear and addAll rather than reassigned.
     */
    private ArrayList<FriendBlackBean> mBlacks = new ArrayList<FriendBlackBean>();
    /**
     * Full sorted result from the last successful non-empty load; filtering always starts from
     * this list.
     */
    private ArrayList<FriendBlackBean> mBaseBlacks = new ArrayList<FriendBlackBean>();
    private HttpAPIRequester mApiRequester;
    private CharacterParser characterParser;
    private FriendBlackBeanComparator pinyinComparator;
    /**
     * Notice dialog whose listener is this activity; only the right button gets text and the left
     * button is hidden.
     */
    private CustomDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_black_list);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new FriendBlackBeanComparator();
        mApiRequester = HttpAPIRequester.getInstance();
        mBlacks.clear();
        mBaseBlacks.clear();
        mAdapter = new BlackAdapter(this, mBlacks);
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // 更新黑名单
        if(GaldezaApplication.cacheBooleanMap.containsKey(GaldezaApplication.CacheMapKeys.FRIENDBLACKLIST_CHANGE) &&
        		GaldezaApplication.cacheBooleanMap.get(GaldezaApplication.CacheMapKeys.FRIENDBLACKLIST_CHANGE))
        {
    		// apiParams is refilled before each request because getRequestParams hands back this
    		// same map.
    		apiParams.clear();
        	apiParams.put("userId", UserDBManager.getManager().getCurrentUser()
                    .getId());
            showProgressDialog("数据加载中，请稍等");
            mApiRequester.execute(null,
                    new TypeReference<ArrayList<FriendBlackBean>>()
                    {
                    }.getType(), URLConstant.FRIEND_QUERYBLACKLIST, this);
            
            // Removing the flag rather than setting it false means later resumes skip the reload
            // until something puts the flag back.
            GaldezaApplication.cacheBooleanMap.remove(GaldezaApplication.CacheMapKeys.FRIENDBLACKLIST_CHANGE);
        }
    }

    private void initView()
    {
        (findViewById(R.id.LAYOUT_TOP_BACK)).setVisibility(View.VISIBLE);
        Button btnBack = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.TITLE_TEXT)).setText("黑名单列表");
        mLvBlacklist = (ListView) findViewById(R.id.list_friends_blacklist);
        mLvBlacklist.setAdapter(mAdapter);
        mLvBlacklist.setOnItemClickListener(this);
        initRightLetterView();
        ClearEditText mSearch = (ClearEditText) findViewById(R.id.input_search_blacklist);
        mSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // 根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        customDialog = new CustomDialog(this);
        customDialog.setTitle("提示");
        customDialog.setButtonsText("确定", "");
        customDialog.hideLeftButton();
        customDialog.setOperationListener(this);
        // The first load happens here during onCreate; onResume adds another load only when the
        // change flag is set.
        apiParams.clear();
        apiParams.put("userId", UserDBManager.getManager().getCurrentUser()
                .getId());
        showProgressDialog("数据加载中，请稍等");
        mApiRequester.execute(null,
                new TypeReference<ArrayList<FriendBlackBean>>()
                {
                }.getType(), URLConstant.FRIEND_QUERYBLACKLIST, this);
    }

    private void initRightLetterView()
    {
        right_letter = (MyLetterView) findViewById(R.id.right_letter);
        dialog = (TextView) findViewById(R.id.dialog);
        right_letter.setTextView(dialog);
        right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code,
            String url)
    {
        hideProgressDialog();
        // 获取黑名单列表
        if (url.equals(URLConstant.FRIEND_QUERYBLACKLIST))
        {
            // Any other code leaves both lists unchanged; the progress dialog was already hidden
            // above.
            if (code.equals("200"))
            {
                // The cast relies on the list having been parsed with the
                // ArrayList<FriendBlackBean> type passed to execute.
                ArrayList<FriendBlackBean> blacks = (ArrayList<FriendBlackBean>) list;
                // An empty result clears the current lists and shows a notice.
                // onLeftClick of that dialog closes this screen.
                if (blacks.isEmpty())
                {
                    mBaseBlacks.clear();
                    mBlacks.clear();
                    mAdapter.notifyDataSetChanged();
                    customDialog.setMessage("您的黑名单列表为空!");
                    customDialog.show();
                } else
                {
                    mBaseBlacks.clear();
                    mBaseBlacks.addAll(blacks);
                    // Sorted once here so mBaseBlacks stays ordered; mBlacks becomes a full copy,
                    // which drops any search text currently typed until that text changes again.
                    Collections.sort(mBaseBlacks, pinyinComparator);
                    mBlacks.clear();
                    mBlacks.addAll(mBaseBlacks);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailed(Exception e, String url)
    {
    	hideProgressDialog();
        // Any failure leaves the previously loaded lists on screen.
        showToask("加载失败");
    }

    @Override
    public Map<String, Object> getRequestParams()
    {
        // The same map that is filled just before each execute call in onResume and initView.
        return apiParams;
    }

    @Override
    public void onRequest(String url)
    {
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param filterStr
     */
    private void filterData(String filterStr)
    {
        List<FriendBlackBean> filterDateList = new ArrayList<FriendBlackBean>();
        // The lowercased input is matched two ways against each full-list entry: as a substring of
        // the raw name, or as a prefix of characterParser.getSelling(name). For input "Zh" the key
        // is "zh", so a row matches if its name contains "zh" or its getSelling value starts with
        // "zh".
        String s = filterStr.toLowerCase();
        if (TextUtils.isEmpty(s))
        {
            // For empty input the filter list is mBaseBlacks itself, so the sort below reorders
            // the full list in place before it is copied into mBlacks.
            filterDateList = mBaseBlacks;
        } else
        {
            filterDateList.clear();
            // 始终在完整列表中过滤
            for (FriendBlackBean sortModel : mBaseBlacks)
            {
                String name = sortModel.getName();
                // Entries with a null name are skipped while a filter is active but stay in the
                // full list.
                if (name == null) continue;
                if (name.indexOf(s.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                                s.toString()))
                {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mBlacks.clear();
        mBlacks.addAll(filterDateList);
        mAdapter.notifyDataSetChanged();
    }

    // 黑名单的类
    class BlackAdapter extends BaseAdapter implements SectionIndexer
    {
        LayoutInflater mInflater;
        ArrayList<FriendBlackBean> mBlacks;
        Context context;

        public BlackAdapter(Context c, ArrayList<FriendBlackBean> mBlacks)
        {
            context = c;
            mInflater = LayoutInflater.from(c);
            // Keeps the caller's list by reference, so after the activity edits mBlacks a
            // notifyDataSetChanged is enough to refresh.
            this.mBlacks = mBlacks;
        }

        @Override
        public int getCount()
        {
            return mBlacks != null ? mBlacks.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder_blacklist viewholder;
            // Rows are recycled: a new view gets a ViewHolder_blacklist stored as its tag, and a
            // reused view reads the holder back from its tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_contact_friend,
                        null);
                viewholder = new ViewHolder_blacklist(convertView);
                convertView.setTag(viewholder);
            } else
            {
                viewholder = (ViewHolder_blacklist) convertView.getTag();
            }
            viewholder.username.setText(mBlacks.get(position).getName());
            viewholder.username.setTextColor(Color.BLACK);
            // The icon URL is built from the bean's icon field, with default_avatar passed to load
            // as the fallback drawable.
            viewholder.icon.load(
                    Constant.BuildIconUrl.getIconUrl(mBlacks.get(position)
                            .getIcon()), R.drawable.default_avatar);
            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            // 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
            if (position == getPositionForSection(section))
            {
                viewholder.alpha.setVisibility(View.VISIBLE);
                viewholder.alpha.setText(mBlacks.get(position).getFirstChar());
            } else
            {
                viewholder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public Object[] getSections()
        {
            return null;
        }

        @Override
        public int getPositionForSection(int section)
        {
            // Linear scan that returns the first row whose uppercased sort letter (getFirstChar)
            // starts with that char, or -1 if none. With sort letters "a", "B", "b" the sections
            // are 65, 66, 66, so only rows 0 and 1 show a letter header.
            for (int i = 0; i < getCount(); i++)
            {
                String sortStr = mBlacks.get(i).getFirstChar();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section)
                {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position)
        {
            // The section is the char code of the uppercased sort letter (getFirstChar). For
            // example, "b" gives 'B', 66.
            return mBlacks.get(position).getFirstChar().toUpperCase().charAt(0);
        }
    }

    /**
     * ViewHolder_blacklist类
     * 
     */
    private static class ViewHolder_blacklist
    {
        /**
         * Letter header, made visible in getView only on the first row of its section.
         */
        TextView alpha;
        HeadPictureView icon;
        TextView username;
        CheckBox checkbox;

        public ViewHolder_blacklist(View convertView)
        {
            alpha = (TextView) convertView.findViewById(R.id.alpha);
            username = (TextView) convertView.findViewById(R.id.username);
            icon = (HeadPictureView) convertView
                    .findViewById(R.id.child_item_head);
            checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        }

    }

    /**
     * 排序
     */
    public class FriendBlackBeanComparator implements
            Comparator<FriendBlackBean>
    {
        @Override
        public int compare(FriendBlackBean lhs, FriendBlackBean rhs)
        {
            // Sort letters compare as strings. Equal letters tie, "@" goes before everything and
            // "#" goes after everything, and the rest use the case-sensitive String.compareTo. For
            // example, "@" vs "A" gives -1, "A" vs "#" gives -1, and "B" (66) sorts before "a"
            // (97).
            if (lhs.getFirstChar().equals(rhs.getFirstChar()))
            {
                return 0;
            } else if (lhs.getFirstChar().equals("@")
                    || rhs.getFirstChar().equals("#"))
            {
                return -1;
            } else if (lhs.getFirstChar().equals("#")
                    || rhs.getFirstChar().equals("@"))
            {
                return 1;
            } else
            {
                return lhs.getFirstChar().compareTo(rhs.getFirstChar());
            }
        }
    }

    /**
     * 侧边栏
     */
    private class LetterListViewListener implements
            MyLetterView.OnTouchingLetterChangedListener
    {
        @Override
        public void onTouchingLetterChanged(final String s)
        {
            // The ↑ entry jumps to the top. Any other entry's first char is looked up as a section
            // code, and -1 (no row with that letter) leaves the list where it is.
            if (s.equals("↑"))
            {
                mLvBlacklist.setSelection(0);
            } else
            {
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1)
                {
                    mLvBlacklist.setSelection(position);
                }
            }
        }
    }

    /**
     * 点击ListView的Item跳转到好友个人资料
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id)
    {
        // Replaces the shared intent with a fresh one that carries the blocked user's getBlackId
        // as friendId.
        intent = new Intent(SettingBlackListActivity.this,
                UserDetailActivity.class);
        intent.putExtra("friendId", mBlacks.get(position).getBlackId());
        startActivity(intent);
    }

    @Override
    public void onLeftClick()
    {
        finish();
    }

    @Override
    public void onRightClick()
    {
    }
}

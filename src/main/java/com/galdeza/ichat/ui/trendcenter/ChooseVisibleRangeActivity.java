/*
 * Lets the user choose who can see a new post: public, private, or one or more article groups
 * loaded from the server. initData requests the groups into mArts. Row taps toggle ids and names
 * in the parallel lists mIds and mNames, and the public and private rows clear both lists. The
 * confirm button returns the choice under result code 888 with the "choose" and "chooseName"
 * extras. A delete response drops the group from the selection and reloads, and onResume reloads
 * when another screen has set ISARTICLEGROUPCHANGE.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.ixvitor.swip.SwipAdapter;
import com.ixvitor.swip.SwipListView;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.ArticleBean;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.component.ScreenInfo;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseVisibleRangeActivity extends CommonBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, HttpAPIResponser {

    private ImageView mBack;
    private TextView mTitle;
    private SwipListView mLv;
    private CheckBox mPublicCheck, mPrivateCheck;

    int mChoosePosition = 0;
    private MyBChooseAdapter mAdapter = null;
    HttpAPIRequester mApiRequester = null;
    /**
     * Holds the groups from the last QUERYARTICLEGROUP response; the adapter holds this same list,
     * so changes appear after notifyDataSetChanged.
     */
    ArrayList<ArticleBean> mArts = new ArrayList<ArticleBean>();
    /**
     * Either "1" for public, "2" for private, or "3" for a group selection; the confirm button
     * treats any value other than "1" and "2" as the id list.
     */
    private String mChoose = "1";
    private String mChooseName = "公开";

    /**
     * Selected group ids and their names, kept index by index; each add or remove touches both
     * lists.
     */
    private ArrayList<String> mIds = new ArrayList<String>();
    private ArrayList<String> mNames = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_visible_range);
        // State is reset on each creation, so every visit starts as public with no group selected.
        mChoosePosition = 0;
        mArts.clear();
        mIds.clear();
        mNames.clear();
        // 默认公开
        mChoose = "1";
        mChooseName = "公开";
        initView();
    }

    private void initView() {
        mApiRequester = new HttpAPIRequester(this);

        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        // 返回按钮
        mBack = (ImageView) findViewById(R.id.TOP_LEFT_IMAGEVIEW);
        mBack.setImageResource(R.drawable.ic_back);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.TITLE_TEXT);
        mTitle.setText("选择可见范围");

        Button btnRight = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("确定");
        btnRight.setOnClickListener(this);

        // 新建分组
        findViewById(R.id.add_group).setOnClickListener(this);

        mLv = (SwipListView) findViewById(R.id.lv_choose);
        mAdapter = new MyBChooseAdapter(ChooseVisibleRangeActivity.this, mArts,
                mIds);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(this);

        // 设置"公开"和"私密"点击事件
        findViewById(R.id.lin_public).setOnClickListener(this);
        findViewById(R.id.lin_private).setOnClickListener(this);
        mPublicCheck = (CheckBox) findViewById(R.id.check_public_choose);
        mPrivateCheck = (CheckBox) findViewById(R.id.check_private_choose);

        findViewById(R.id.tv_blacklist).setOnClickListener(this);

        initData();
    }

    // 初始化数据内容
    private void initData() {
        // apiParams is shared with delecteData, so it is cleared first to drop a leftover keyId.
        apiParams.clear();
        apiParams.put("userId", UserDBManager.getManager().getCurrentUser()
                .getId());
        showProgressDialog("加载中...");
        // The parameter argument is null, and getRequestParams hands back the apiParams filled
        // above; onSuccess reads the reply as a list of ArticleBean.
        mApiRequester.execute(null,
                new TypeReference<ArrayList<ArticleBean>>() {
                }.getType(), URLConstant.QUERYARTICLEGROUP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_group:// 添加分组

                Intent intent = new Intent(ChooseVisibleRangeActivity.this,
                        AddGroupActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_blacklist:// 黑名单

                Intent intent2 = new Intent(ChooseVisibleRangeActivity.this,
                        TheblacklistActivity.class);
                startActivity(intent2);
                break;
            case R.id.lin_public:// 公开

                // Choosing public or private drops every group selection, so the rows redraw
                // unchecked.
                mChoose = "1";
                mChooseName = "公开";
                mPublicCheck.setChecked(true);
                mPrivateCheck.setChecked(false);
                mIds.clear();
                mNames.clear();
                mAdapter.notifyDataSetChanged();

                break;
            case R.id.lin_private:// 私密
                mChoose = "2";
                mChooseName = "私密";
                mPublicCheck.setChecked(false);
                mPrivateCheck.setChecked(true);
                mIds.clear();
                mNames.clear();
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.TOP_LEFT_IMAGEVIEW:
                finish();
                break;

            case R.id.TOP_RIGHT_BUTTON:
                // 返回给上一个页面
                Intent intents = new Intent();
                Bundle bundle = new Bundle();
                // For group mode the extras are the toString forms of the lists, for example ids
                // "[7, 9]" and names "[Family, Work]"; ArticlePublishActivity cuts the brackets
                // off the id string.
                if (mChoose.equals("1")) {
                    bundle.putString("choose", mChoose);
                    bundle.putString("chooseName", "公开");
                } else if (mChoose.equals("2")) {
                    bundle.putString("choose", mChoose);
                    bundle.putString("chooseName", "私密");
                } else {
                    bundle.putString("choose", mIds.toString());
                    bundle.putString("chooseName", mNames.toString());

                }
                intents.putExtras(bundle);
                // 888 is used as the result code instead of RESULT_OK, and the publisher's
                // onActivityResult tests for this value.
                setResult(888, intents);
                finish();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 直接设置为选择其中的多个groupId
        mPublicCheck.setChecked(false);
        mPrivateCheck.setChecked(false);
        // Any row tap switches to group mode and toggles that group in or out of both selection
        // lists.
        mChoose = "3";
        if (mIds.contains(mArts.get(position).getKeyId())) {
            mIds.remove(mArts.get(position).getKeyId());
            mNames.remove(mArts.get(position).getName());

        } else {
            mIds.add(mArts.get(position).getKeyId());
            mNames.add(mArts.get(position).getName());
        }
        mAdapter.notifyDataSetChanged();

        // 如果都不选择，设为公开
        if (mIds.isEmpty()) {
            mChoose = "1";
            mPublicCheck.setChecked(true);

        }

    }

    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code,
                          String url) {
        if (url.equals(URLConstant.QUERYARTICLEGROUP)) {
            hideProgressDialog();
            mArts.clear();
            // Only the list argument is read; its entries replace the contents of mArts in place,
            // so the adapter keeps the same reference.
            ArrayList<ArticleBean> mArt = (ArrayList<ArticleBean>) list;
            mArts.addAll(mArt);
            mAdapter.notifyDataSetChanged();

        } else if (url.equals(URLConstant.DELETEARTICLEGROUP)) {
            // The deleted id is read back from apiParams, where delecteData put it. Its index also
            // removes the matching name, which keeps the two lists aligned.
            int index = mIds.indexOf(apiParams.get("keyId"));
            if (index >= 0) {
                mIds.remove(index);
                mNames.remove(index);
                // 如果都不选择，设为公开
                if (mIds.isEmpty()) {
                    mChoose = "1";
                    mPublicCheck.setChecked(true);
                }
            }
            // Reloads the groups after a delete; this also clears apiParams.
            initData();
        }

    }

    @Override
    public void onFailed(Exception e, String url) {
        hideProgressDialog();
        showToask("加载失败！");
    }

    @Override
    public Map<String, Object> getRequestParams() {
        // Returns the shared map that initData and delecteData fill before each request.
        return apiParams;
    }

    @Override
    public void onRequest(String url) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads once when the flag is true, and the flag is then removed so later
        // resumes do not reload again.
        if (GaldezaApplication.cacheBooleanMap
                .containsKey(GaldezaApplication.CacheMapKeys.ISARTICLEGROUPCHANGE)
                && GaldezaApplication.cacheBooleanMap
                .get(GaldezaApplication.CacheMapKeys.ISARTICLEGROUPCHANGE)) {
            initData();

            GaldezaApplication.cacheBooleanMap
                    .remove(GaldezaApplication.CacheMapKeys.ISARTICLEGROUPCHANGE);
        }
    }

    /**
     * Adapter over the activity's own mArts and mIds lists; for each row it gives SwipAdapter a
     * left content view and a right action view.
     */
    class MyBChooseAdapter extends SwipAdapter {
        Context context;
        LayoutInflater mInflater;
        ArrayList<ArticleBean> mArts;
        ArrayList<String> mIds;

        public MyBChooseAdapter(Context context, ArrayList<ArticleBean> mArts,
                                ArrayList<String> mIds) {
            super(context);
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.mArts = mArts;
            this.mIds = mIds;
        }

        @Override
        public int getCount() {
            // Reports zero rows for a null or empty list.
            return mArts == null || mArts.isEmpty() ? 0 : mArts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        @Override
        protected View generateLeftView(final int position) {
            // 没有优化复用
            View convertView = getLayoutInflater().inflate(
                    R.layout.choose_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            // A new view is inflated on every call; the checkbox shows whether the row's keyId is
            // in mIds.
            viewHolder.tv_name.setText(mArts.get(position).getName());

            if (mIds != null && mIds.contains(mArts.get(position).getKeyId())) {
                viewHolder.check_choose.setChecked(true);
            } else {
                viewHolder.check_choose.setChecked(false);
            }

            return convertView;
        }

        @Override
        protected View generateRightView(final int position) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.choose_right, null);
            ScreenInfo screenInfo = new ScreenInfo(ChooseVisibleRangeActivity.this);
            LinearLayout.LayoutParams lp;
            int widths;
            // The first two positions get a zero-width action area and so show no delete or detail
            // actions. Other rows get two fifths of the screen width, for example 1080 / 5 * 2 =
            // 432 pixels.
            if (position < 2) {
                widths = 0;
            } else {
                widths = screenInfo.getWidth() / 5 * 2;
            }

            lp = new LinearLayout.LayoutParams(widths, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(lp);
            layout.findViewById(R.id.tv_delect).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured as final, so the click deletes whichever group
                            // sits at that index in mArts when it is pressed.
                            delecteData(mArts.get(position).getKeyId());
                        }
                    });

            layout.findViewById(R.id.tv_content).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    ChooseVisibleRangeActivity.this,
                                    GroupInfoActivity.class);
                            // The whole ArticleBean is passed as an extra to the group detail
                            // screen.
                            intent.putExtra("ArtGroup", mArts.get(position));
                            startActivity(intent);
                        }
                    });

            return layout;
        }

    }

    class ViewHolder {
        TextView tv_name;
        CheckBox check_choose;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            check_choose = (CheckBox) view.findViewById(R.id.check_choose);
        }

    }

    /**
     * Sends the delete with the user id and the group key; onSuccess later reads keyId back from
     * apiParams to update the selection.
     */
    private void delecteData(String keyid) {
        apiParams.clear();
        apiParams.put("userId", UserDBManager.getManager().getCurrentUser()
                .getId());
        apiParams.put("keyId", keyid);
        mApiRequester.execute(apiParams, URLConstant.DELETEARTICLEGROUP);
    }

}

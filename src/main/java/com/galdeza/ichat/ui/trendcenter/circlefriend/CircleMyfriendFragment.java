/*
 * Shows a pull-to-refresh feed of circle articles for tab "2", narrowed to posts whose authors are
 * the current user's friends, built on locally cached articles and a stored table of article ids.
 * A refresh first asks the server for new article ids newer than the newest cached submit time and
 * stores them. It then sends up to twenty id|submitTime pairs to a second endpoint that returns
 * full articles or partial updates, and scrolling to the end sends the next window of stored ids
 * to that same endpoint. Both responses arrive in onSuccess, routed by URL, and the flags
 * isRefresh and isFirstPage decide whether new articles are prepended, appended or replace the
 * list. list holds every loaded article and friendlist the friend-authored subset the adapter
 * draws, sharing the same objects. When a request fails the view falls back to rows already in the
 * database.
 */
package com.galdeza.ichat.ui.trendcenter.circlefriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CircleFriendListViewAdapter;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.cim.nio.constant.CIMConstant;
import com.galdeza.ichat.component.BaseFragment;
import com.galdeza.ichat.component.PullToRefreshBase;
import com.galdeza.ichat.component.PullToRefreshListView;
import com.galdeza.ichat.db.CircleFriendDBManager;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.util.ReturnCodeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CircleMyfriendFragment extends BaseFragment implements
        HttpAPIResponser {
    /**
     * list holds every loaded article in display order, friendlist is the subset whose author
     * FriendDBManager finds and is the adapter's data, and deletelist collects items flagged
     * deleted while one cached response is processed.
     */
    private List<CircleListItemInfo> list, friendlist, deletelist;
    private CircleFriendListViewAdapter mAdapter;
    /**
     * ListView
     */
    private ListView mListView;
    /**
     * 下拉刷新布局
     */
    private PullToRefreshListView circleListView;// 自定义列表
    /**
     * Used only for the last-updated label on the pull-to-refresh header.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private HttpAPIRequester requester;
    /**
     * Set true by a refresh and false by a load-more; a first page bringing 20 or more new
     * articles discards the existing list.
     */
    private boolean isFirstPage;//是不是第一页
    /**
     * Chooses between prepending and appending new articles, and which fallback onFailed takes.
     */
    private boolean isRefresh;
    /**
     * Set in onCreateView and cleared by showData, so the initial refresh runs once per created
     * view; before onCreateView it is false, so visibility changes request nothing.
     */
    private boolean isInit;//是不是初始化
    /**
     * Newest cached submit time as a String, sent with the refresh request.
     */
    private String submitTime;// 返回最新的submitTime
    private String[] objectIds;//返回的最新的id
    private User user;
    /**
     * Stored ids in reverse of the order queryListByPage returns them; rebuilt on each load-more
     * and read by onFailed to tell when everything is shown.
     */
    private List<CircleArticleIds> oppositeIdList;
    private List<CircleArticleIds> newAddIdsList;


    private final int pageSize = 20;
    /**
     * Index of the first id in the load-more window, also reused as the database offset in
     * onFailed; end is the inclusive last index.
     */
    private int start = 0;
    private int end = 0;
    /**
     * Row count passed with start to queryListByPage when a load-more request fails.
     */
    private int dataEnd = 20;
    /**
     * Ids of the current load-more window, each wrapped in single quotes and comma-joined, e.g.
     * 'a1','b2'; used with queryIds when the server returns no full articles for that window.
     */
    private String moreIds = "";//idlist 上拉加载

    /***
     * 获取当前用户及缓存的列表
     */
    public CircleMyfriendFragment() {
        // Loads the cached page for tab "2" so the feed has content before any request returns;
        // friendlist stays empty until onCreateView filters it.
        user = UserDBManager.getManager().getCurrentUser();
        list = CircleFriendDBManager.getManager().queryListByPage("2", 0, 20, true);
        friendlist = new ArrayList<>();
        deletelist = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cirlce_friend, null);
        // The next showData call, from onResume or setUserVisibleHint, will start the first
        // refresh.
        isInit = true;
        circleListView = (PullToRefreshListView) v.findViewById(R.id.circlefriend_ListView);
        circleListView.setPullLoadEnabled(false);
        circleListView.setScrollLoadEnabled(true);
        circleListView.setPullRefreshEnabled(true);//刷新
        // friendlist is still empty here, so this fills it with the friend-authored part of the
        // cached list before the adapter is bound.
        showFriendList();
        mListView = circleListView.getRefreshableView();
        // The adapter gets friendlist itself, so changing that list and calling
        // notifyDataSetChanged updates the view.
        mAdapter = new CircleFriendListViewAdapter(getActivity(), friendlist, true, false);
        mListView.setAdapter(mAdapter);
        circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down runs the same refresh as the first visible showing.
                        getNewData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Both flags false makes onSuccess append results and onFailed read cached
                        // rows starting at start.
                        isRefresh = false;
                        isFirstPage = false;
                        String Ids = "";
                        moreIds = "";
                        // The window below is indexed by list.size(), so position n of the
                        // reversed list is taken as the id following the n items already shown.
                        List<CircleArticleIds> circleArticleIds = ArticleIdDBManager.getManager().queryListByPage("2");

                        oppositeIdList = new ArrayList<CircleArticleIds>();
                        if (circleArticleIds.size() > 0) {
                            for (int i = circleArticleIds.size() - 1; i >= 0; i--) {
                                oppositeIdList.add(circleArticleIds.get(i));
                            }
                        }
                        // start is set even when no window applies, so onFailed still reads cached
                        // rows from the current list length.
                        start = list.size();
                        // 加载更多
                        if (oppositeIdList != null && oppositeIdList.size() > 0 && list.size() < oppositeIdList.size()) {
                            // The window starts at the number of items already shown. The loop
                            // below is inclusive of end. With 20 shown and 50 ids, indices 20 to
                            // 39 are sent. With 20 shown and 30 ids, indices 20 to 29 are sent.
                            if (list.size() + 20 < oppositeIdList.size()) {
                                start = list.size();
                                end = list.size() + 20 - 1;
                            } else if (list.size() + 20 == oppositeIdList.size()) {
                                start = list.size();
                                end = oppositeIdList.size() - 1;
                            } else {
                                start = list.size();
                                end = oppositeIdList.size() - 1;
                            }
                            {
                                for (int i = start; i <= end; i++) {
                                    // Ids that are null or empty are skipped, so the request may
                                    // carry fewer than the window's count.
                                    if (oppositeIdList.get(i).getObjectId() != null && !"".equals(oppositeIdList.get(i).getObjectId())) {
                                        // The server gets id|submitTime pairs, while moreIds keeps
                                        // quoted ids for the local queryIds fallback.
                                        Ids = Ids + oppositeIdList.get(i).getObjectId() + "|" + oppositeIdList.get(i).getSubmitTime() + ",";
                                        moreIds = moreIds + "'" + oppositeIdList.get(i).getObjectId() + "'" + ",";
                                    }
                                }
                                // Drops the trailing comma from both strings; if the window is
                                // empty or every id was skipped, Ids stays "" and is still sent.
                                if (Ids.length() > 1) {
                                    Ids = Ids.substring(0, Ids.length() - 1);
                                    moreIds = moreIds.substring(0, moreIds.length() - 1);
                                }
                            }
                        }
                        // apiParams is the inherited map shared by every request and returned by
                        // getRequestParams, so it is cleared before each fill.
                        apiParams.clear();
                        apiParams.put("objectIds", Ids);
                        apiParams.put("userId", user.getKeyId());
                        apiParams.put("tabPage", "2");
                        // requester is assigned at the end of onCreateView, before any gesture can
                        // reach this listener.
                        requester.execute(URLConstant.CIRCLETOPICLISTCACHED,
                                CircleMyfriendFragment.this);
                    }
                }

        );
        // Called once per view creation, so the label shows when the view was built.
        setLastUpdateTime();
        requester = HttpAPIRequester.getInstance();
        return v;
    }

    /**
     * 刷新最新数据
     */
    private void getNewData() {
        // Marks TYPE_800 notices read and hides the new-article badge reached through a static
        // field of CircleFriendActivity before asking for new data.
        CircleNoticeDBManager.getManager().batchReadNotice(
                new String[]{CIMConstant.MsgOperType.TYPE_800});
        CircleFriendActivity.newArticleNoticeImage.setVisibility(View.GONE);
        isFirstPage = true;
        isRefresh = true;
        moreIds = "";
        // Appending "" turns the returned value into the String the request map receives.
        submitTime = CircleFriendDBManager.getManager().getMaxSubmitTime("2")
                + "";
        apiParams.clear();
        apiParams.put("userId", user.keyId);
        apiParams.put("submitTime", submitTime);

        requester.execute(URLConstant.GETFRIENDTOPICLIST_URL, this);
    }

    /**
     * Appends without clearing; each refresh path clears friendlist before calling it, otherwise
     * entries would repeat.
     */
    private void showFriendList() {
        for (CircleListItemInfo f : list) {
            // An article is kept only when a friend lookup on its author's userId, converted to a
            // String, returns non-null.
            if (FriendDBManager.getManager().queryFriendByUserId(f.userId + "") != null) {
                friendlist.add(f);
            }
        }

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        circleListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label; the only caller passes the current clock.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            // 当前页可见再加载数据
            // 更新数据
            String objectId = (String) GaldezaApplication.cacheMap.get("circleID");
            if (objectId != null) {
                CircleListItemInfo circleListItemInfo = CircleFriendDBManager
                        .getManager().queryById(objectId);
                if (circleListItemInfo != null) {
                    for (CircleListItemInfo itemInfo : list) {
                        if (itemInfo.getId().equals(circleListItemInfo._id)) {
                            itemInfo.setCommentCount(circleListItemInfo
                                    .getCommentCount());
                            itemInfo.setPraiseCount(circleListItemInfo
                                    .getPraiseCount());
                            itemInfo.setPraiseFlag(circleListItemInfo
                                    .getPraiseFlag());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Runs the pending initial refresh if this is the first visible resume since the view
            // was created.
            showData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showData();
        }
    }

    private void showData() {
        // Reached from both onResume and setUserVisibleHint; the isInit check makes only the first
        // of them refresh.
        if (isInit) {
            isInit = false;
            // 下拉刷新
            getNewData();
        }
    }

    @Override
    public void onSuccess(Object data, List<?> datalist, Page page, String code, String url) {
        // Load-more completion is signalled for every response; pull-down completion is signalled
        // inside each branch below.
        circleListView.onPullUpRefreshComplete();
        if (url.equals(URLConstant.GETFRIENDTOPICLIST_URL)) {
            if (code.equals("200")) {
                JSONObject obj = JSONObject.parseObject(data.toString());
                // dataList is read as the raw text of a JSON array of quoted ids.
                String objectId = obj.getString("dataList");

                // Longer than 2 means more than an empty pair of brackets. Trace: ["a1","b2"]
                // becomes "a1","b2", splits into two quoted parts, and stripping each part's first
                // and last character gives a1 and b2.
                if (objectId.length() > 2) {
                    String signIds = objectId.substring(1, objectId.length() - 1);
                    objectIds = signIds.split(",");

                    //获取该集合与idList对比：最原始的对比
                    newAddIdsList = new ArrayList<CircleArticleIds>();
                    if (objectIds.length > 0) {
                        // Saved in reverse order; each new id starts with show flag 0, range 2 and
                        // submitTime "0" until its full article arrives from the cached endpoint.
                        for (int i = objectIds.length - 1; i >= 0; i--) {
                            CircleArticleIds articleIds = new CircleArticleIds();
                            articleIds.setIsShowFlag(0);
                            articleIds.setRangeId(2);
                            articleIds.setSubmitTime("0");
                            articleIds.setObjectId(objectIds[i].substring(1,
                                    objectIds[i].length() - 1));
                            newAddIdsList.add(articleIds);
                        }
                        ArticleIdDBManager.getManager().save(newAddIdsList);
                    }

                    String Ids = "";
                    List<CircleArticleIds> articleIds = ArticleIdDBManager.getManager().queryListByPage("2");

                    if (articleIds.size() > 0) {
                        // Caps stored ids at 500 by deleting from the head of the returned order,
                        // in both tables, until at most 500 would remain; 520 stored ids lose the
                        // first 20. The in-memory list is trimmed after the loop so the loop never
                        // edits the list it iterates.
                        if (articleIds.size() > 500) {
                            ArrayList<CircleArticleIds> ids = new ArrayList<CircleArticleIds>();

                            for (CircleArticleIds circleArticleIds : articleIds) {
                                ids.add(circleArticleIds);
                                ArticleIdDBManager.getManager().deleteById(circleArticleIds.getObjectId());
                                CircleFriendDBManager.getManager().deleteById(circleArticleIds.getObjectId());
                                if (articleIds.size() - ids.size() <= 500) {
                                    break;
                                }

                            }
                            for (CircleArticleIds id : ids) {
                                articleIds.remove(id);
                            }
                        }

                        // Sends the last 20 entries, read from the end backwards; with 35 ids,
                        // indices 34 down to 15 are sent.
                        if (articleIds.size() > 20) {
                            for (int i = articleIds.size() - 1; i >= (articleIds.size() - 20); i--) {
                                Ids = Ids + articleIds.get(i).getObjectId()
                                        + "|" + articleIds.get(i).getSubmitTime()
                                        + ",";
                            }

                        } else {
                            for (int i = articleIds.size() - 1; i >= 0; i--) {
                                Ids = Ids + articleIds.get(i).getObjectId()
                                        + "|" + articleIds.get(i).getSubmitTime()
                                        + ",";
                            }

                        }
                        if (Ids.length() > 0) {
                            Ids = Ids.substring(0, Ids.length() - 1);
                        }
                    }
                    apiParams.clear();
                    apiParams.put("objectIds", Ids);
                    apiParams.put("userId", user.getKeyId());
                    // Unlike load-more, this request carries no tabPage.
                    requester.execute(URLConstant.CIRCLETOPICLISTCACHED, this);

                } else {//第一页有缓存的数据
                    String Ids = "";
                    // No new ids: redisplays the first cached page and sends its ids with submit
                    // times so the cached endpoint can report changes to them; with an empty cache
                    // Ids stays "".
                    circleListView.onPullDownRefreshComplete();
                    isRefresh = true;
                    List<CircleListItemInfo> list2 = CircleFriendDBManager
                            .getManager().queryListByPage("2", 0, 20, true);
                    if (list2.size() > 0) {
                        list.clear();
                        list.addAll(list2);
                        friendlist.clear();
                        showFriendList();
                        mAdapter.notifyDataSetChanged();
                        for (int i = 0; i < list2.size(); i++) {
                            Ids = Ids + list2.get(i)._id + "|"
                                    + list2.get(i).getSubmitTime()
                                    + ",";
                        }
                        if (Ids.length() > 0) {
                            Ids = Ids.substring(0, Ids.length() - 1);
                        }
                    }
                    apiParams.clear();
                    apiParams.put("objectIds", Ids);
                    apiParams.put("userId", user.getKeyId());
                    requester.execute(URLConstant.CIRCLETOPICLISTCACHED, this);
                }
            } else {
                // Any other code ends the pull-down and shows a toast chosen from the code.
                circleListView.onPullDownRefreshComplete();
                hideProgressDialog();
                ReturnCodeUtil.showToast(code);
            }

        }
        if (url.equals(URLConstant.CIRCLETOPICLISTCACHED)) {
            circleListView.onPullDownRefreshComplete();
            hideProgressDialog();
            // Starts each response with no pending deletions.
            deletelist.clear();
            if (code.equals("200")) {
                JSONObject obj = JSONObject.parseObject(data.toString());
                JSONArray array = obj.getJSONArray("dataList");

                List<CircleListItemInfo> mlist = new ArrayList<CircleListItemInfo>();

                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj2 = JSONObject.parseObject((array.get(i)).toString());
                    // Entries with submitTime are full articles; entries without it are partial
                    // updates to articles already in list, matched by _id.
                    if (obj2.containsKey("submitTime")) {
                        CircleListItemInfo circleListItemInfo = JSONObject.parseObject(array.get(i).toString(), CircleListItemInfo.class);
                        //0 未删除 1：删除
                        if (circleListItemInfo.status != 1) {
                            mlist.add(circleListItemInfo);
                        } else {
                            ArticleIdDBManager.getManager().deleteById(circleListItemInfo._id);
                        }
                    }
                    // A partial update copies only the fields present, flags status 1 items for
                    // removal and saves each matched item; removals run after the scan so the
                    // index loop over list stays valid, and they delete from list and both tables.
                    if (!obj2.containsKey("submitTime") && list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j)._id.equals(obj2.getString("_id"))) {
                                if (obj2.containsKey("icon")) {
                                    list.get(j).setIcon(obj2.getString("icon"));
                                }
                                if (obj2.containsKey("status") && obj2.getInteger("status") == 1) {
                                    deletelist.add(list.get(j));
                                }
                                if (obj2.containsKey("timeRange")) {
                                    list.get(j).setTimeRange(obj2.getString("timeRange"));
                                }
                                if (obj2.containsKey("praiseCount")) {
                                    list.get(j).setPraiseCount(obj2.getIntValue("praiseCount"));
                                }
                                if (obj2.containsKey("commentCount")) {
                                    list.get(j).setCommentCount(obj2.getIntValue("commentCount"));
                                }
                                // 变更信息(更新数据库)
                                CircleFriendDBManager.getManager().updateCircleListItemInfo(list.get(j));
                            }
                        }
                        for (int j = 0; j < deletelist.size(); j++) {
                            if (list.contains(deletelist.get(j))) {
                                list.remove(deletelist.get(j));
                                CircleFriendDBManager.getManager().deleteById(deletelist.get(j)._id);
                                ArticleIdDBManager.getManager().deleteById(deletelist.get(j)._id);
                            }
                        }
                        deletelist.clear();
                    }
                }
                if (mlist.size() > 0) {
                    // A first page of 20 or more new articles replaces what was shown instead of
                    // merging with it.
                    if (mlist.size() >= 20 && isFirstPage) {
                        list.clear();
                        friendlist.clear();
                    }
                    // A refresh prepends and rebuilds friendlist from the whole list; a load-more
                    // appends and filters only the new articles.
                    if (isRefresh) {
                        friendlist.clear();
                        list.addAll(0, mlist);
                        showFriendList();
                    } else {

                        list.addAll(mlist);
                        for (CircleListItemInfo f : mlist) {
                            if (FriendDBManager.getManager().queryFriendByUserId(f.userId + "") != null) {
                                friendlist.add(f);
                            }
                         }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Writes the whole current list to the article table under range 2.
                    CircleFriendDBManager.getManager().insert(list, 2);

                   
                    // Each new article's stored id record gets its real submit time and show flag
                    // 1, marking it as fetched.
                    for (int i = 0; i < mlist.size(); i++) {
                        CircleArticleIds articleIds = ArticleIdDBManager.getManager().getById(mlist.get(i)._id);
                        articleIds.setSubmitTime(mlist.get(i).submitTime
                                + "");
                        articleIds.setIsShowFlag(1);
                        articleIds.setRangeId(2);
                        ArticleIdDBManager.getManager().modifyCircleIds(articleIds);
                    }
                } else {
                    // No full articles returned: a refresh reloads the first cached page, while a
                    // load-more loads the window's articles from the database by moreIds.
                    if (isRefresh) {
                        List<CircleListItemInfo> mlist2 = CircleFriendDBManager
                                .getManager().queryListByPage("2", 0, 20, true);

                        list.clear();
                        friendlist.clear();
                        list.addAll(mlist2);
                        showFriendList();
                        mAdapter.notifyDataSetChanged();
                    } else {

                        List<CircleListItemInfo> mlist2 = CircleFriendDBManager
                                .getManager().queryIds(moreIds, true);
                        if (mlist2.size() > 0) {
                            list.addAll(mlist2);
                            for (CircleListItemInfo f : mlist2) {
                                if (FriendDBManager.getManager().queryFriendByUserId(f.userId + "") != null) {
                                    friendlist.add(f);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // A non-200 answer from the cached endpoint stops further scroll loading.
                circleListView.setHasMoreData(false);
            }

        }
    }

    @Override
    public void onFailed(Exception e, String url) {
        // Both indicators are ended here since either gesture may have started the failed request.
        circleListView.onPullDownRefreshComplete();
        circleListView.onPullUpRefreshComplete();
        hideProgressDialog();
        // Load-more failure: reads cached rows at offset start with count dataEnd and appends them
        // and their friend-authored subset.
        if (!isRefresh) {//加载更多
            List<CircleListItemInfo> mlist = CircleFriendDBManager
                    .getManager().queryListByPage("2", start, dataEnd, true);

            if (mlist.size() > 0) {

                list.addAll(mlist);
                for (CircleListItemInfo f : mlist) {
                    if (FriendDBManager.getManager().queryFriendByUserId(f.userId + "") != null) {
                        friendlist.add(f);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            // Once list holds at least as many items as the reversed id list, no more loading is
            // offered.
            if (list.size() >= oppositeIdList.size()) {
                circleListView.setHasMoreData(false); // 设置显示已经全部加载完成
            }

        } else {
            // Refresh failure: shows the first cached page, turns off loading if the cache is
            // empty, and only this path shows the network toast.
            List<CircleListItemInfo> mlist = CircleFriendDBManager
                    .getManager().queryListByPage("2", 0, 20, true);
            list.clear();
            friendlist.clear();
            if (mlist.size() > 0) {
                list.addAll(mlist);
                showFriendList();
                mAdapter.notifyDataSetChanged();
            } else {
                circleListView.setHasMoreData(false); // 设置显示已经全部加载完成
            }

            showToask("数据加载失败,请检查网络!");
        }

    }

    @Override
    public void onRequest(String url) {
    }

    @Override
    public Map<String, Object> getRequestParams() {
        return apiParams;
    }

}

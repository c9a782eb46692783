/*
 * Shows the current user's followed videos in a pull-to-refresh grid. The grid is first filled
 * from the local video table and then synced with the server in two steps. A focus-list request
 * sends the newest stored audit time and saves any returned video ids into the focus-id table. The
 * newest page of stored ids is then sent, each with its update time, to the cached-video request,
 * whose reply carries either full videos or only changed counters. Pull-down repeats that chain,
 * while pull-up sends the next page of stored ids straight to the cached-video request. The
 * isRefresh flag, set before each request, tells the reply and failure handlers whether to put new
 * videos at the front or the end of the shared list, and when to fall back to the local tables.
 */
package com.galdeza.ichat.ui.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.refreshgridview.ILoadingLayout;
import com.galdeza.ichat.refreshgridview.PullToRefreshBase;
import com.galdeza.ichat.refreshgridview.PullToRefreshGridView;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NearByFocusFragment extends BaseFragment implements HttpAPIResponser {

    private TextView nodataTv;

    private Context mContext;

    /**
     * Formats the pull-down header's last-updated label as month-day and 24-hour time.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Read once when the fragment object is built; every request sends its keyId as userId.
     */
    private User user = UserDBManager.getManager().getCurrentUser();

    private PullToRefreshGridView pullToRefreshGridView;

    private HttpAPIRequester requester;

    private VideoGridAdapter gridAdapter;

    private List<VideoInfo> videoInfoList;

    /**
     * Ids split from the focus-list reply; each still has a wrapping first and last character
     * until onSuccess trims it.
     */
    private String[] objectIds;

    /**
     * True from onCreateView until showData issues the first focus-list request; onResume sets it
     * again after a focus change so the list is fetched anew.
     */
    private boolean isInit;

    private List<VideoFocusIds> videoFocusIdsList;
    /**
     * Stored focus ids in reverse table order, rebuilt on each pull-up; its size is the total used
     * to decide whether more pages exist, here and in onFailed.
     */
    private List<VideoFocusIds> oppositeIdList;
    /**
     * True for the initial load and pull-down, false for pull-up; the reply handlers use it to
     * place new videos at the front or the end and to choose between the no-focus text and the
     * no-more toast.
     */
    private boolean isRefresh;

    /**
     * Newest audit time in the focus-id table, sent as auditTime with each focus-list request.
     */
    private long audiTime;
    /**
     * Single-quoted, comma-joined ids of the page asked for by the last pull-up, with embedded
     * quotes doubled, used to read that page from the local video table when the server returns no
     * full videos or the request fails.
     */
    private String moreIds = "";
    private final int pageSize = 20;
    /**
     * Inclusive index range into oppositeIdList for the page that pull-up requests.
     */
    private int start = 0;
    private int end = 0;
    /**
     * Row count reloaded from the local table when a pull-down request fails.
     */
    private int dataEnd = 20;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter, which is built in initViews before any request starts.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInit = true;
        View rootView = inflater.inflate(R.layout.fragment_nearby_video_hot,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void initViews() {
        requester = HttpAPIRequester.getInstance();
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_content);
        nodataTv = (TextView) findViewById(R.id.tv_novideo);

        initIndicator();

        // Seeds the grid with the first local page so cached videos show before any reply; every
        // handler then changes this same list object in place, and the adapter sees the changes
        // after notifyDataSetChanged.
        videoInfoList = VideoInfoDBManager.getManager().queryListFocusVideos(0, NearByFocusFragment.this.pageSize);
        gridAdapter = new VideoGridAdapter(mContext, videoInfoList);
        pullToRefreshGridView.setAdapter(gridAdapter);
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down marks a refresh and sends the newest stored audit time; the reply
                // continues in onSuccess.
                isRefresh = true;
                audiTime = VideoFocusIdsDBManager.getManager().getMaxAudiTime();
                apiParams.clear();
                apiParams.put("userId", user.keyId);
                apiParams.put("auditTime", audiTime);
                requester.execute(URLConstant.QUERYFOCUSVIDEOLIST, NearByFocusFragment.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isRefresh = false;
                String Ids = "";
                moreIds = "";
                // Reads every stored focus id and reverses them; the number of videos already
                // shown is taken as the start index of the next page.
                List<VideoFocusIds> videoFocusIdsList = VideoFocusIdsDBManager.getManager().queryList();
                oppositeIdList = new ArrayList<VideoFocusIds>();
                if (videoFocusIdsList.size() > 0) {
                    for (int i = videoFocusIdsList.size() - 1; i >= 0; i--) {
                        oppositeIdList.add(videoFocusIdsList.get(i));
                    }
                    int idHasSize = videoInfoList.size();
                    int idOppositeSize = oppositeIdList.size();

                    // A page is built only when fewer videos are shown than ids are stored;
                    // otherwise Ids stays empty and is still sent.
                    if (idHasSize < idOppositeSize) {
                        // With 20 shown and 45 stored this gives start 20 and end 39; with 40
                        // shown the last branch gives 40 to 44. The first two branches both end at
                        // idHasSize plus 19.
                        if (idHasSize + pageSize < idOppositeSize) {
                            start = idHasSize;
                            end = idHasSize + pageSize - 1;
                        } else if (idHasSize + pageSize == idOppositeSize) {
                            start = idHasSize;
                            end = idOppositeSize - 1;
                        } else if (idHasSize + pageSize > idOppositeSize) {
                            start = idHasSize;
                            end = idOppositeSize - 1;
                        }
                        for (int i = start; i <= end; i++) {
                            // Blank ids are skipped; Ids pairs each id with its update time as
                            // id|time for the server, while moreIds keeps only the quoted id for
                            // the local lookup.
                            if (oppositeIdList.get(i).getObjectId() != null
                                    && !"".equals(oppositeIdList.get(i).getObjectId())) {
                                Ids = Ids + oppositeIdList.get(i).getObjectId() + "|" + oppositeIdList.get(i).getUpdateTime() + ",";
                                moreIds += "'" + oppositeIdList.get(i).getObjectId().replace("'", "''") + "'" + ",";
                            }
                        }
                        // Trims the trailing comma; both strings grow together, so moreIds has a
                        // comma to trim whenever Ids does.
                        if (Ids.length() > 1) {
                            Ids = Ids.substring(0, Ids.length() - 1);
                            moreIds = moreIds.substring(0, moreIds.length() - 1);
                        }
                    }
                }

                apiParams.clear();
                apiParams.put("videoIds", Ids);
                apiParams.put("userId", user.keyId);
                // The reply is handled as load-more because isRefresh is false.
                requester.execute(URLConstant.GETVIDEOLISTCACHED, NearByFocusFragment.this);
            }
        });
        // The label is set once, to the time the view was built.
        setLastUpdateTime();
    }

    private void showData() {
        // Runs only while isInit is set, so showing the tab again does not repeat the request.
        if (isInit) {
            isInit = false;
            isRefresh = true;
            audiTime = VideoFocusIdsDBManager.getManager().getMaxAudiTime();
            apiParams.clear();
            apiParams.put("userId", user.keyId);
            apiParams.put("auditTime", audiTime);
            requester.execute(URLConstant.QUERYFOCUSVIDEOLIST, NearByFocusFragment.this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible may start the first load; leaving hides any progress dialog.
        if (isVisibleToUser) {
            showData();
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only while visible does this read the videoID and videoFocusChanged entries of the
        // shared cacheMap, copying the fresh counters of that video from the local table into the
        // matching grid item.
        if (getUserVisibleHint()) {
            String objectId = (String) GaldezaApplication.cacheMap.get("videoID");
            String focusChange = (String) GaldezaApplication.cacheMap.get("videoFocusChanged");
            if (objectId != null) {
                VideoInfo info = VideoInfoDBManager.getManager().queryById(objectId);
                if (info != null) {
                    for (VideoInfo v : videoInfoList) {
                        if (v.getId().equals(info._id)) {
                            v.setCommentCount(info.getCommentCount());
                            v.setPraiseCount(info.getPraiseCount());
                            v.setCharmTotal(info.getCharmTotal());
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                }
            }
            if (focusChange != null) {
                //一旦视频关注状态发生过改变即请求服务器刷新视频列表
                hideProgressDialog();
                // Setting isInit lets the showData call below run the focus-list request again.
                isInit = true;
            }
            // The whole map is cleared, not only these two keys, so each entry is acted on once.
            GaldezaApplication.cacheMap.clear();
            showData();
        }
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pullToRefreshGridView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // Zero yields an empty label instead of the epoch time.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    private void initIndicator() {
        // Start labels belong to the pull-down header and end labels to the pull-up footer.
        ILoadingLayout startLabels = pullToRefreshGridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开后刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = pullToRefreshGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("松开后加载更多");// 上拉达到一定距离时，显示的提示

    }

    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
        // Ends the pull animation for both request kinds before the reply is inspected.
        pullToRefreshGridView.onRefreshComplete();
        if (url.equals(URLConstant.QUERYFOCUSVIDEOLIST)) {
            if (code.equals("200")) {
                // dataList is read as raw text such as ["a1","b2"]; text of two characters or
                // fewer, such as [], counts as empty.
                String _data = JSONObject.parseObject(data.toString()).getString("dataList");

                if (StringUtils.isNotEmpty(_data) && _data.length() > 2) {
                    // Stripping the brackets and splitting on commas gives "a1" and "b2"; each
                    // then loses its first and last character, leaving a1 and b2.
                    String dataString = _data.substring(1, _data.length() - 1);
                    objectIds = dataString.split(",");
                    //获取视频关注信息并保存，以此为依据请求更新视频数据
                    videoFocusIdsList = new ArrayList<VideoFocusIds>();
                    if (objectIds.length > 0) {
                        // Ids are saved in reverse reply order with update time 0 and focus status
                        // 1.
                        for (int i = objectIds.length - 1; i >= 0; i--) {
                            VideoFocusIds videoFocusIds = new VideoFocusIds();
                            videoFocusIds.setUpdateTime("0");
                            videoFocusIds.setObjectId(objectIds[i].substring(1, objectIds[i].length() - 1));
                            videoFocusIds.setFocusStatus(1);
                            videoFocusIdsList.add(videoFocusIds);
                        }
                        VideoFocusIdsDBManager.getManager().save(videoFocusIdsList);
                    }
                    String Ids = "";
                    // Takes the last pageSize stored rows, last row first: with 25 rows, indices
                    // 24 down to 5 are sent.
                    List<VideoFocusIds> videoIds = VideoFocusIdsDBManager.getManager().queryList();
                    if (videoIds.size() > 0) {
                        if (videoIds.size() > pageSize) {
                            for (int i = videoIds.size() - 1; i >= videoIds.size() - pageSize; i--) {
                                Ids += videoIds.get(i).getObjectId() + "|" + videoIds.get(i).getUpdateTime() + ",";
                            }
                        } else {
                            for (int i = videoIds.size() - 1; i >= 0; i--) {
                                Ids += videoIds.get(i).getObjectId() + "|" + videoIds.get(i).getUpdateTime() + ",";
                            }
                        }
                        if (Ids.length() > 0) {
                            Ids = Ids.substring(0, Ids.length() - 1);
                        }
                    }
                    apiParams.clear();
                    apiParams.put("videoIds", Ids);
                    apiParams.put("userId", user.keyId);
                    requester.execute(URLConstant.GETVIDEOLISTCACHED, this);
                } else {
                    //数据长度为null或0时直接拉取缓存数据
                    isRefresh = true;
                    String Ids = "";
                    // With no new ids, the first local page is shown at once, and its ids and
                    // update times are still sent to the cached-video request to pick up changes.
                    List<VideoInfo> mList = VideoInfoDBManager.getManager().queryListFocusVideos(0, NearByFocusFragment.this.pageSize);
                    if (mList.size() > 0) {
                        nodataTv.setVisibility(View.GONE);
                        videoInfoList.clear();
                        videoInfoList.addAll(mList);
                        gridAdapter.notifyDataSetChanged();
                        for (int i = 0; i < mList.size(); i++) {
                            Ids += mList.get(i)._id + "|" + mList.get(i).updateTime + ",";
                        }
                        if (Ids.length() > 0) {
                            Ids = Ids.substring(0, Ids.length() - 1);
                        }
                        apiParams.clear();
                        apiParams.put("videoIds", Ids);
                        apiParams.put("userId", user.keyId);
                        requester.execute(URLConstant.GETVIDEOLISTCACHED, this);
                    } else {
                        // Nothing is stored locally either, so the list is emptied and the
                        // no-focus text is shown.
                        hideProgressDialog();
                        videoInfoList.clear();
                        gridAdapter.notifyDataSetChanged();
                        nodataTv.setText("您目前暂时没有关注的视频!");
                        nodataTv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                hideProgressDialog();
                // A non-200 focus-list reply stops here without touching the list.
                showToask("数据请求失败,请重试!");
            }
        }
        // Reached both from the focus-list chain and from pull-up; isRefresh tells which.
        if (url.equals(URLConstant.GETVIDEOLISTCACHED)) {
            hideProgressDialog();
            if (code.equals("200")) {
                JSONArray array = JSONObject.parseObject(data.toString()).getJSONArray("dataList");
                List<VideoInfo> mList = new ArrayList<VideoInfo>();
                if (array.size() > 0) {
                    nodataTv.setVisibility(View.GONE);
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject obj2 = JSONObject.parseObject(array.get(i).toString());
                        // Items with a video key are full records collected for insertion; items
                        // without it only patch counters and the update time of a video already in
                        // the grid, which is also written back to the local table.
                        if (obj2.containsKey("video")) {
                            VideoInfo videoInfo = JSONObject.parseObject(array.get(i).toString(), VideoInfo.class);
                            mList.add(videoInfo);
                        }
                        if (!obj2.containsKey("video") && videoInfoList.size() > 0) {
                            for (int j = 0; j < videoInfoList.size(); j++) {
                                if (videoInfoList.get(j)._id.equals(obj2.getString("_id"))) {
                                    if (obj2.containsKey("commentCount")) {
                                        videoInfoList.get(j).setCommentCount(obj2.getIntValue("commentCount"));
                                    }
                                    if (obj2.containsKey("praiseCount")) {
                                        videoInfoList.get(j).setPraiseCount(obj2.getIntValue("praiseCount"));
                                    }
                                    if (obj2.containsKey("updateTime")) {
                                        videoInfoList.get(j).setUpdateTime(obj2.getLongValue("updateTime"));
                                    }
                                    if (obj2.containsKey("playCount")) {
                                        videoInfoList.get(j).setPlayCount(obj2.getIntValue("playCount"));
                                    }

                                    if (obj2.containsKey("totalPoints")) {
                                        videoInfoList.get(j).setTotalPoints(obj2.getIntValue("totalPoints"));
                                    }
                                    if (obj2.containsKey("charmTotal")) {
                                        videoInfoList.get(j).setCharmTotal(obj2.getIntValue("charmTotal"));
                                    }

                                    VideoInfoDBManager.getManager().updateVideoInfo(videoInfoList.get(j));
                                }
                            }
                        }
                    }
                    if (mList.size() > 0) {
                        //刷新时返回数据超过一页则清空原列表，刷新的数据插到前面，加载更多的数据追加到后面
                        if (mList.size() > pageSize && isRefresh) {
                            videoInfoList.clear();
                        }
                        // On a refresh, any shown entry with the same _id is removed first, so the
                        // returned copy replaces it at the front without duplicates.
                        if (isRefresh) {
                            for (VideoInfo v : mList) {
                                for (int j = videoInfoList.size() - 1; j >= 0; j--) {
                                    if (videoInfoList.get(j)._id.equals(v._id)) {
                                        videoInfoList.remove(j);
                                    }
                                }
                            }
                            videoInfoList.addAll(0, mList);
                        } else {
                            videoInfoList.addAll(mList);
                        }
                        gridAdapter.notifyDataSetChanged();
                        // New videos are stored, then each one's focus-id row gets the server
                        // update time and owner id, which the next request sends back as id|time.
                        VideoInfoDBManager.getManager().insert(mList);
                        for (int i = 0; i < mList.size(); i++) {
                            VideoFocusIds videoFocusIds = VideoFocusIdsDBManager.getManager().getById(mList.get(i)._id);
                            videoFocusIds.setUpdateTime(mList.get(i).updateTime + "");
                            videoFocusIds.setUserId(mList.get(i).getUserId() + "");
                            VideoFocusIdsDBManager.getManager().modifyCircleIds(videoFocusIds);
                        }
                        return;
                    } else {
                        // No full videos came back: a refresh only redraws the counter patches,
                        // while load-more reads the requested page from the local table by
                        // moreIds.
                        if (isRefresh) {
                            gridAdapter.notifyDataSetChanged();
                        } else {
                            List<VideoInfo> mList3 = VideoInfoDBManager.getManager().queryIds(moreIds);
                            if (mList3.size() > 0) {
                                videoInfoList.addAll(mList3);
                                gridAdapter.notifyDataSetChanged();
                            }
                        }
                        return;
                    }
                } else {
                    // An empty reply shows the no-focus text only for a refresh of an empty grid;
                    // for load-more it means the end was reached.
                    if (isRefresh && videoInfoList.size() == 0) {
                        nodataTv.setText("您目前暂时没有关注的视频!");
                        nodataTv.setVisibility(View.VISIBLE);
                    } else {
                        if (!isRefresh)
                            showToask("没有更多数据了!");
                    }
                }
            } else {
                // A non-200 cached-video reply is handled the same way as an empty one.
                if (isRefresh && videoInfoList.size() == 0) {
                    nodataTv.setText("您目前暂时没有关注的视频!");
                    nodataTv.setVisibility(View.VISIBLE);
                } else {
                    if (!isRefresh)
                        showToask("没有更多数据了!");
                }
            }
        }

    }

    @Override
    public void onFailed(Exception e, String url) {
        // On network failure, load-more falls back to the local copy of the requested page and
        // shows the no-more toast once the grid holds at least as many videos as stored ids; a
        // refresh replaces the list with the first dataEnd local rows.
        hideProgressDialog();
        pullToRefreshGridView.onRefreshComplete();
        if (!isRefresh) {
            List<VideoInfo> mList3 = VideoInfoDBManager.getManager().queryIds(moreIds);
            if (mList3.size() > 0)
                videoInfoList.addAll(mList3);
            if (videoInfoList.size() >= oppositeIdList.size()) {
                showToask("没有更多数据了!");
            }
            gridAdapter.notifyDataSetChanged();
        } else {
            showToask("数据请求失败,请检查网络连接!");
            List<VideoInfo> mList = VideoInfoDBManager.getManager().queryListFocusVideos(0, dataEnd);
            videoInfoList.clear();
            if (mList.size() > 0) {
                videoInfoList.addAll(mList);
            } else {
                nodataTv.setText("您目前暂时没有关注的视频!");
                nodataTv.setVisibility(View.VISIBLE);
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequest(String url) {
    }

    @Override
    public Map<String, Object> getRequestParams() {
        // Returns the map that each request path clears and fills just before calling execute.
        return apiParams;
    }

}

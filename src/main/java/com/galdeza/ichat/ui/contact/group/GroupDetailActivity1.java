/*
 * Shows a group's detail screen: it loads the member list from the server, shows it in two grids
 * and builds the group head image from comma-separated icon keys. The founder can rename the group
 * or replace its head image, and any member can leave, clear local history or file a complaint.
 * Each request goes through the one HttpAPIRequester, with parameters in the inherited apiParams
 * map, and every response comes back to onSuccess, which branches on the request URL. Several
 * actions set flags in the application-wide cacheBooleanMap, and onResume rebuilds this screen
 * when the ISADDGROUPMEMBER flag is true.
 */
package com.galdeza.ichat.ui.contact.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.GroupMemberAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Friend;
import com.galdeza.ichat.bean.Group;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.broadcasts.BroadcastReceiverUtils;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomEditDialog_New;
import com.galdeza.ichat.component.HeadPictureView;
import com.galdeza.ichat.db.FriendDBManager;
import com.galdeza.ichat.db.GroupDBManager;
import com.galdeza.ichat.db.MessageDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.AppTools;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.MD5Util;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.wiget.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Serves as its own click, item-click, exit-dialog and HTTP response listener, while the other
 * dialogs use the inner-class listeners declared below.
 */
public class GroupDetailActivity1 extends CommonBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        CustomDialog.OnOperationListener, HttpAPIResponser {

    private GridView gvMembers;

    private Button btnExitGroup;
    private GroupMemberAdapter adapter;
    /**
     * Both grid adapters hold this same list instance, so onSuccess clears and refills it in place
     * and then notifies both adapters instead of replacing it.
     */
    private ArrayList<Friend> members = new ArrayList<Friend>();
    private User self;
    private CustomDialog customDialog;
    private HttpAPIRequester requester;

    private TextView tvTitle;
    private TextView tvGroupName;
    /**
     * Computed in initViews and handed to GroupMemberAdapter, whereas onClick checks founder
     * rights again against the UserDBManager user.
     */
    private boolean isFounder = false;
    private Group group;

    private GridView mGridView;
    private CircularImageView mGroupImg;
    private CustomDialog mSetImgDialog;

    boolean isDelect;
    GridAdp mAdp;
    private CustomDialog mClearDialog;
    CustomEditDialog_New mComplaintsDialog;
    /**
     * Holds the bitmaps currently given to mGroupImg, which are replaced by the background load,
     * by a cropped gallery image or by the member composite.
     */
    ArrayList<Bitmap> mMemberBitmaps = new ArrayList<>();
    ArrayList<String> mIcons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_1);
        initViews();
    }

    public void initViews() {
        // The starting intent must carry a Serializable Group under the "group" key, because every
        // later step reads group.
        group = (Group) getIntent().getExtras().getSerializable("group");
        isFounder = false;
        isDelect = false;
        mGroupImg = (CircularImageView) findViewById(R.id.img_group_img);
        mGroupImg.setOnClickListener(this);
        User user = GaldezaApplication.getInstance().getCurrentUser();
        // isFounder stays false unless both the group and the current user exist and the user id
        // equals founderId.
        if (group != null && user != null && user.getId().equals(group.founderId))
            isFounder = true;

        this.findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        this.findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        tvTitle = (TextView) this.findViewById(R.id.TITLE_TEXT);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvGroupName.setOnClickListener(this);
        gvMembers = (GridView) findViewById(R.id.gv_group_member);
        btnExitGroup = (Button) findViewById(R.id.btn_exit_group);
        btnExitGroup.setOnClickListener(this);
        tvTitle.setText("群聊");
        tvGroupName.setText(group.name);
        if (group == null) {
            finish();
        }
        self = GaldezaApplication.getInstance().getCurrentUser();
        // Both grids start empty, since members is filled only when the member-list response
        // arrives.
        adapter = new GroupMemberAdapter(this, members, group, isFounder);
        gvMembers.setAdapter(adapter);
        gvMembers.setNumColumns(4);
        gvMembers.setOnItemClickListener(this);
        customDialog = new CustomDialog(this);
        customDialog.setOperationListener(this);
        customDialog.setTitle("退出");
        customDialog.setMessage("确定退出该群，并删除本地消息记录?");
        customDialog.setButtonsText("取消", "确定");

        mSetImgDialog = new CustomDialog(this);
        mSetImgDialog.setTitle("群徽修改");
        mSetImgDialog.setMessage("从图库获取或群成员合成");
        mSetImgDialog.setButtonsText("从图库获取", "群成员合成");
        // The left button opens the gallery and the right one composes the head from member icons,
        // both handled in dialogCallback.
        mSetImgDialog.setOperationListener(new dialogCallback());

        mClearDialog = new CustomDialog(this);
        mClearDialog.setTitle("提示");
        mClearDialog.setMessage("是否清空聊天记录？");
        mClearDialog.setButtonsText("否", "是");
        mClearDialog.setOperationListener(new ClearBack());

        mComplaintsDialog = new CustomEditDialog_New(this);
        mComplaintsDialog.setButtonsText("取消", "投诉");
        mComplaintsDialog.setOperationListener(new ComplaintsDiaCallback());
        mComplaintsDialog.setEditHint("投诉原因");
        mComplaintsDialog.setTitle("投诉");

        // The map is cleared so that getRequestParams supplies only groupId for this call. The
        // TypeReference asks the requester to parse the response list as ArrayList<Friend>, which
        // onSuccess then reads under GROUPMEMBER_LIST_URL.
        apiParams.clear();
        requester = new HttpAPIRequester(this);
        requester.execute(null,
                new TypeReference<ArrayList<Friend>>() {
                }.getType(),
                URLConstant.GROUPMEMBER_LIST_URL);

        mGridView = (GridView) findViewById(R.id.gridview_group);

        
        mAdp = new GridAdp(members);
        mGridView.setAdapter(mAdp);
        // initViews runs again from onResume, so both lists are cleared to keep the old icon keys
        // and bitmaps from piling up.
        mIcons.clear();
        mMemberBitmaps.clear();
        // group.icon is read as comma-separated icon keys, and at most five are drawn. For
        // example, "a,b" gives two bitmaps, and a null icon gives the single default group head.
        // The icons are fetched off the UI thread, and the head is set back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> bitmaps = getMemberBitmaps(getIconstrFromIcon(group.icon));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMemberBitmaps.addAll(bitmaps);
                        if (mMemberBitmaps != null && !mMemberBitmaps.isEmpty()) {
                            mGroupImg.setImageBitmaps(mMemberBitmaps);
                        }
                    }
                });
            }
        }).start();

        findViewById(R.id.tv_cleardata).setOnClickListener(this);
        findViewById(R.id.tv_complaints_group).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_group_img:
                // The current user is taken from UserDBManager here, not from GaldezaApplication
                // as in initViews, so only the founder opens the image dialog and others get a
                // toast.
                if (UserDBManager.getManager().getCurrentUser().getId().equals(group.founderId))
                    mSetImgDialog.show();
                else
                    showToask("群成员无权修改群信息");
                break;
            case R.id.tv_group_name:
                if (UserDBManager.getManager().getCurrentUser().getId().equals(group.founderId)) {
                    // A fresh dialog is built on each click, so its hint shows the current
                    // group.name, and EditDiaCallback reads this editDialog field.
                    editDialog = new CustomEditDialog_New(this);
                    editDialog.setButtonsText("取消", "修改");
                    editDialog.setOperationListener(new EditDiaCallback());
                    editDialog.setEditHint(group.name);
                    editDialog.setTitle("修改群名称");
                    editDialog.showclose();
                    editDialog.show();
                }
                else
                    showToask("群成员无权修改群信息");
                break;
            case R.id.tv_cleardata:
                mClearDialog.show();
                break;
            case R.id.tv_complaints_group:
                mComplaintsDialog.show();
                break;
            case R.id.btn_exit_group:
                customDialog.show();
                break;
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 退出群
     */
    public void exitGroup() {
        apiParams.put("userId", self.keyId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // containsKey is checked before get because get on a missing key returns null, and
        // unboxing that to boolean would throw. Removing the key after initViews makes the refresh
        // happen only once per flag.
        if (GaldezaApplication.cacheBooleanMap.containsKey(GaldezaApplication.CacheMapKeys.ISADDGROUPMEMBER)) {
            if (GaldezaApplication.cacheBooleanMap.get(GaldezaApplication.CacheMapKeys.ISADDGROUPMEMBER)) {
                initViews();

                GaldezaApplication.cacheBooleanMap.remove(GaldezaApplication.CacheMapKeys.ISADDGROUPMEMBER);
            }
        }
    }

    @Override
    public void onSuccess(Object data, List datalist, Page page, String resultCode, String url) {
        hideProgressDialog();
        // Every response comes through this method, and the URL picks the branch: member list,
        // disband, member removal, rename or complaint.
        if (URLConstant.GROUPMEMBER_LIST_URL.equals(url)) {
            if ("200".equals(resultCode)) {
                members.clear();
                List<Friend> list = datalist;
                for (int i = 0; i < list.size(); i++) {
                    // A locally stored friend record with the same keyId is shown in place of the
                    // server copy. For example, for server members A and B where only A is a saved
                    // friend, members holds the local A and the server B.
                    Friend tmp = FriendDBManager.getManager().queryFriendByUserId(list.get(i).keyId);
                    if (tmp != null)
                        members.add(tmp);
                    else
                        members.add(list.get(i));
                }

                adapter.notifyDataSetChanged();
                mAdp.notifyDataSetChanged();
            } else {
                showToask("获取群成员失败");
            }
        } else if (URLConstant.GROUP_DISBAND_URL.equals(url)) {
            if ("200".equals(resultCode)) {
            } else {
            }
        } else if (URLConstant.GROUPMEMBER_REMOVE_URL.equals(url)) {
            if ("200".equals(resultCode)) {
                showToask("退群成功");
                // After leaving, the group chat screen kept in cacheMap is closed, a change
                // broadcast is sent, local messages and the group row keyed by group.keyId are
                // deleted, and the ISADDGROUP flag is set.
                if (GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.GROUPCHAT)) {
                    Activity activity = (Activity) GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.GROUPCHAT);
                    activity.finish();
                }
                BroadcastReceiverUtils.sendBroadcastReceiver(GroupDetailActivity1.this, "com.galdeza.ichat.change");
                MessageDBManager.getManager().deleteBySenderId(group.keyId);
                GroupDBManager.getManager().deleteGroup(group.keyId);

                finish();
                GaldezaApplication.getInstance().cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISADDGROUP, true);
            } else {
                showToask("退群失败");
            }
        } else if (url.equals(URLConstant.GROUP_NAMEUPDATE)) {
            if ("200".equals(resultCode)) {
                showToask("修改成功");
                // group.name already holds the new name, set by EditDiaCallback before it sent the
                // request, so this shows it and updateGroup stores it locally.
                tvGroupName.setText(group.name);
                GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISADDGROUP, true);
                GroupDBManager.getManager().updateGroup(group);
            }
        } else if (url.equals(URLConstant.GROUP_COMPLAIN)) {
            if ("200".equals(resultCode)) {
                showToask("投诉成功");
            } else {
                showToask("投诉失败");
            }
        }
    }

    @Override
    public void onFailed(Exception e, String url) {
        // One generic toast covers a failure of any request, whatever its URL.
        hideProgressDialog();
        showToask("操作失败，请重试");
    }

    @Override
    public Map<String, Object> getRequestParams() {
        // groupId is added to whatever apiParams already holds, so the key stays in the map for
        // later requests unless they clear it.
        apiParams.put("groupId", group.keyId);
        return apiParams;
    }

    @Override
    public void onRequest(String url) {
        showProgressDialog("正在加载,请稍后......");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onLeftClick() {
        customDialog.dismiss();
    }

    /**
     * Confirming the exit dialog sends GROUPMEMBER_REMOVE_URL with groupId and the current user
     * id, and the outcome is handled in onSuccess.
     */
    @Override
    public void onRightClick() {
        customDialog.dismiss();
        apiParams.clear();
        apiParams.put("groupId", group.keyId);
        apiParams.put("userId", GaldezaApplication.getInstance()
                .getCurrentUser().getId());
        requester.execute(apiParams, URLConstant.GROUPMEMBER_REMOVE_URL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9 is the gallery pick started by dialogCallback, and its image uri is
        // passed to AppTools.startPhotoZoom. Request code 11 expects the resulting bitmap in the
        // "data" extra.
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case 9:
                    uri = data.getData();
                    AppTools.startPhotoZoom(this, uri);
                    break;
                case 11:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            // The picked bitmap is saved to a uniquely named cache file, decoded
                            // back and shown as the only bitmap in mGroupImg.
                            File file = FileUtil.saveFile(new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID()), photo);
                            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                            mMemberBitmaps.clear();
                            mMemberBitmaps.add(bm);
                            if (mMemberBitmaps != null && !mMemberBitmaps.isEmpty()) {
                                mGroupImg.setImageBitmaps(mMemberBitmaps);
                            }

                            // The view is rendered at its current size into an ARGB_8888 bitmap,
                            // so the uploaded file matches what mGroupImg draws. createBitmap
                            // throws if the view has zero width or height, so it must already be
                            // laid out.
                            Bitmap bitmap = Bitmap.createBitmap(mGroupImg.getWidth(), mGroupImg.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            mGroupImg.draw(canvas);
                            if (bitmap != null) {
                                file = FileUtil.saveFile(new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID()), bitmap);
                                if (file != null) {//上传群头像
                                    // The upload uses group.icon as its key, so the new image is
                                    // stored under the group's existing icon key.
                                    FileUploader.asyncUpload(group.icon, file, new UploadBack());
                                }
                            }
                        }
                    }
                    break;
            }

        }
        // super runs for every result, including cancelled ones and request codes not handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the bitmaps for the group image. A null or empty list gives one default bitmap, one
     * to four icons give one bitmap each, and five or more give only the first five. For example,
     * seven icons give five bitmaps. Images are loaded synchronously on the calling thread, so
     * initViews calls it off the UI thread.
     */
    public ArrayList<Bitmap> getMemberBitmaps(ArrayList<String> icons) {
        ArrayList<Bitmap> memberBitmaps = new ArrayList<>();
        if (icons == null || icons.isEmpty()) {
            Bitmap avatar1 = BitmapFactory.decodeResource(getResources(), R.drawable.grouphead_normal);
            memberBitmaps.add(avatar1);
        } else {
            if (icons.size() < 5) {
                for (int i = 0; i < icons.size(); i++) {
                    Bitmap avatar = ImageLoader.getInstance().loadImageSync(Constant.BuildIconUrl.getIconUrl(icons.get(i)));
                    memberBitmaps.add(avatar);
                }

            } else {
                for (int i = 0; i < 5; i++) {
                    Bitmap avatar = ImageLoader.getInstance().loadImageSync(Constant.BuildIconUrl.getIconUrl(icons.get(i)));
                    memberBitmaps.add(avatar);
                }
            }
            return memberBitmaps;
        }
        return memberBitmaps;
    }

    /**
     * Splits the icon string on commas, and a null icon gives an empty list. For example, "a,b"
     * gives [a, b], "a,b," also gives two entries because split drops trailing empty strings, and
     * "a,,b" keeps an empty middle entry.
     */
    public ArrayList<String> getIconstrFromIcon(String icon) {
        ArrayList<String> icons = new ArrayList<>();
        if (icon != null) {
            if (icon.contains(",")) {
                String[] ics = icon.split(",");
                for (int i = 0; i < ics.length; i++)
                    icons.add(ics[i]);
            } else
                icons.add(icon);
        }
        return icons;
    }

    /**
     * Gives one entry per member in list order, null icons included, and a null list gives an
     * empty list.
     */
    public ArrayList<String> getIconstrFromMembers(ArrayList<Friend> members) {
        ArrayList<String> icons = new ArrayList<>();
        if (members != null) {
            for (int i = 0; i < members.size(); i++)
                icons.add(members.get(i).icon);
        } else
            return icons;
        return icons;
    }

    /**
     * Shows the first members of the shared list in mGridView, each cell loading that member's
     * head picture.
     */
    class GridAdp extends BaseAdapter {

        public GridAdp(ArrayList<Friend> selectedFriends) {
            mSelectedFriends = selectedFriends;
        }

        ArrayList<Friend> mSelectedFriends;

        @Override
        public int getCount() {
            if (mSelectedFriends != null) {
                if (mSelectedFriends.size() < 9) {
                    return mSelectedFriends.size();
                } else {
                    return 9;
                }
            }
            return 1;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell positions map directly to indices in mSelectedFriends, so getCount must never
            // exceed the list size.
            View v = getLayoutInflater().inflate(R.layout.rel_img_item, null);
            HeadPictureView mHeadImg = (HeadPictureView) v.findViewById(R.id.imageView1);
            if (mSelectedFriends != null) {
                // Loads the member's web icon URL, with the member's default icon resource as the
                // fallback.
                mHeadImg.load(Constant.BuildIconUrl.getIconUrl(mSelectedFriends.get(position).getWebIcon()), mSelectedFriends.get(position).getDefaultIconRID());
            } else {
                mHeadImg.load(UserDBManager.getManager().getCurrentUser().icon, UserDBManager.getManager().getCurrentUser().getDefaultIconRID());
            }

            return v;
        }

    }


    CustomEditDialog_New editDialog;

    class EditDiaCallback implements CustomDialog.OnOperationListener {

        @Override
        public void onLeftClick() {
            editDialog.dismiss();
        }

        @Override
        public void onRightClick() {
            // Empty input does nothing and leaves the dialog open. Otherwise group.name is changed
            // before the server answers, and the request carries groupId, userId and the new name.
            String str = editDialog.getEditText();

            if (str.length() > 0) {
                group.name = str;
                editDialog.dismiss();
                showProgressDialog("数据提交中,请稍等...");

                apiParams.clear();
                apiParams.put("groupId", group.getId());
                apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
                apiParams.put("name", str);
                requester.execute(apiParams, URLConstant.GROUP_NAMEUPDATE);
                // The flag is set as soon as the request is sent, and onSuccess sets it again on a
                // success response.
                GaldezaApplication.getInstance().cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISADDGROUP, true);

            }
        }

    }

    class UploadBack implements FileUploader.OnUploadCallBack {

        @Override
        public void complete(String key, File file) {
            try {
                // The cache name is the MD5 of the group's icon URL, so an older file there is
                // deleted first and the uploaded file is moved into its place. An IOException is
                // only printed.
                File f = new File(Constant.CACHE_DIR + "/" + MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(group.icon)));
                if (f.exists()) {
                    f.delete();
                }
                FileUtils.moveFile(file, new File(Constant.CACHE_DIR + "/" + MD5Util.getMD5(Constant.BuildIconUrl.getIconUrl(group.icon))));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void failed(Exception e, String key) {
        }
    }

    class ClearBack implements CustomDialog.OnOperationListener {

        @Override
        public void onLeftClick() {
            mClearDialog.dismiss();
        }

        @Override
        public void onRightClick() {
            // Deletes only the local messages keyed by the group's keyId, with no server request,
            // and sets ISCLEARMESSAGEDATA.
            MessageDBManager.getManager().deleteBySenderId(group.keyId);
            GaldezaApplication.cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISCLEARMESSAGEDATA, true);
            mClearDialog.dismiss();
        }

    }

    class ComplaintsDiaCallback implements CustomDialog.OnOperationListener {

        @Override
        public void onLeftClick() {
            mComplaintsDialog.dismiss();
        }

        @Override
        public void onRightClick() {
            // Empty text shows a toast and keeps the dialog open. Otherwise the field is cleared
            // before dismissing, so a reopened dialog starts blank, and the complaint goes out
            // with groupId, userId and content.
            String str = mComplaintsDialog.getEditText();

            if (str.length() > 0) {
                mComplaintsDialog.setEditText("");
                mComplaintsDialog.dismiss();
                showProgressDialog("数据提交中,请稍等...");

                apiParams.clear();
                apiParams.put("groupId", group.getId());
                apiParams.put("userId", UserDBManager.getManager().getCurrentUser().getId());
                apiParams.put("content", str);
                requester.execute(apiParams, URLConstant.GROUP_COMPLAIN);
            } else {
                showToask("请填写投诉原因");
            }
        }

    }

    class dialogCallback implements com.galdeza.ichat.component.CustomDialog.OnOperationListener {

        @Override
        public void onLeftClick() {
            // The gallery pick returns under request code 9 in onActivityResult, which leads to
            // the crop and upload path.
            mSetImgDialog.dismiss();
            Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentFromGallery.setType("image/*"); // 设置文件类型
            startActivityForResult(intentFromGallery, 9);
            GaldezaApplication.getInstance().cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISADDGROUP, true);
        }

        @Override
        public void onRightClick() {
            showToask("从群成员合成");
            mSetImgDialog.dismiss();
            // Builds the head from member icons by calling getMemberBitmaps on the UI thread,
            // which loads each image synchronously, so at most five member images are fetched
            // here.
            if (members != null) {
                mMemberBitmaps.clear();
                mMemberBitmaps.addAll(getMemberBitmaps(getIconstrFromMembers(members)));
                if (mMemberBitmaps != null && !mMemberBitmaps.isEmpty()) {
                    mGroupImg.setImageBitmaps(mMemberBitmaps);
                }
            }
            // Renders and uploads in the same way as request code 11 in onActivityResult, using
            // group.icon as the upload key.
            Bitmap bitmap = Bitmap.createBitmap(mGroupImg.getWidth(), mGroupImg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mGroupImg.draw(canvas);
            if (bitmap != null) {
                File file = FileUtil.saveFile(new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID()), bitmap);
                if (file != null) {
                    FileUploader.asyncUpload(group.icon, file, new UploadBack());
                }
                GaldezaApplication.getInstance().cacheBooleanMap.put(GaldezaApplication.CacheMapKeys.ISADDGROUP, true);
            }
        }

    }

}

/*
 * Builds and publishes a post made of text and images. Picked image paths arrive from the
 * launching intent or from the album screen. fillList and pack downsample them, save them under
 * the cache directory and turn them into SNSImage entries in list, which always ends with a null
 * placeholder. The visibility choice comes back from ChooseVisibleRangeActivity. On publish,
 * getRequestParams fills apiParams and the Article together and ArticlePublishRequester sends the
 * Article; a "200" reply saves it locally and sets the ISARTICLEPUSH cache flag before the screen
 * closes.
 */
package com.galdeza.ichat.ui.trendcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.PhotoGridViewAdapter;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Article;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.SNSImage;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomGridView;
import com.galdeza.ichat.db.ArticleDBManager;
import com.galdeza.ichat.db.UserDBManager;
import com.galdeza.ichat.network.ArticlePublishRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 动态发布Activity */
public class ArticlePublishActivity extends CommonBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpAPIResponser, AdapterView.OnItemLongClickListener,
        CustomDialog.OnOperationListener {

    private Button topBackBtn;
    private Button publishBtn;

    private TextView titleTxt;
    private com.galdeza.ichat.component.CustomGridView imageGridView;

    protected PhotoGridViewAdapter adapter;
    private ArticlePublishRequester requester;

    private User self;

    private CustomDialog customDialog;
    private File photoFile;
    private EditText content;
    // 已经选择的图片列表
    private ArrayList<SNSImage> list = new ArrayList<SNSImage>();
    // 动态内容
    private Article article = new Article();

    /**
     * Position recorded by onItemLongClick for the context-menu delete; the last position, the
     * placeholder, is never recorded.
     */
    private int removeIndex;

    // 图片实际宽和高
    private int ow;
    private int oh;

    private GridImageAdapter gridImageAdapter;
    /**
     * File paths shown by GridImageAdapter, plus a trailing "camera_default" entry that stands for
     * the add button; getIntentArrayList strips it before the list goes to the album screen.
     */
    private ArrayList<String> selectedDataList = new ArrayList<String>();

    /**
     * Either "1" for public, "2" for private, or a bracketed id list such as "[12, 34]" from
     * ChooseVisibleRangeActivity; getRequestParams branches on these three forms.
     */
    private String mVisibleRange = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_publish);
        Intent intent = getIntent();
        // The album screen may pass paths that are already selected; when the extra is absent, the
        // empty field list is kept.
        ArrayList<String> passedDataList = (ArrayList<String>) intent
                .getSerializableExtra("dataList");
        if (passedDataList != null) {
            selectedDataList = passedDataList;
        }

        if (selectedDataList != null) {
            // fillList runs before initViews, so the decoded images come before the null
            // placeholder that initViews appends.
            list.clear();
            fillList(selectedDataList);
            // The marker is added after fillList, so it is never decoded as an image path.
            selectedDataList.add("camera_default");
        }
        // 默认公开
        mVisibleRange = "1";
        initViews();
    }

    public void initViews() {
        findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
        topBackBtn = (Button) findViewById(R.id.TOP_BACK_BUTTON);
        topBackBtn.setVisibility(View.VISIBLE);
        topBackBtn.setOnClickListener(this);
        publishBtn = (Button) findViewById(R.id.TOP_RIGHT_BUTTON);
        publishBtn.setText("发布");
        publishBtn.setVisibility(View.VISIBLE);
        publishBtn
                .setBackgroundResource(R.drawable.top_button_right_highlight_selector);
        publishBtn.setOnClickListener(this);
        imageGridView = (CustomGridView) findViewById(R.id.imageGridView);
        titleTxt = (TextView) findViewById(R.id.TITLE_TEXT);
        titleTxt.setText("发表");
        content = (EditText) findViewById(R.id.content);
        // Keeps list one entry longer than the real images; the empty-post check and
        // getRequestParams both count on this trailing null.
        list.add(null);
        gridImageAdapter = new GridImageAdapter(this, selectedDataList);
        imageGridView.setAdapter(gridImageAdapter);
        imageGridView.setOnItemClickListener(this);
        self = UserDBManager.getManager().getCurrentUser();
        customDialog = new CustomDialog(this);
        customDialog.setOperationListener(this);
        customDialog.setTitle("选择");
        customDialog.setMessage("选择图片方式");
        customDialog.setButtonsText("拍照", "相册");

        findViewById(R.id.rel_range_visiable).setOnClickListener(this);
        mTvVisiable = (TextView) findViewById(R.id.tv_range_visiable);
        mTvVisiable.setText("公开");
    }

    /** 点击事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_range_visiable:// 修改可见范围
                Intent intent = new Intent(ArticlePublishActivity.this,
                        ChooseVisibleRangeActivity.class);
                // 888 is also the result code ChooseVisibleRangeActivity sets, and
                // onActivityResult routes on that result code.
                startActivityForResult(intent, 888);
                break;
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.TOP_RIGHT_BUTTON:
                // A size of 1 means only the placeholder is present, so a post needs at least one
                // image or some text.
                if (list.size() == 1 && StringUtils.isEmpty(content.getText().toString())) {
                    showToask("不能发表空内容哟!");
                    return;
                }
                requester = new ArticlePublishRequester(this);
                // Called for its side effect: it fills apiParams and the Article fields that
                // publish sends.
                getRequestParams();
                requester.publish(article);
                break;
        }
    }

    /** 点击事件 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        Intent intent = new Intent(this, AlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("dataList",
                getIntentArrayList(selectedDataList));
        bundle.putString("from", "ArticlePublishActivity");
        intent.putExtras(bundle);
        // onActivityResult reads the album's answer as RESULT_OK with a "dataList" extra.
        startActivityForResult(intent, 999);
    }

    private TextView mTvVisiable;

    /** 网络请求成功 */
    @Override
    public void onSuccess(Object data, List<?> datalist, Page page, String code,
                          String url) {
        hideProgressDialog();
        // Only a "200" code counts as success; any other code closes the progress dialog and
        // leaves the screen open.
        if ("200".equals(code)) {
            // The local copy gets its key and timestamp from the current time in milliseconds.
            article.keyId = String.valueOf(System.currentTimeMillis());
            article.timestamp = String.valueOf(System.currentTimeMillis());
            ArticleDBManager.getManager().save(article);
            showToask("发表成功!");
            // Sets a flag in the shared cache map for other screens to find; it is set before
            // finish.
            GaldezaApplication.cacheBooleanMap.put(
                    GaldezaApplication.CacheMapKeys.ISARTICLEPUSH, true);
            finish();
            list.clear();
        }
    }

    /** 网络请求失败 */
    @Override
    public void onFailed(Exception e, String url) {
        hideProgressDialog();
        showToask("请求失败，请重试");
    }

    /** 网络请求的参数 */
    @Override
    public Map<String, Object> getRequestParams() {
        // 将图片转为字符串
        if (list.size() > 1) {
            ArrayList<SNSImage> temp = new ArrayList<SNSImage>();
            temp.addAll(list);
            // Drops the trailing null placeholder so only real images are serialized; thumbnail
            // and image carry the same JSON array of SNSImage entries.
            temp.remove(temp.size() - 1);
            apiParams.put("thumbnail", JSON.toJSONString(temp));
            apiParams.put("image", JSON.toJSONString(temp));
            article.thumbnail = String.valueOf(apiParams.get("thumbnail"));
            article.image = String.valueOf(apiParams.get("image"));
            temp.clear();

        }

        // The post text, author name, icon and device model are sent together as one JSON string
        // under "content".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("content", content.getText().toString().trim());
        map.put("name", self.name);
        map.put("icon", self.getWebIcon());
        map.put("device", Build.MODEL);
        apiParams.put("content", JSON.toJSONString(map));
        apiParams.put("account", self.account);
        apiParams.put("type", 0);
        apiParams.put("userId", self.keyId);

        // Any value other than "1" or "2" is a group list. For example, "[12, 34]" becomes
        // visibleRange "3" with articleGroupId "12, 34" once the brackets are cut off.
        if (!mVisibleRange.equals("1") && !mVisibleRange.equals("2")) {
            apiParams.put("visibleRange", "3");
            String ids = mVisibleRange.substring(1,
                    mVisibleRange.length() - 1);
            apiParams.put("articleGroupId", ids);
        } else {
            apiParams.put("visibleRange", mVisibleRange);
        }
        article.userId = self.keyId;
        // The Article fields are copied from apiParams so the stored copy matches what was sent;
        // type becomes "0".
        article.content = String.valueOf(apiParams.get("content"));
        article.account = String.valueOf(apiParams.get("account"));
        article.type = String.valueOf(apiParams.get("type"));
        return apiParams;
    }

    /** 请求开始 */
    @Override
    public void onRequest(String url) {
        showProgressDialog("正在发布，请稍后......");
    }

    /** 创建上下文菜单 */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Integer.MAX_VALUE is the item id that onContextItemSelected checks for.
        menu.add(1, Integer.MAX_VALUE, 1, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /** 上下文菜单点击事件 */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == Integer.MAX_VALUE) {
            list.remove(removeIndex);
            adapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * @param data
     *            从相册或可见范围界面返回的intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by resultCode alone: RESULT_OK carries album paths, and 888 carries
        // the visibility choice.
        if (resultCode == RESULT_OK) {
            ArrayList<String> tDataList = (ArrayList<String>) data.getExtras()
                    .getSerializable("dataList");

            if (tDataList != null) {
                selectedDataList.clear();
                selectedDataList.addAll(tDataList);
                // list is rebuilt from the whole new selection, so every path is decoded and
                // packed again into new cache files.
                list.clear();
                fillList(selectedDataList);
                // 末尾占位项，与初始化时一致
                list.add(null);
                // With 8 or more paths the add marker is left out, so the grid shows no add
                // button.
                if (tDataList.size() < 8) {

                    selectedDataList.add("camera_default");
                }

                gridImageAdapter.notifyDataSetChanged();

            }
        } else if (resultCode == 888) {

            Bundle bundle = data.getExtras();
            String choose = bundle.getString("choose");// choose
            mVisibleRange = choose;
            String chooseName = bundle.getString("chooseName");// chooseName
            mTvVisiable.setText(chooseName);


        }
    }

    private void fillList(ArrayList<String> selectedDataList) {

        for (int i = 0; i < selectedDataList.size(); i++) {

            // Two-pass decode: the first pass reads only the bounds, and the second decodes with a
            // sample size derived from them.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            opt.inJustDecodeBounds = true;
            // 此时返回bm为空
            BitmapFactory.decodeFile(selectedDataList.get(i), opt);
            // The sample size grows with pixel count. A 4000 by 3000 image gives 48,000,000 /
            // 2,000,000 = 24, while anything under 500,000 pixels gives 0, which the decoder
            // treats as no downsampling.
            opt.inSampleSize = opt.outHeight * opt.outWidth * 4 / 2000000 + 0;
            opt.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(selectedDataList.get(i),
                    opt);
            // Each image first gets a fresh cache file name; pack renames that file again
            // afterwards.
            photoFile = new File(Constant.CACHE_DIR + "/"
                    + StringUtils.getUUID());
            pack(bitmap, photoFile);

        }

    }

    public void pack(Bitmap bitmap, File file) {
        SNSImage image = new SNSImage();

        // The compressed bitmap supplies the stored width and height; the file written here is
        // renamed to a new UUID, which becomes image.image.
        Bitmap compressed = BitmapUtil.compressionAndSavePhoto(bitmap, file);
        String orgImage = StringUtils.getUUID();
        file.renameTo(new File(Constant.CACHE_DIR + "/" + orgImage));
        image.image = orgImage;
        image.oh = compressed.getHeight();
        image.ow = compressed.getWidth();

        Bitmap thumbnail = null;
        String thumbnailFile = StringUtils.getUUID();
        thumbnail = BitmapUtil.getThumbnail(compressed, thumbnailFile);
        // The thumbnail size is read before any recycle happens.
        image.th = thumbnail.getHeight();
        image.tw = thumbnail.getWidth();
        // getThumbnail may hand back the compressed bitmap itself. In that case the thumbnail name
        // reuses the image name, and the bitmap is recycled only once, below.
        if (thumbnail == compressed) {
            image.thumbnail = image.image;
        } else {
            image.thumbnail = thumbnailFile;
            thumbnail.recycle();
        }

        compressed.recycle();
        list.add(image);
    }

    /** 长按事件 */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index,
                                   long id) {
        // The last position is the add placeholder; returning true consumes the long press there,
        // so the placeholder cannot be removed.
        if (list.size() - 1 == index) {
            return true;
        }
        removeIndex = index;

        // Returning false lets the long press carry on, so a context menu, if one is registered,
        // can delete the entry at removeIndex.
        return false;
    }

    /** 从相机中拍拍照上传 */
    @Override
    public void onLeftClick() {
        customDialog.dismiss();
        // The camera writes the photo straight to this cache file through EXTRA_OUTPUT.
        photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra("orientation", 0);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intentCamera, 1);
    }

    /** 从相册中选取照片上传 */
    @Override
    public void onRightClick() {
        customDialog.dismiss();
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intentFromGallery.setType("image/*");
        startActivityForResult(intentFromGallery, 2);
    }

    /**
     * Copies only the entries that do not contain "default", so the album screen never sees the
     * "camera_default" marker.
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
        ArrayList<String> tDataList = new ArrayList<String>();
        for (String s : dataList) {
            if (!s.contains("default")) {
                tDataList.add(s);
            }
        }
        return tDataList;
    }

}

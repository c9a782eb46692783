/*
 * Shows the current user's photos in a grid loaded from the local image database, and lets the
 * user add a photo with the camera or the gallery and delete one with a long-press. A new photo's
 * path goes into the shared cacheMap and the crop screen is opened. The cropped path comes back
 * under IMGTEMP_PATH_2, and uploadImage saves and uploads the files. complete counts the finished
 * uploads and then sends the add request. onSuccess writes the server reply to the database and
 * initData rebuilds the grid. The grid list, apiParams, newPhoto and the two upload counters are
 * shared by all these callbacks.
 */
package com.galdeza.ichat.ui.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.bean.User;
import com.galdeza.ichat.bean.UserImage;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.db.UserImageDBManager;
import com.galdeza.ichat.network.FileUploader;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.TailoringActivity;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.ui.contact.adapter.UserPhotoAdapter;
import com.galdeza.ichat.ui.trendcenter.ImagePagerActivity;
import com.galdeza.ichat.util.BitmapUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click handler, HTTP responder and upload callback, so every network and UI
 * result is routed back through this one instance.
 */
public class UserPhotoActivity extends CommonBaseActivity implements View.OnClickListener, HttpAPIResponser,
    AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener, FileUploader.OnUploadCallBack {
  /**
   * Request code for the crop screen; startPhotoZoom sends it and onActivityResult matches it.
   */
  public static final int PHOTORESOULT = 1000;

  /**
   * Backing list for the grid adapter: stored photos, plus the addPhoto tile appended last when
   * there is room.
   */
  private ArrayList<UserImage> data = new ArrayList<UserImage>();
  /**
   * Read once when the activity is built; its keyId is sent as userId in every request.
   */
  private User self = GaldezaApplication.getInstance().getCurrentUser();
  private GridView gvPhoto;
  private UserPhotoAdapter adapter;
  private HttpAPIRequester requester;
  /**
   * Reused across uploads and reset each time, so it always describes the latest upload that
   * complete reports.
   */
  private UserImage newPhoto;
  private CustomDialog deleteDialog;
  /**
   * Number of files the current photo needs: one without a thumbnail, two with one.
   * uploadFileCountTmp counts the files already finished.
   */
  private int uploadFileCount = 0;
  private int uploadFileCountTmp = 0;
  private Button btnRight;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_photo);
    initViews();
  }

  public void initViews() {
    requester = new HttpAPIRequester(this);
    // Starts with no pending source path in the shared cache.
    GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH,null);
    findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
    findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
    findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
    ((TextView) findViewById(R.id.TITLE_TEXT)).setText(getString(R.string.user_photo));

    findViewById(R.id.LAYOUT_TOP_RIGHT).setVisibility(View.VISIBLE);
    btnRight =(Button) findViewById(R.id.TOP_RIGHT_BUTTON);
    btnRight.setVisibility(View.VISIBLE);
    btnRight.setText("相册");
    btnRight.setOnClickListener(this);

    gvPhoto = (GridView) findViewById(R.id.gv_photo);
    adapter = new UserPhotoAdapter(this, data);
    gvPhoto.setAdapter(adapter);
    // The requester reads these params back through getRequestParams.
    apiParams.put("userId", self.getKeyId());
    gvPhoto.setOnItemClickListener(this);
    gvPhoto.setOnItemLongClickListener(this);
    // The "-99" keyId marks the add tile; the click and long-click handlers test for it instead of
    // checking position.
    addPhoto.setKeyId("-99");
    initData();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.TOP_BACK_BUTTON:
        finish();
        break;
      case R.id.TOP_RIGHT_BUTTON:
        //从相册中获取照片
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentFromGallery.setType("image/*"); // 设置文件类型
        // Request code 9 leads to the gallery branch of onActivityResult.
        startActivityForResult(intentFromGallery, 9);
        break;
    }
  }

  private static final String IMAGE_FILE_LOCATION = Constant.CACHE_DIR +"/temp.jpg";// 用来存储照相的照片
  private File tmpFile;

  /**
   * Runs only when external storage is mounted. The temp file is created once and reused, and the
   * camera writes the full image into it because of EXTRA_OUTPUT. The image is then handled in
   * branch 2.
   */
  private void takePhoto() {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      if (tmpFile == null) {
        tmpFile = new File(IMAGE_FILE_LOCATION);
        if (!tmpFile.exists()) {
          try {
            tmpFile.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
      startActivityForResult(intent, 2);
    } else {
      showToask("请先插入内存卡！");
    }
  }

  private UserImage addPhoto = new UserImage();

  /**
   * Rebuilds the grid from the database. The cap is eight: with 7 stored photos the add tile is
   * appended, giving 8 tiles and a visible gallery button. With 8 photos there is no add tile and
   * the button is hidden.
   */
  private void initData() {
    data.clear();
    data.addAll(UserImageDBManager.getManager().queryList());
    gvPhoto.setVisibility(View.VISIBLE);
    if (data.size() < 8) {
      data.add(addPhoto);
      btnRight.setVisibility(View.VISIBLE);
    } else {
      btnRight.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onSuccess(Object result, List page1, Page page, String error, String responseUrl) {
    hideProgressDialog();
    if (URLConstant.USER_IMAGE_QUERY.equals(responseUrl) && "200".equals(error)) {
      UserImageDBManager.getManager().save(page1);
      initData();
    }
    if (URLConstant.USER_IMAGE_ADD.equals(responseUrl) && "200".equals(error)) {
      showToask("上传成功");
      this.setResult(RESULT_OK);
      UserImageDBManager.getManager().save((UserImage) result);
      initData();
    }
    if (URLConstant.USER_IMAGE_DELETE.equals(responseUrl) && "200".equals(error)) {
      showToask("删除成功");
      // The dialog tag still holds the keyId chosen in the long-press, so the local row removed
      // matches the one deleted on the server.
      UserImageDBManager.getManager().delete((String) deleteDialog.getTag());
      initData();
      this.setResult(RESULT_OK);
    }
  }

  @Override
  public void onFailed(Exception e, String responseUrl) {
    hideProgressDialog();
    if (URLConstant.USER_IMAGE_ADD.equals(responseUrl)) {
      showToask("上传失败");
    } else if (URLConstant.USER_IMAGE_DELETE.equals(responseUrl)) {
      showToask("删除失败");
    }
  }

  @Override
  public Map<String, Object> getRequestParams() {
    return apiParams;
  }

  @Override
  public void onRequest(String requstUrl) {
  }

  /**
   * The full image is saved at quality 80 under a UUID name in CACHE_DIR, and the thumbnail under
   * a second UUID. Both bitmaps are recycled here, so the caller must not use its bitmap
   * afterwards.
   */
  private void uploadImage(Bitmap bitmap) throws IOException {
    if (newPhoto == null) {
      newPhoto = new UserImage();
      newPhoto.setUserId(self.getKeyId());
    } else {
      newPhoto.reset();
    }
    // The current time in milliseconds serves as a local keyId for the new record.
    newPhoto.setKeyId(String.valueOf(System.currentTimeMillis()));
    newPhoto.setIcon(StringUtils.getUUID());
    File sourceFile = new File(Constant.CACHE_DIR + "/" + newPhoto.getIcon());
    sourceFile.createNewFile();
    BitmapUtil.saveBitmap(bitmap, sourceFile, 80);
    newPhoto.setThumbIcon(StringUtils.getUUID());
    Bitmap bitmap1 = BitmapUtil.getThumbnail(bitmap, newPhoto.getThumbIcon());
    if (bitmap1 != null) {
      bitmap1.recycle();
    }
    bitmap.recycle();
    showProgressDialog("正在上传照片，请稍候");
    // The counter is reset before the asynchronous uploads begin, so complete sees a fresh count.
    uploadFileCountTmp = 0;
    // With no thumbnail, the thumbnail name reuses the full image name and only one file is
    // uploaded.
    if (bitmap1 == null) {
      newPhoto.setThumbIcon(newPhoto.getIcon());
      uploadFileCount = 1;
      FileUploader.asyncUpload(newPhoto.getIcon(), sourceFile, this);
    } else {
      uploadFileCount = 2;
      FileUploader.asyncUpload(newPhoto.getIcon(), sourceFile, this);
      FileUploader.asyncUpload(newPhoto.getThumbIcon(), new File(Constant.CACHE_DIR + "/" + newPhoto.getThumbIcon()), this);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Tapping the add tile opens the camera. The add tile is always last, so dropping one slot
    // drops only that tile: 3 photos plus the tile gives size 4 and 3 URLs.
    if (!data.get(position).getKeyId().equals("-99")) {
      String[] urls ;
      if(data.contains(addPhoto)){
        urls = new String[data.size()-1];
      }else{
        urls = new String[data.size()];
      }
      for (int i = 0; i < urls.length; i++) {
        urls[i] = data.get(i).getIcon();
      }
      imageBrower(position, urls);
    } else {
      takePhoto();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Returning false for the add tile leaves the long-press unhandled; a real photo opens the
    // delete dialog.
    if (data.get(position).getKeyId().equals("-99")) {
      return false;
    } else {
      showDeleteDialog(data.get(position).getKeyId());
      return true;
    }
  }

  /**
   * The Intent parameter hides the list field named data inside this method. Only RESULT_OK is
   * handled.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      // Branch 1 resizes the picked image and uploads it directly, without cropping.
      if (requestCode == 1) {
        try {
          Bitmap bitmap = BitmapUtil.getResizedBitmap(null, null, this, data.getData());
          uploadImage(bitmap);
        } catch (Exception e) {
          e.printStackTrace();
          this.showToask(e.getLocalizedMessage());
        }
      } else if (requestCode == 2) {
        // The camera wrote to the fixed temp file, so that path is handed to the crop screen.
        String tmp = IMAGE_FILE_LOCATION;
        GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH,tmp);
        this.startPhotoZoom();
      }else if (requestCode == 9) {
        //获取照片路径
        Uri uri = data.getData();
        // The gallery gives back a content URI, which is turned into a file path before cropping.
        String tmp = StringUtils.getPath(uri, this);
        GaldezaApplication.cacheMap.put(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH,tmp);
        this.startPhotoZoom();
      } else if (requestCode == PHOTORESOULT) {
        if (data != null) {
          // A null or empty cropped path does nothing. The key is removed only after uploadImage
          // returns, so a failed upload leaves it in the cache.
          if(GaldezaApplication.cacheMap.containsKey(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2)){
            String filePath = (String) GaldezaApplication.cacheMap.get(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2);
            if(filePath!=null&&!filePath.equals("")){
              try {
                Bitmap bitmap = BitmapUtil.getBitmapFronPath(this, filePath);
                uploadImage(bitmap);
                GaldezaApplication.cacheMap.remove(GaldezaApplication.CacheMapKeys.IMGTEMP_PATH_2);
              } catch (IOException e) {
                e.printStackTrace();
                showToask("上传失败！");
              }
            }
          }
        }
      } else if (requestCode == 11) {
        try {
          // Branch 11 takes a bitmap from the "data" extra.
          Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
          uploadImage(bitmap);
        } catch (IOException e) {
          showToask("上传失败！");
        }
      }
    }
    // The superclass is called after this class's own handling, for every result code.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Each finished file upload lands here. The add request is sent only once all files of this
   * photo are done: one when there is no thumbnail, two otherwise. The counter is reset first so
   * the next photo starts from zero. Uploads complete on their own threads, hence synchronized.
   */
  @Override
  public synchronized void complete(String url, File cacheName) {
    uploadFileCountTmp++;
    if (uploadFileCountTmp == uploadFileCount) {
      uploadFileCountTmp=0;
      // deletePhoto clears apiParams, so userId is put back here together with both file names.
      apiParams.put("userId", self.getKeyId());
      apiParams.put("icon", newPhoto.getIcon());
      apiParams.put("thumbIcon", newPhoto.getThumbIcon());
      requester.execute(new TypeReference<UserImage>() {
      }.getType(), null, URLConstant.USER_IMAGE_ADD);
    }
  }

  @Override
  public void failed(Exception ex, String cacheName) {
    this.hideProgressDialog();
    this.showToask("上传失败");

  }

  /**
   * Built lazily once and reused; the right button both closes the dialog and starts the delete.
   */
  private void initDeleteDialog() {
    deleteDialog = new CustomDialog(this);
    deleteDialog.setTitle("删除");
    deleteDialog.setMessage("确定要删除这张照片？");
    deleteDialog.setOperationListener(new CustomDialog.OnOperationListener() {
      @Override
      public void onLeftClick() {
        deleteDialog.cancel();
      }

      @Override
      public void onRightClick() {
        deleteDialog.cancel();
        deletePhoto();
      }
    });
  }

  protected void deletePhoto() {
    // Clearing first keeps icon and thumbIcon from an earlier add out of the delete request.
    apiParams.clear();
    apiParams.put("userId", self.getKeyId());
    apiParams.put("keyId", (String) deleteDialog.getTag());
    requester.execute(new TypeReference<JSONObject>() {
    }.getType(), null, URLConstant.USER_IMAGE_DELETE);
    showProgressDialog("正在删除，请稍候");
  }

  private void showDeleteDialog(String id) {
    if (deleteDialog == null) {
      initDeleteDialog();
    }
    // The tag is set before every show, so the reused dialog always targets the photo pressed
    // last.
    deleteDialog.setTag(id);
    deleteDialog.show();
  }

  /**
   * The pager gets the icon list and the starting index.
   */
  private void imageBrower(int position, String[] urls) {
    Intent intent = new Intent(this, ImagePagerActivity.class);
    intent.putExtra("image_urls", urls);
    intent.putExtra("image_index", position);
    startActivity(intent);
  }

  /**
   * Opens the pager at a fixed index over a fixed list of URLs.
   */
  class NewClick implements View.OnClickListener {
    String[] urls;
    int i;

    public NewClick(String[] urls, int i) {
      this.urls = urls;
      this.i = i;
    }

    @Override
    public void onClick(View v) {
      imageBrower(i, urls);
    }
  }

  /**
   * No extras are passed; the only hand-off in this class is the path stored in cacheMap just
   * before.
   */
  public void startPhotoZoom() {
    Intent intent = new Intent(this,TailoringActivity.class);
    startActivityForResult(intent, PHOTORESOULT);
  }
}

/*
 * Checks the server for a newer app version and, if one is offered, downloads the APK and launches
 * its installation. excute sends the version query with this object as the HttpAPIResponser.
 * onSuccess records the check time in shared preferences and shows either a forced or an optional
 * update dialog, whose confirm button starts FileDownloader writing to getApkFile. progress
 * updates the progress dialog and opens the package installer once the whole file has arrived. The
 * flag passed to excute decides whether the check is visible, showing the progress dialog and an
 * up-to-date toast.
 */
package com.galdeza.ichat.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.commen.utils.F;
import com.galdeza.ichat.component.CustomDialog;
import com.galdeza.ichat.component.CustomProgressDialog;
import com.galdeza.ichat.util.AppTools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级管理类
 * 
 */
public class UpgradeManger implements HttpAPIResponser, CustomDialog.OnOperationListener,
        FileDownloader.FileDownloadCallBack {

    private HttpAPIRequester requester;
    private String downLoadUrl;
    private String versionName;
    private Context context;
    private CustomDialog customDialog;
    private FileDownloader downloader;
    private File file;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private View toaskView;
    private Toast toast;
    private int versionCode;
    private CustomProgressDialog progressDialog;
    /**
     * True for a check the user asked for: onRequest then shows the checking dialog, and an empty
     * response shows the up-to-date toast.
     */
    private boolean flag;
    /**
     * Formats the download percentage with two decimals.
     */
    private final DecimalFormat format = new DecimalFormat("0.00");
    public Map<String, Object> apiParams = new HashMap<String, Object>();
    
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间  
    /**
     * Computed once when the object is built, not per check.
     */
    String curTime = sdf.format(curDate); 

    public UpgradeManger(Context context) {
    	requester = HttpAPIRequester.getInstance();
        this.context = context;
        customDialog = new CustomDialog(context);
        downloader = FileDownloader.getInstance();
        progressDialog = new CustomProgressDialog(context);
        toaskView = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        toast.setView(toaskView);
        sp = context.getSharedPreferences("UpdateTime", Context.MODE_PRIVATE);
        editor = sp.edit();
    }
    
    public String encodeGB(String string)
    {
        //转换中文编码
        String[] split = string.split("/");  
        for (int i = 1; i < split.length; i++) {  
            try {  
                split[i] = URLEncoder.encode(split[i],"GB2312");  
            } catch (UnsupportedEncodingException e) {  
                e.printStackTrace();  
            }  
            split[0] = split[0]+"/"+split[i];  
        }  
    split[0] = split[0].replaceAll("\\+", "%20");//处理空格  
        return split[0];  
    }

    public void excute(boolean flag) {
    	versionCode = AppTools.getVersionCode(context);
        this.flag = flag;
        // Cleared first so keys from an earlier check don't linger; getRequestParams adds domain
        // to this same map.
        apiParams.clear();
        apiParams.put("versionType", "android");
        apiParams.put("versionCode", versionCode);
        requester.execute(null, null, Constant.UPDATE_URL, this);
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(Object rewriteObj, List<?> rewriteObjList, Page page, String responseStatu, String requestUrl) {
        hideProgressDialog();
        String jsonData = (String) rewriteObj;
        F.e("============update   "+ jsonData);
        // The check time is stored before the body is examined, so it is updated even for an empty
        // or unparsable response.
        editor.putString("updateTime", sdf.format(new Date(System.currentTimeMillis()))).commit();
        if (jsonData != null && !"".equals(jsonData)) {
            try {
                JSONObject json = new JSONObject(jsonData);
                // A missing needUpdate, url or versionName key throws JSONException, which is only
                // printed, so no dialog appears.
                String needUpdate = json.getString("needUpdate");
                downLoadUrl = json.getString("url");
                versionName = json.getString("versionName");
                customDialog.setMessage("新版本:"+versionName);
                // "1" is a forced update: neither dialog can be dismissed, and the single button
                // routes to onRightClick. "0" is optional, with cancelable dialogs and a Cancel
                // button. Any other value shows nothing.
                if ("1".equals(needUpdate)) {
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    customDialog.setTitle("发现新版本");
                    customDialog.setOperationListener(this);
                    customDialog.setCancelable(false);
                    customDialog.setCanceledOnTouchOutside(false);
                    customDialog.setButtonText("马上更新");
                    customDialog.show();
                } else if ("0".equals(needUpdate)) {
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    customDialog.setTitle("部分更新");
                    customDialog.setOperationListener(new CustomDialog.OnOperationListener() {
                        
                        @Override
                        public void onRightClick() {
                            progressDialog.show();
                            customDialog.dismiss();
                            progressDialog.setMessage("开始下载......");
                            file  = getApkFile();
                            downloader.download(downLoadUrl,file , UpgradeManger.this);
                        }
                        
                        @Override
                        public void onLeftClick() {
                            customDialog.dismiss();
                        }
                    });
                    customDialog.setCancelable(true);
                    customDialog.setCanceledOnTouchOutside(true);
                    customDialog.setButtonsText("取消", "马上更新");
                    customDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
        	// An empty response means no update; the toast appears only for a user-started check.
        	if(flag){
        		showToask("当前已经是最新版本啦!");
        	}
        }
    }
    
    public void showToask(String message) {
        ((TextView) toaskView.findViewById(R.id.toaskMessage)).setText(message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onFailed(Exception cause, String requestUrl) {
        // Failure only closes the progress dialog; the user sees no message.
        hideProgressDialog();
    }

    @Override
    public Map<String, Object> getRequestParams() {
        apiParams.put("domain", "version");
        return apiParams;
    }

    @Override
    public void onRequest(String requestUrl) {
    	if(flag){
    		progressDialog.setMessage("正在检测，请稍后......");
            progressDialog.show();
    	}
    }

    @Override
    public void onLeftClick() {
        customDialog.dismiss();
    }

    private File getApkFile() {
        // getName keeps only the last path part, so a versionName such as 1.2 gives ichat1.2.apk,
        // while any directory parts in it are dropped.
        String name = new File("ichat" + versionName + ".apk").getName();
        return new File(Constant.DOWNLOAD_DIR + "/" + name);
    }

    @Override
    public void onRightClick() {
        customDialog.dismiss();
        progressDialog.show();
        progressDialog.setMessage("开始下载......");
        file = getApkFile();
        downloader.download(downLoadUrl,file, UpgradeManger.this);
    }

    @Override
    public void progress(String fileName, long fileSize, long length) {
    	// For example, 512 of 2048 bytes gives 25.00%. A zero fileSize leaves the percentage
    	// without a numeric value.
    	String progress = format.format((double)length/(double)fileSize*100)+"%";
        progressDialog.setMessage("正在下载..."+progress);
        // Once every byte has arrived, opens the downloaded APK in the system package installer.
        // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
        if(length==fileSize){
        	 progressDialog.dismiss();
             Intent intent = new Intent(Intent.ACTION_VIEW);
             intent.setDataAndType(Uri.fromFile(file),
                     "application/vnd.android.package-archive");
             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"); 
             context.startActivity(intent);
        }
    }

    @Override
    public void statusChange(String flieName, int state) {}
}

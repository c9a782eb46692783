/*
 * Shows one file message's name, size and type icon, and lets the user open a copy already on the
 * device or download it. The message arrives as a serializable intent extra, and its JSON content
 * is parsed once into orgFileinfo, whose path and size drive every later step. The file field
 * starts null and is set either when initViews finds an existing copy or when a download starts,
 * and the open button relies on it. Download progress and status come back through the
 * FileDownloadCallBack methods, and the stop action sheet routes its button through the same
 * onClick as the views.
 */
package com.galdeza.ichat.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.bean.base.BaseMessage;
import com.galdeza.ichat.component.ActionSheet;
import com.galdeza.ichat.help.FileViewHelper;
import com.galdeza.ichat.network.FileDownloader;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.FileTypeIconBuilder;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileViewerActivity extends CommonBaseActivity  implements View.OnClickListener,FileDownloader.FileDownloadCallBack{
	
	Gson gson =new Gson();
	File file;
	BaseMessage message;
	ChatMessageItem.MsgItemFile orgFileinfo=null;
	/**
	 * Declared size from the message; progress replaces it with the downloader's total when it is
	 * 0, and it is the divisor for the percentage shown.
	 */
	Long fileSize;
	ActionSheet actionDialog;
	/**
	 * Id given to the action sheet's confirm button; the sheet reports clicks to this activity's
	 * onClick, so the value is also a case label there and must not equal a view id handled in
	 * that switch.
	 */
	final int ACTION_SHEET_STOP_BUTTON=1;
	final DecimalFormat format = new DecimalFormat("0.00");
	FileDownloader downloader;
	/**
	 * Key returned by download; stop needs it to cancel that transfer.
	 */
	String threadKey;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_viewer);
		message = (BaseMessage) getIntent().getSerializableExtra("message");
		initViews();
	}
	
	public  void initViews(){
		// Long.parseLong throws NumberFormatException if the message's fileSize is not a plain
		// integer, so a malformed message fails here.
		orgFileinfo=gson.fromJson(message.getContent(), ChatMessageItem.MsgItemFile.class);
		fileSize=Long.parseLong(orgFileinfo.fileSize);
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.openFileButton).setOnClickListener(this);
		findViewById(R.id.downLoadButton).setOnClickListener(this);
		findViewById(R.id.stopDownLoadButton).setOnClickListener(this);
		
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("文件信息");
		((TextView)findViewById(R.id.currentFileName)).setText(orgFileinfo.fileName);
		((TextView)findViewById(R.id.currentFileSize)).setText(FileUtil.getSizeName(fileSize));
		((ImageView)findViewById(R.id.currentFileIcon)).setImageResource(FileTypeIconBuilder.create(this).getFileIcon(orgFileinfo.fileName,true));
		
		actionDialog = ActionSheet.create(FileViewerActivity.this);
		actionDialog.setOnCellClickListener(this);
		actionDialog.setTitle("确定要停止下载吗?");
		actionDialog.addButton("确定", R.layout.action_sheet_red_button, ACTION_SHEET_STOP_BUTTON);
		// Local copies are tried in order: download dir, then fileLocalPath, then cache dir; the
		// first existing file wins and shows the open button, otherwise only the download button
		// is shown. Directory-relative paths are used only when isInsideDir keeps them under that
		// directory.
		if(isInsideDir(Constant.DOWNLOAD_DIR,orgFileinfo.filePath)&&FileUtil.isFileExist(Constant.DOWNLOAD_DIR+"/"+orgFileinfo.filePath)){
			file =new File(Constant.DOWNLOAD_DIR+"/"+orgFileinfo.filePath);
			findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
		}else if(!StringUtils.isBlank(orgFileinfo.fileLocalPath)&&FileUtil.isFileExist(orgFileinfo.fileLocalPath)){
			file =new File(orgFileinfo.fileLocalPath);
			findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
		}else if(isInsideDir(Constant.CACHE_DIR,orgFileinfo.filePath)&&FileUtil.isFileExist((Constant.CACHE_DIR+"/"+orgFileinfo.filePath))){
			file =new File(Constant.CACHE_DIR+"/"+orgFileinfo.filePath);
			findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Resolves both paths canonically so that .. segments are collapsed, then requires the target
	 * to start with the base plus a separator. For dir /sd/dl, path a/b.txt gives /sd/dl/a/b.txt
	 * and passes, while ../x gives /sd/x and fails; the trailing separator also stops /sd/dl2/x
	 * from matching. An empty path resolves to the base itself and fails, and an IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(String dir, String relativePath) {
		try {
			String base = new File(dir + "/").getCanonicalPath();
			String target = new File(dir + "/" + relativePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			finish();break;
		case R.id.stopDownLoadButton:
			actionDialog.show();
			break;
		case R.id.downLoadButton:
			// Same containment check as initViews, so the download target cannot land outside
			// DOWNLOAD_DIR.
			if(!isInsideDir(Constant.DOWNLOAD_DIR,orgFileinfo.filePath)){
				showToask("下载失败，请稍后再试!");
				break;
			}
			findViewById(R.id.downLoadButton).setVisibility(View.GONE);
			findViewById(R.id.downloadPanel).setVisibility(View.VISIBLE);
			// The target file is created before the download starts and kept in file, which the
			// status callback deletes on status 1 or 4.
			file=FileUtil.creatSDFile(Constant.DOWNLOAD_DIR+"/"+orgFileinfo.filePath);
			downloader =FileDownloader.getInstance();
			threadKey= downloader.download(Constant.BuildIconUrl.getIconUrl(orgFileinfo.filePath),  file, this);
			break;
		case R.id.openFileButton:
			Intent intent =FileViewHelper.create(this).openFile(orgFileinfo.fileName,file);
			startActivity(intent);
			break;
		// Reached from the action sheet's confirm button rather than a layout view; it cancels by
		// threadKey and puts the screen back to its pre-download state.
		case 	ACTION_SHEET_STOP_BUTTON:		
			actionDialog.dismiss();
			FileDownloader.getInstance().stop(threadKey);
			findViewById(R.id.downloadPanel).setVisibility(View.GONE);
			findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
			findViewById(R.id.openFileButton).setVisibility(View.GONE);
			((TextView)findViewById(R.id.progressSizeText)).setText(null);
			((TextView)findViewById(R.id.progressTxt)).setText(null);
			((ProgressBar)findViewById(R.id.fileProgressBar)).setProgress(0);
			showToask("已停止下载!");
			break;
		}
	}

	@Override
	public void progress(String threadKey, long fileSize, long downloadSize) {
		// A declared size of 0 is replaced by the downloader's total before the lines below divide
		// by it; with 512 of 2048 bytes the text shows 25.00% and the bar gets (512*100)/2048 =
		// 25, multiplying first so integer division keeps the percentage.
		if(this.fileSize==0){
			this.fileSize=fileSize;
		}
		((TextView)findViewById(R.id.progressSizeText)).setText("已下载:"+FileUtil.getSizeName(downloadSize)+"/"+FileUtil.getSizeName(this.fileSize));
		((TextView)findViewById(R.id.progressTxt)).setText(format.format((((double)downloadSize)/this.fileSize)*100)+"%");
		((ProgressBar)findViewById(R.id.fileProgressBar)).setProgress((int)((downloadSize*100)/this.fileSize));
		// Completion is recognised only when the count equals the size exactly; the open button
		// then opens file.
		if(downloadSize==this.fileSize){
			showToask("文件下载完成，保存在："+file.getAbsolutePath());
			findViewById(R.id.downloadPanel).setVisibility(View.GONE);
			findViewById(R.id.openFileButton).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void statusChange(String threadKey, int status) {
		// Status 1 hides the open button and deletes the file; status 4 also restores the download
		// button, clears the progress views, shows the failure toast and deletes the file.
		if(1==status){
			findViewById(R.id.openFileButton).setVisibility(View.GONE);
			file.delete();
		}
		if(4==status){
			findViewById(R.id.downloadPanel).setVisibility(View.GONE);
			findViewById(R.id.downLoadButton).setVisibility(View.VISIBLE);
			findViewById(R.id.openFileButton).setVisibility(View.GONE);
			((TextView)findViewById(R.id.progressSizeText)).setText(null);
			((TextView)findViewById(R.id.progressTxt)).setText(null);
			((ProgressBar)findViewById(R.id.fileProgressBar)).setProgress(0);
			showToask("下载失败，请稍后再试!");
			file.delete();
		}
	}
	
}

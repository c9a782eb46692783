/*
 * Lets the user browse external storage one directory at a time, pick a single file, and return it
 * to the caller as an activity result. onCreate fills fileList from the storage root and hands it
 * to the adapter. Later directory changes clear and refill that same list in place and then notify
 * the adapter, rather than replacing the list. The path label doubles as the current-directory
 * state that the parent button reads back.
 */
package com.galdeza.ichat.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.FileChooseViewAdapter;
import com.galdeza.ichat.bean.ChatMessageItem;
import com.galdeza.ichat.ui.base.CommonBaseActivity;
import com.galdeza.ichat.util.FileTypeIconBuilder;
import com.galdeza.ichat.util.FileUtil;
import com.galdeza.ichat.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooseActivity extends CommonBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	
	public ListView fileListView;
	public FileChooseViewAdapter adapter;
	/**
	 * Holds the entries of the directory now shown; it is the list given to the adapter, so it is
	 * only mutated, never reassigned.
	 */
	public List<File> fileList = new ArrayList<File>();
	public ArrayList<String> filePaths = new ArrayList<String>();
	TextView currentDirPath;
	/**
	 * Last non-directory item tapped; it stays null until one is picked, which makes the send
	 * button only show a toast.
	 */
	File currentFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filechoose);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("选择文件");
		
		fileListView = (ListView) findViewById(R.id.fileListView);
			
		fileListView.setOnItemClickListener(this);
		findViewById(R.id.parentDirButton).setOnClickListener(this);
		findViewById(R.id.sendFileButton).setOnClickListener(this);
		
		currentDirPath = (TextView) findViewById(R.id.currentDirPath);
		currentDirPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		updateToFileList(Environment.getExternalStorageDirectory().listFiles());
		adapter = new FileChooseViewAdapter(this,fileList);
		fileListView.setAdapter(adapter);
		 
	}

	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		  
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.parentDirButton:
			// The current directory is read back from the label text, so the label must always
			// hold the absolute path last passed to changeFolder; getParent gives null only at the
			// filesystem root, where the tap does nothing.
			File file = new File(currentDirPath.getText().toString());
			String parenPath = file.getParent();
			if(parenPath!=null){
				changeFolder(parenPath);
			}
			
			break;
		case R.id.sendFileButton:
			if(currentFile==null){
				showToask("请先选择文件！");
				
			}else{
				// files over 10 MB are rejected
				if(currentFile.length()>10485760L){
					showToask("暂时不支持发送超过10MB的文件！");
				}else{
				    
					Intent intent = new Intent();
					
					ChatMessageItem.MsgItemFile itemFile=new ChatMessageItem.MsgItemFile();
					itemFile.fileName=currentFile.getName();
					itemFile.fileSize=String.valueOf(currentFile.length());
					// filePath gets a fresh UUID, while the real location goes into fileLocalPath
					// below.
					itemFile.filePath=StringUtils.getUUID();
					itemFile.fileLocalPath=currentFile.getAbsolutePath();
					intent.putExtra("file",currentFile.getAbsolutePath());
					intent.putExtra("info", JSON.toJSONString(itemFile));
					this.setResult(RESULT_OK, intent);
					this.finish();
				}
			}
			break;
		
        default:break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		File item = adapter.getItem(position);
		if (item.isDirectory()) {
			changeFolder(item.getAbsolutePath());
			// Read after changeFolder has already scrolled, so this position is applied by the
			// next changeFolder call, not the current one.
			currentDirIndex = fileListView.getFirstVisiblePosition();
		} else {
			// The selection survives later folder changes until another file is tapped.
			currentFile = item;
			findViewById(R.id.selectedPanel).setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.currentFileSize)).setText(FileUtil.getSizeName(currentFile.length()));
			((TextView) findViewById(R.id.currentFileName)).setText(currentFile.getName());
			((ImageView) findViewById(R.id.currentFileIcon)).setImageResource(FileTypeIconBuilder.create(this).getFileIcon(currentFile.getName(), false));
			
			
			findViewById(R.id.sendFileButton).setEnabled(true);
		}
	}

	/**
	 * Starts at 0, so the first folder change scrolls to the top.
	 */
	int currentDirIndex;

	public void changeFolder(String path) {
		// listFiles returns null for an unreadable or non-directory path, which leaves the list
		// empty.
		updateToFileList(new File(path).listFiles());
		adapter.notifyDataSetChanged();
		fileListView.setSelection(currentDirIndex);
		currentDirPath.setText(path);
	}

	public void updateToFileList(File[] files) {
		fileList.clear();
		if (files != null) {
			for (File file : files) {
				fileList.add(file);
			}
		}
	}
}

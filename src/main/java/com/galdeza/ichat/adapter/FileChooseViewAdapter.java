/*
 * Shows the folders and files of a directory listing. Folders get a generic icon and no size.
 * Files show a formatted size and an icon chosen from their name. Child views are looked up on
 * every bind, since no holder is kept.
 */
package com.galdeza.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.util.FileTypeIconBuilder;
import com.galdeza.ichat.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * 选择文件：当前目录下的文件夹和文件，文件显示按扩展名的图标和大小。
 */
public class FileChooseViewAdapter extends BaseAdapter {

	protected Context context;
	protected List<File> list;

	public FileChooseViewAdapter(Context context, List<File> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public File getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_chat_file_item, null);
		}
		File file = getItem(position);
		((TextView) convertView.findViewById(R.id.fileName)).setText(file.getName());
		TextView size = (TextView) convertView.findViewById(R.id.fileSize);
		ImageView icon = (ImageView) convertView.findViewById(R.id.fileIcon);
		// isDirectory is checked per bind, so the row reflects the file system at display time.
		if (file.isDirectory()) {
			size.setText("");
			// The size is cleared explicitly, so a recycled row does not keep a file size.
			icon.setImageResource(R.drawable.file_icon_unknow);
		} else {
			// file.length() bytes are formatted by FileUtil.getSizeName. The icon comes from
			// FileTypeIconBuilder using the file name.
			size.setText(FileUtil.getSizeName(file.length()));
			icon.setImageResource(FileTypeIconBuilder.create(context).getFileIcon(file.getName(), false));
		}
		return convertView;
	}
}

/*
 * Maps a file name's extension to a drawable resource id for a file icon, in one of two styles
 * chosen by a flag. The first create call reads eleven string-array resources into static
 * extension lists. getFileIcon then tests the lowercased extension against those lists in a fixed
 * order and falls back to an unknown icon when none of them match.
 */
package com.galdeza.ichat.util;

import android.content.Context;

import com.galdeza.ichat.R;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * 文件图标生成器
 */
public class FileTypeIconBuilder {
	
	/**
	 * Single shared instance; once it is set, the lists are treated as already loaded.
	 */
	static FileTypeIconBuilder builder;
	
	public static List<String> fileTypesOfDoc;
	public static List<String> fileTypesOfPPT;
	public static List<String> fileTypesOfExcel;
	public static List<String> fileTypesOfPDF;
	
	public static List<String> fileTypesOfAPK;
	public static List<String> fileTypesOfHtml;
	public static List<String> fileTypesOfZIP;
	public static List<String> fileTypesOfImage;
	public static List<String> fileTypesOfVoice;
	public static List<String> fileTypesOfVideo;
	public static List<String> fileTypesOfText;
	
	/**
	 * Holds the Context from the first create call only.
	 */
	static Context context;
	
	private FileTypeIconBuilder() {}

	/**
	 * create must run before getFileIcon, because the lists stay null until then; later calls
	 * ignore their argument and return the existing builder.
	 */
	public static FileTypeIconBuilder  create(Context c){
		if(builder == null){
			context = c;
			builder = new FileTypeIconBuilder();
			// Arrays.asList gives fixed-size lists backed by the resource arrays, and an entry
			// only matches if it is written in lowercase without a dot, because getFileIcon
			// compares against the lowercased extension.
			fileTypesOfDoc = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfDoc));
			fileTypesOfPPT = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfPPT));
			fileTypesOfExcel = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfExcel));
			fileTypesOfPDF = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfPDF));
			fileTypesOfAPK = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfAPK));
			fileTypesOfHtml = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfHtml));
			fileTypesOfZIP = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfZIP));
			fileTypesOfImage = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfImage));
			fileTypesOfVoice = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfVoice));
			fileTypesOfVideo = Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfVideo));
			fileTypesOfText= Arrays.asList(context.getResources().getStringArray(R.array.fileTypesOfText));
		}
			
		return builder;
	}

	
	public int getFileIcon(String fileName,boolean isFileLook) {
		// getExtension returns the text after the last dot, without the dot, and returns null for
		// a null name, so toLowerCase would then throw.
		String typeName = FilenameUtils.getExtension(fileName).toLowerCase();
		// The first list containing the extension wins, so an extension listed under two types
		// gets the earlier one; for example, "Report.PDF" gives "pdf", and if "pdf" is in the PDF
		// list, isFileLook true returns filelook_icon_pdf and false returns file_icon_pdf.
		return  fileTypesOfDoc.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_doc : R.drawable.file_icon_doc) :
					(fileTypesOfPPT.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_ppt : R.drawable.file_icon_ppt) :
					(fileTypesOfExcel.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_xls : R.drawable.file_icon_xls) :
					(fileTypesOfPDF.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_pdf : R.drawable.file_icon_pdf) :
					(fileTypesOfAPK.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_apk : R.drawable.file_icon_apk) :
					(fileTypesOfHtml.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_html : R.drawable.file_icon_html) :
					(fileTypesOfZIP.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_zip : R.drawable.file_icon_zip) :
					(fileTypesOfImage.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_jpg : R.drawable.file_icon_jpg) :
					(fileTypesOfVoice.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_mp3 : R.drawable.file_icon_mp3) :
					(fileTypesOfVideo.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_video : R.drawable.file_icon_video) :
					(fileTypesOfText.contains(typeName) ? (isFileLook ? R.drawable.filelook_icon_txt : R.drawable.file_icon_txt) :
					(isFileLook ? R.drawable.filelook_icon_unknow : R.drawable.file_icon_unknow)))))))))));
	}
}

/*
 * Captures crash stack traces as text, appends them with a timestamp to a crash log file, and
 * later uploads that file and deletes it once the upload completes. saveErrorLogToFile renders the
 * trace and hands it to saveTologFile. uploadCrashLogFile passes this object as the upload
 * callback, so complete and failed close the cycle.
 */
package com.galdeza.ichat.util;

import android.os.Build;

import com.galdeza.ichat.app.Constant;
import com.galdeza.ichat.network.FileUploader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * 错误日志保存工具类
 */
public class CrashLogUtils implements FileUploader.OnUploadCallBack{
	
	private static CrashLogUtils crashLogUtils;
	
	private CrashLogUtils(){};
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CrashLogUtils getInstace()
	{
		if(crashLogUtils == null)
			crashLogUtils =  new CrashLogUtils();
		return crashLogUtils;
	}
	
	
	
	/**
	 * 保存错误日志到文件
	 * @param ex
	 */
	public void saveErrorLogToFile(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		// Walks the cause chain and prints each cause's trace after the main one, into the same
		// string buffer.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = info.toString();
		saveTologFile(result);
	}
	
	public void saveToLogFile(final String filePath, final String log) {
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			File logFile = new File(filePath);
			// Opening in append mode adds each entry after earlier ones and creates the file if it
			// is absent; an entry is a timestamp line, then the log text, then a CRLF.
			fw = new FileWriter(logFile, true);
			pw = new PrintWriter(fw);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			pw.print(new StringBuilder("").append(time).append("\r\n")
					.append(log).append("\r\n").toString());
			pw.flush();
			fw.flush();
		} catch (Exception e) {
			// Failures are only printed, so a caller never gets an error back from writing the
			// log.
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}

			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * 保存日志文件
	 * @param log
	 */
	public void saveTologFile(final String log){
		FileWriter fw = null;
		PrintWriter pw = null;
		try{
			// Writes to a fixed crash.log under Constant.LOG_DIR, which is the same file
			// uploadCrashLogFile looks for.
			File logFile = new File(Constant.LOG_DIR,"crash.log");
			fw = new FileWriter(logFile,true);
			pw = new PrintWriter(fw);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			pw.print(new StringBuilder("").append(time).append("\r\n").append(log).append("\r\n").toString());
			pw.flush();
			fw.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(fw != null){
				try{
					fw.close();
				}catch (IOException e) {
				}
			}
			
			if(pw != null)
			{
				pw.close();
			}
		}
	}
	
	/**
	 * 将错误信息上传至服务器
	 */
	public void uploadCrashLogFile(){
		File log = new File(Constant.LOG_DIR, "crash.log");
		if (log.exists()) {// 判断是否有错误日志
			// Gives each upload a distinct name built from the current time and the device API
			// level, in the form crash_<millis>_v<level>.log.
			String key = "crash_" + System.currentTimeMillis() + "_v" 
					+ Build.VERSION.SDK_INT + ".log";
			FileUploader.asyncUpload(key, log, this);
		}
	}

	/**
	 * Does nothing on failure, so this class leaves the log file in place for the next upload
	 * call.
	 */
	@Override
	public void failed(Exception e, String key) {}

	@Override
	public void complete(String key, File file) {
		// 删除错误日志
		try {
			FileUtils.forceDelete(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

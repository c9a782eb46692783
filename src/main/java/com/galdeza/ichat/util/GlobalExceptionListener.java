/*
 * Installs itself as the process-wide default handler for uncaught exceptions, and on a crash
 * writes the trace to the crash log, finishes all activities and kills the process.
 */
package com.galdeza.ichat.util;

import android.app.Activity;

import com.galdeza.ichat.app.GaldezaApplication;

/**
 * 全局异常处理单例。当我们应用程序发生未捕获到的异常时，会调用Thread.setDefaultUncaughtExceptionHandler()函数时注册的 UncaughtExceptionHandler接口的uncaughtException函数。
 * 通过UncaughtExceptionHandler可以捕获到未捕获的异常。
 * 
 */
public class GlobalExceptionListener implements Thread.UncaughtExceptionHandler
{
	Activity mcontext = null;

	private static GlobalExceptionListener INSTANCE = new GlobalExceptionListener();

	private GlobalExceptionListener(){}
	
	public static GlobalExceptionListener getInstance(){
		return INSTANCE;
	}
	
	/**
	 * 初始化
	 */
	public void init(Activity ctx){
		mcontext = ctx;
		// Replaces any earlier default handler, and that handler is not called afterwards.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	  
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		//保存日志至log文件
		CrashLogUtils.getInstace().saveErrorLogToFile(ex);
		// The log is written before the process is killed, because nothing after killProcess runs.
		ex.printStackTrace();
		//关闭所有的activity
		GaldezaApplication.finishAllActivity();
		//退出当前应用
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

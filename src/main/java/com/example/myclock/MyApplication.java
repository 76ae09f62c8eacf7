/*
 * Process-wide setup and shared state. onCreate opens the app database, initializes the image
 * loader, registers the crash handler and creates a location client. It then publishes itself and
 * its application context through static getters. Activities recorded through add and remove can
 * later be closed together by finishProgram, which also stops WsService and ends the process.
 * Login flags live here as plain static fields.
 */
package com.example.myclock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.example.myclock.exception.CrashHandler;
import com.example.myclock.service.WsService;
import com.example.myclock.utils.UseDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application{
	private static MyApplication mAppApplication;
	private static Context mContext;
	private static List<Activity> mActivityList = new ArrayList<Activity>(); // Activity的List集合
    //杂项通用缓存
    public static boolean isLogin = false;
    public static boolean isLoginCc = false;
	public static UseDatabase useDb;
	
	public LocationClient mLocationClient;
	@Override
	public void onCreate() {
		super.onCreate();
		// The helper is opened here, before any activity starts, so getDb hands out an already
		// opened instance.
		useDb = new UseDatabase(this);
		useDb.opendb(MyApplication.this);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(configuration);
		// The static getters return null until this point has run.
		mAppApplication = this;
		mContext = getApplicationContext();
		 //获取捕获类的实例
	    CrashHandler crashHandler = CrashHandler.getInstance();
	    //注册当前上下文对象
	    crashHandler.init(getApplicationContext());
	    //发送以前没发送的报告
	    crashHandler.sendPreviousReportsToServer();
	    //初始化百度定位服务
	    mLocationClient = new LocationClient(getApplicationContext());
	}
	public static UseDatabase getDb() {
		return useDb;
	}
	/**
	* 添加activity*
	* @param activity
	*/
	public static void add(Activity activity) {
		mActivityList.add(activity);
	}
	
	/**
	* 删除activity*
	* @param activity
	*/
	public static void remove(Activity activity) {
		mActivityList.remove(activity);
	}
	
	public static void finishProgram() {
         // Login flags are reset first so no static state claims a login while the process is
         // being torn down.
         isLogin = false;
         isLoginCc = false;
		   // Each activity recorded through add is finished before the service is stopped and the
		   // process is killed.
		   for (Activity activity : mActivityList) {
		        activity.finish();
		    }
		   Intent wsIntent = new Intent(mContext,WsService.class);
		   mContext.stopService(wsIntent);
		   android.os.Process.killProcess(android.os.Process.myPid());
		   System.exit(0);
	}
	/**
	 * Sends the user to the home screen with a launcher intent; unlike finishProgram, activities
	 * and the process keep running.
	 */
	public static void hidenProgram(Context context){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}
/**
* 获取当前Application对象*
* @return
*/
	public static MyApplication getApp() {
		return mAppApplication;
	}
/**
* 返回系统的运行环境*
* @return
*/
	public static Context getContext() {
		return mContext;
	}
	public static int getActivitySize(){
		// Returns 0 rather than throwing if the list reference is null.
		return mActivityList == null ? 0 : mActivityList.size();
	}
	public void destory() {
		mContext = null;
	}
}

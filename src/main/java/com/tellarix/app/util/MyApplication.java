/*
 * On application start it runs the base initialization, installs the crash handler with the
 * application context and stores the app's version name in a static field of WelcomeActivity.
 */
package com.tellarix.app.util;

import com.baidu.frontia.FrontiaApplication;
import com.tellarix.app.activity.WelcomeActivity;
import com.tellarix.app.handler.CrashHandler;

public class MyApplication extends FrontiaApplication{

	
	@Override
	public void onCreate() {
		super.onCreate();
		//初始化错误处理类
		CrashHandler.getInstance().init(getApplicationContext());
		
		
		WelcomeActivity.appVersionName = Tools.getAppVersion(this);
	}
	
	
	
	
	

}

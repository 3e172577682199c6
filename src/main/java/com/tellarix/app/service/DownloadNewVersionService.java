/*
 * Downloads a new application package in the background, shows progress in an ongoing notification
 * and opens the installer when done. onCreate derives version, paths and notification;
 * onStartCommand starts the download thread and a timer that posts progress ticks to the handler.
 * The handler redraws the notification and, on success or error, stops the timer, records
 * download_state and stops the service. A notification cancel button broadcasts ACTION_BUTTON to a
 * receiver registered in onCreate.
 */
package com.tellarix.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tellarix.app.R;
import com.tellarix.app.activity.VersionCheckActivity;
import com.tellarix.app.activity.WelcomeActivity;
import com.tellarix.app.util.DownloadFileCallback;
import com.tellarix.app.util.DownloadFileUtils;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.view.NewVersionPopupWindow;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadNewVersionService extends Service {
	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
	/**
	 * Notification的ID
	 */
	final int notificationID = 1;
	/**
	 * Notification构造器
	 */
	NotificationCompat.Builder mBuilder;
	/**
	 * Notification管理
	 */
	NotificationManager notificationManager;
	/**
	 * 自定义通知栏布局
	 */
	RemoteViews remoteViews;
	/**
	 * 更新进度
	 */
	final int updateProgress=1;
	
	/**
	 * 文件下载成功
	 */
	final int downloadSuccess=2;
	
	/**
	 * 文件下载失败
	 */
	final int downloadError=3;
	
	DecimalFormat format;
	/**
	 * 新版本安装包的名称
	 */
	private String fileNameTemp; //临时文件名
	private String filePath;
	private String fileName;
	private String download_version;
	DownloadFileUtils downloadFileUtils;
	long fileSize;
	long totalK;
	/**
	 * Created on the thread that constructs the service, so timer ticks and download results are
	 * all handled there, one at a time.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==updateProgress){
				
				// The content length is read on the first tick, then cached; totalK is its
				// kilobytes by integer division.
				if(fileSize==0){
					fileSize=downloadFileUtils.getContentLength();
					totalK=fileSize/1024;
				}
				
				long downloadedBytes=downloadFileUtils.getDownloadedBytes();
				long downloadKB=downloadedBytes/1024;
				
				// Example: 5,242,880 of 10,485,760 bytes gives downloadKB 5120 and totalK 10240,
				// shown as 5.00M/10.00M (50.00%).
				float progress=downloadedBytes*100.0f/fileSize;
				// Reaching 100% counts as success even before the download callback fires, so the
				// success branch can be entered from either source.
				if((int)(progress)>=100){
					handler.sendEmptyMessage(downloadSuccess);
				}else if(downloadedBytes>0){
					remoteViews.setTextViewText(R.id.progressTv, "正在下载："+format.format(downloadKB/1024.0)+"M/"+format.format(totalK/1024.0)+"M"+"  ("+format.format(progress)+"%)");
					remoteViews.setProgressBar(R.id.progressBar, 100, (int)progress, false);//设置百分比
					mBuilder.setContent(remoteViews);
					notificationManager.notify(notificationID, mBuilder.build());
					download_state = 1;	//正在下载			
				}
			}else if(msg.what==downloadSuccess){
				remoteViews.setTextViewText(R.id.progressTv, "下载完成");
				remoteViews.setProgressBar(R.id.progressBar, 100, 100, false);
				mBuilder.setTicker("下载完成");
				mBuilder.setContent(remoteViews);
				notificationManager.notify(notificationID, mBuilder.build());
				if(timer!=null&&task!=null){
					timer.cancel();
					task.cancel();
				}
				// Drops progress ticks already queued by the timer so they cannot redraw the
				// notification after completion.
				handler.removeMessages(updateProgress);
				download_state = 2;
				install();
				notificationManager.cancel(notificationID);
				stopService(new Intent(getApplicationContext(),DownloadNewVersionService.class));
			}else if(msg.what==downloadError){
				if(timer!=null&&task!=null){
					timer.cancel();
					task.cancel();
				}
				handler.removeMessages(updateProgress);
				download_state = 3;
				notificationManager.cancel(notificationID);
				stopService(new Intent(getApplicationContext(),DownloadNewVersionService.class));
			}
		}
	};
	Timer timer;
	TimerTask task;
	public DownloadNewVersionService() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		initView();
		initButtonReceiver();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// WelcomeActivity.downloadUrl must be set before the service starts; the target and
		// temporary file names come from initView.
		downloadFileUtils=new DownloadFileUtils(WelcomeActivity.downloadUrl, filePath,fileName,
				fileNameTemp, 3, callback);
		new Thread(){
			@Override
			public void run() {
				downloadFileUtils.download();
			}
		}.start();
		try {
			// First tick after 234 ms, then every 234 ms; a TimerTask can be scheduled only once,
			// so any exception here is printed while the download thread keeps running.
			timer.schedule(task, 234, 234);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer!=null&&task != null){
			timer.cancel();
			task.cancel();
		}
		if(buttonReceiver!=null){
			unregisterReceiver(buttonReceiver);
		}
	}
	/**
	 * 当前下载状态
	 */
	public static int download_state = 0;//0表示未开始下载,1表示正在下载,2下载完成,3下载失败或已取消
	
	/** 
	  * 安装新版本
	  */
	 final void install(){
		  File file=new File(filePath+fileName);
		  if(file.exists()){
			  Intent intent=new Intent(); 
			  intent.setAction(Intent.ACTION_VIEW); 
			  intent.setDataAndType(Uri.parse("file://"+file.toString()),"application/vnd.android.package-archive"); 
			  // Required because the activity is started from a service, which has no task of its
			  // own.
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  startActivity(intent); 
		  }
	 }
	 
	 /**
	  * 初始化Notification
	  */
	 private void initNotify(){    
			notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			remoteViews=new RemoteViews(getPackageName(),R.layout.notification_download);
			
			//为Button注册广播事件
			Intent cancelIntent = new Intent(ACTION_BUTTON);
			cancelIntent.putExtra(INTENT_BUTTONID_TAG, CANCEL_BUTTON);
			// The request code and the ButtonId extra are both CANCEL_BUTTON; FLAG_UPDATE_CURRENT
			// replaces the extras of an existing matching PendingIntent.
			PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this,CANCEL_BUTTON, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.iv_cancel_download, cancelPendingIntent);
			remoteViews.setTextViewText(R.id.notification_title, "示例客户端"+download_version);
			remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.ic_launcher);
			mBuilder=new NotificationCompat.Builder(this);
			mBuilder.setOngoing(true)
				.setSmallIcon(R.drawable.ic_launcher)				
				.setTicker("准备下载");
			mBuilder.setContent(remoteViews);
			mBuilder.build();
			
			// Created here but scheduled only in onStartCommand; the task just posts
			// updateProgress, so all notification work happens on the handler's thread.
			timer=new Timer();
			task=new TimerTask() {				
				@Override
				public void run() {
					handler.sendEmptyMessage(updateProgress);
				}
			};
		}
	 
	 private void initView(){
		 this.format = new DecimalFormat("0.00");
		 // The NewVersionPopupWindow version is the default, replaced by
		 // VersionCheckActivity.upgradeVersion when that is non-empty; it feeds both file names
		 // and the notification title.
		 this.download_version = NewVersionPopupWindow.updateVersion;
		 if(StringUtil.isNotEmpty(VersionCheckActivity.upgradeVersion)){
			 download_version = VersionCheckActivity.upgradeVersion;
		 }
		 // Example: version 2.1 gives bthapp2.1.apk and bthapp2.1_temp.apk under btct/apk/ in
		 // external storage.
		 this.filePath=Environment.getExternalStorageDirectory()+"/btct/apk/";
		 this.fileName="bthapp"+download_version+".apk";
		 this.fileNameTemp="bthapp"+download_version+"_temp.apk";
		 initNotify();
		 
	 }
	 
	 
		/**
		 * Both methods only post a message, so notification updates and service shutdown run on
		 * the handler's thread, not the download thread.
		 */
		DownloadFileCallback callback=new DownloadFileCallback() {		
			@Override
			public void downloadSuccess(Object result) {
				handler.sendEmptyMessage(downloadSuccess);
			}
			
			@Override
			public void downloadError(Exception ex, String error) {
				handler.sendEmptyMessage(downloadError);
			}
		};
		
		
		
		/**
		 * 按钮点击事件对应的ID
		 */
		public static final String INTENT_BUTTONID_TAG = "ButtonId";
		public static final int CANCEL_BUTTON = 1;
		public ButtonBroadcastReceiver buttonReceiver;
		public void initButtonReceiver(){
			buttonReceiver = new ButtonBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_BUTTON);
			registerReceiver(buttonReceiver, intentFilter);
		}
		
		/**
		 * 按钮消息广播
		 * 
		 */

		public class ButtonBroadcastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ACTION_BUTTON)) {
					//通过传递过来的ID判断点击的按钮
					int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
					switch (buttonId) {
					case CANCEL_BUTTON:
						// Stops the transfer first, then mirrors the error path without going
						// through the handler: timer stopped, notification removed, state 3,
						// service stopped.
						downloadFileUtils.cancel();
						if(timer!=null&&task != null){
							timer.cancel();
							task.cancel();
						}
						notificationManager.cancel(notificationID);// 取消通知栏
						download_state = 3;
						stopService(new Intent(getApplicationContext(),DownloadNewVersionService.class));
						break;
					}
				}
			}
		}
}

/*
 * Connects a DownloadManager queue to Android status-bar notifications and per-task DownloadTask2
 * workers, as one shared instance. Construction fetches the AdCache and DownloadManager singletons
 * and starts a repeating timer. It then resolves the cache directory, sets the update notification
 * and posts an update message. When the store reports a task ready, the task gets a notification
 * id and a DownloadTask2 session, which is set as the task's callback before its workers start.
 * Progress, finish and stop calls then update or cancel that task's notification through url-keyed
 * maps, while pending-count and enabled-state callbacks drive two fixed-id notifications.
 */
package com.welvefen.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welvefen.adlib_android.AdActivity;
import com.welvefen.adlib_android.AdCache;
import com.welvefen.adlib_android.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class DownloadManager2 implements DownloadListener3 {

	DownloadManager store = null;
	DownloadTask2 session;
	public String downloadDir ="";
	NotificationManager notificationManager ;
	/**
	 * Maps each task key to the Integer notification id assigned in onDownloadReady;
	 * showNotification, stopDownload and finishDownload unbox it directly, so calling them for a
	 * url that never passed onDownloadReady throws NullPointerException.
	 */
	private HashMap notificationIds = new HashMap();
	/**
	 * Holds the Notification built for a url at progress 0, so later progress calls update that
	 * same object instead of creating a new one.
	 */
	private HashMap notifications = new HashMap();
	Notification notification ;
	/**
	 * Ids of finished downloads wait here until onPendingCountChanged cancels them; nothing
	 * removes entries, so every later call cancels them again.
	 */
	private ArrayList cancelIds = new ArrayList();
	private Context context = null;
	private PendingIntent pendingIntent = null;
	
	/**
	 * The two fixed ids sit well above the per-task ids, which come from counter and start at 2.
	 */
	private final int finishNotificationId = 10000;
	private final int updateNotificationId = 11000;
	
	private AdCache cache = null;
	/**
	 * Pre-incremented in onDownloadReady, so the first task gets id 2 and the second id 3.
	 */
	private int counter = 1;
	private static DownloadManager2 instance = null;
	/**
	 * The first caller's context is kept for the life of the instance; later calls ignore their
	 * argument.
	 */
	public static DownloadManager2 getInstance(Context context){
		if(instance != null) 
			return instance;
		instance = new DownloadManager2(context);
		return instance;
	}
    /**
     * initComponents must run before init, because init dereferences store and cache.
     */
    private DownloadManager2(Context context){
    	this.context = context;
    	this.initComponents();
    	init();
    }
    
    /**
     * Field initializers run before the constructor body, so handler exists by the time init posts
     * its first message.
     */
    private Handler handler = new DownloadTaskHandler(this);
    public void init(){
		// The directory is resolved only while still empty, and the store is configured only when
		// a non-empty path comes back.
		if(downloadDir =="")
		{
			downloadDir =DownloadUtils.getCacheDirPath(context);
			if (downloadDir != "") {
				store.configure(true, downloadDir);
			}
		}
		Logger.info(strings[0]);
		// The inverse of the cache's enabled flag is passed, so the fixed update notification is
		// posted while the cache reports disabled and cancelled otherwise.
		onEnabledChanged(!cache.isEnabled());
	    sendUpdateMessage();
    }
    
    private void sendUpdateMessage(){
		Message m = new Message();
		m.what = 110;//下载更新
		handler.sendMessage(m);
    }
    /**
     * Reached from outside through dispatchError; it cancels the task in the store and removes its
     * notification only if an id was ever assigned.
     */
    private void onDownloadError(String url){
    	Toast.makeText(context, strings[2], Toast.LENGTH_LONG).show();
    	store.cancelTask(url);
    	if(notificationIds.containsKey(url)){
    		notificationManager.cancel((Integer)notificationIds.get(url));	
    	}
    }
    /**
     * downloadDir is still empty when handed to DownloadManager.getInstance, since init fills it
     * in afterwards; any exception is printed and swallowed, which can leave later fields null.
     */
    private void initComponents() {
    	try {
    		cache = AdCache.getInstance(context,null);
    		this.store=DownloadManager.getInstance(context,this,cache,downloadDir);
			notificationManager = (NotificationManager)context.getSystemService(strings[7]);
	    	Timer timer = new Timer();
	    	// First run after 1 second, then every 20 seconds.
	    	timer.schedule(new UpdateTimerTask(this), 1000,20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public void updateProgress(String remoteUrl, int progress) {
		showNotification(remoteUrl, progress);
	}

	@Override
	public void onPendingCountChanged(int count) {
		 boolean passThrough =  DownloadUtils.reverseLoop;
		Logger.info(new StringBuilder(strings[8]).append(count).toString());
		Iterator iterator = this.cancelIds.iterator();
		// when the flag is set, the first element, if there is one, is taken before the loop's own check
		boolean skipCheck = false;
		if(passThrough) {
			Logger.level++;
			skipCheck = iterator.hasNext();
		}
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			Integer integer = (Integer) iterator.next();
			this.notificationManager.cancel(integer.intValue());
		}
		
		// With count 0 and the flag off, the method stops after cancelling the summary, so no
		// notification for zero pending tasks is posted.
		if (count == 0) {
			notificationManager.cancel(finishNotificationId);
			if(!passThrough) 
				return;
		}
		Intent startupintent = new Intent(context, AdActivity.class);
		startupintent.putExtra(strings[11], true);
		startupintent.putExtra(strings[15], true);
		startupintent.putExtra(strings[12], false);
		startupintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any existing matching
		// PendingIntent rather than creating a second one.
		pendingIntent = PendingIntent.getActivity(context, 0, startupintent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification =  new Notification(android.R.drawable.stat_sys_download, strings[9], System.currentTimeMillis());
		notification.setLatestEventInfo(context, strings[10], new StringBuilder(strings[14]).append(count).append(strings[13]).toString(),pendingIntent);
		notificationManager.notify(finishNotificationId, notification);
	}
	
	/**
	 * Marks the url failed, clears its callback in the store and removes its notification; a url
	 * with no assigned id throws NullPointerException on the unboxing.
	 */
	public void stopDownload(String url){
		cache.markFailed(url);
		Logger.info(strings[1]);
		store.setCallback(url, null);
		int notificationId = ((Integer)notificationIds.get(url)).intValue();
		notificationManager.cancel(notificationId);
	}
	public void finishDownload( String url){
		cache.markDownloaded(url);
		int notificationId =((Integer) notificationIds.get(url)).intValue();
		// The notification is not cancelled here but queued for the next onPendingCountChanged
		// pass.
		cancelIds.add(notificationId);
		store.reportCount();
		store.finishTask(url);
	}
	@Override
	public void onDownloadReady(DownloadInfo downloadInfo) {
		if(downloadDir=="")
			return;
		cache.markDownloading(downloadInfo.taskKey);
		downloadInfo.savePath = downloadDir;
		session = new DownloadTask2(context,downloadInfo,handler,cache);
		counter++;			
		this.notificationIds.put(downloadInfo.taskKey,counter);
		showNotification(downloadInfo.taskKey, 0);
		store.setCallback(downloadInfo.taskKey, session);
		downloadInfo.fileName = session.getFileName();
		session.startWorkers();
	}
	
    /**
     * If the store no longer has the task, its notification is cancelled and nothing else happens.
     * Progress 0 creates and stores a new Notification, and any other value reuses the stored one,
     * so a url must first be shown at 0, as onDownloadReady does.
     */
    public void showNotification(String url, int progress)
    {
        int notificationId = ((Integer) notificationIds.get(url)).intValue();
        DownloadInfo info = store.getTask(url);
        if (info == null)
        {
          this.notificationManager.cancel(notificationId);
          return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The intent names no target, so the notification carries a PendingIntent that opens
        // nothing specific.
        this.pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (progress == 0)
        {
          Notification newNotification = new Notification(android.R.drawable.stat_sys_download, new StringBuilder(String.valueOf(info.title)).append(strings[5]).toString(), System.currentTimeMillis());
          this.notifications.put(url, newNotification);
          this.notification = ((Notification) this.notifications.get(url));
        }
        else
        {
          this.notification = ((Notification) this.notifications.get(url));
        }
        // The text is the task title, a table string and the progress number; for example,
        // progress 40 ends the text with "40".
        this.notification.setLatestEventInfo(this.context, strings[4], new StringBuilder(String.valueOf(info.title)).append(strings[6]).append(Integer.valueOf(progress).toString()).append("").toString(), this.pendingIntent);
        this.notificationManager.notify(notificationId, this.notification);
      }


    
    @Override
	public void onEnabledChanged(boolean enabled) {
    	Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        this.notification = new Notification(android.R.drawable.stat_sys_download, this.strings[3], System.currentTimeMillis());        
        this.notification.setLatestEventInfo(this.context, this.strings[4], this.strings[3], this.pendingIntent);
        
        if (enabled){
        	notificationManager.notify(updateNotificationId, this.notification);
        }else{
        	notificationManager.cancel(updateNotificationId);
        }
	}

    @Override
	public void onQueueEmpty() {
    	 downloadDir =DownloadUtils.getCacheDirPath(context);
	}
	/**
	 * Built once at class load; methods pick entries by index, so the order of entries must stay
	 * as is.
	 */
	private static final String strings[] = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), 
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
	
	/**
	 * Gives other classes in the package access to the private sendUpdateMessage.
	 */
	static void dispatchUpdate(DownloadManager2 manager)
	  {
		  manager.sendUpdateMessage();
	  }
	  
	  /**
	   * Gives other classes in the package access to the private onDownloadError.
	   */
	  static void dispatchError(DownloadManager2 manager,String url)
	  {
		  manager.onDownloadError(url);
	  }
	
	   /**
	    * Only a one-character input is altered, by XOR with 0x7C; longer or empty input is
	    * returned unchanged.
	    */
	   private static char[] toXorChars(String paramString)
	   {
	     char[] arrayOfChar = paramString.toCharArray();
	     if (arrayOfChar.length == 1)
	    	 arrayOfChar[0] = (char)(0x7C ^ arrayOfChar[0]);
	     return arrayOfChar;
	   }
	   
	   /**
	    * XORs each char in place with a key chosen by position mod 5 and returns the interned
	    * result; for example, position 7 gives 7 % 5 = 2 and uses key 0x57.
	    */
	   private static String decodeString(char[] paramArrayOfChar)
	   {
	     char[] arrayOfChar = paramArrayOfChar;
	     int i = arrayOfChar.length;
	     int j = 0;
	     while (j < i)
	     {
	       int key;
	       switch (j % 5)
	       {
	       case 0:
	         key = 0x68;
	         break;
	       case 1:
	         key = 0x47;
	         break;
	       case 2:
	         key = 0x57;
	         break;
	       case 3:
	         key = 0x26;
	         break;
	       default:
	         key = 0x7C;
	         break;
	       }
	       arrayOfChar[j] = (char)(arrayOfChar[j] ^ key);
	       j++;
	     }
	     return new String(arrayOfChar).intern();
	   }
}

package com.welvefen.download;

import android.content.Context;
import android.os.Environment;

import com.welvefen.adlib_android.AdCache;
import com.welvefen.adlib_android.AdParams;
import com.welvefen.adlib_android.AdRequester;
import com.welvefen.adlib_android.AdException;
import com.welvefen.adlib_android.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadManager implements RecordListener{
	 private static DownloadManager instance = null;

	 private AdCache dataSource = null;

	 private HashMap records = new HashMap();
	 private boolean enabled = true;
	 private String storagePath = "";
	 private DownloadListener3 listener = null;
	 private boolean initPending = true;
	 private HashMap tasks = new HashMap();
	
	 private final String taskKey = encodedStrings[11];
	 private final String callbackKey = encodedStrings[12];
	  
	 private HashMap pendingRecords = new HashMap();
	 private final String retryCountKey = encodedStrings[0];	
		
	 private final String urlKey = encodedStrings[10];
	 private final String typeKey = encodedStrings[9];
	 private final String nameKey = encodedStrings[5];
	 private final int expireMillis = 300000;
		
	 private Context context = null;

	 public static synchronized DownloadManager getInstance(Context context, DownloadListener3 listener, AdCache accessor, String storagePath){
	        if(instance == null) {
	        	DownloadManager.instance = new DownloadManager(context, listener, accessor, storagePath);
	        }
	        return instance;
	 }
	
	 // The constructor
	 private DownloadManager(Context context, DownloadListener3 listener, AdCache accessor, String storagePath){
		this.context = context;
		this.listener = listener;
		this.dataSource = accessor;
		this.storagePath = storagePath;
	}
	
	public void updateTask(String url){
		DownloadInfo curInfo = dataSource.getDownloadInfo(url);
		
		HashMap taskRec = (HashMap) this.tasks.get(url);
	
		DownloadInfo info = (DownloadInfo) taskRec.get(taskKey);
		info.packageName = curInfo.packageName;
		
		taskRec.put(this.taskKey, info);
		this.tasks.put(url, taskRec);
	}
	
	public void configure(boolean value, String storagePath){
		this.enabled = value;
		this.storagePath = storagePath;
	}
	
	
	public void addTask(DownloadInfo info, DownloadTask2 task){
		boolean exists =DownloadUtils.isExternalStorageMounted();
		if (!exists) return;
		HashMap record = new HashMap();
		record.put(taskKey, info);
		if (task != null){
			Logger.info(encodedStrings[13] + info.url + encodedStrings[15]);
			record.put(callbackKey, task);	
		}			
		synchronized(this.tasks){
			this.tasks.put(info.url, record);
		}

		if (!((HashMap) this.tasks.get(info.url)).containsKey(callbackKey)) {
			Logger.info(encodedStrings[14]);
		}
		
	}

	public void loadTasks(){
		HashMap map = dataSource.getReportRecords();

		synchronized(this.records){
		    for(Map.Entry e : (Set<Map.Entry>) map.entrySet())   //There are key:value pairs in the Map, the pairs being in the form of Map.Entry objects.
		    {
		    	if (!this.records.containsKey(e.getKey())){
		    		this.records.put((String) e.getKey(), (HashMap) e.getValue());
		    	}
		    }
		}

		map = dataSource.getPendingRecords();
		synchronized(this.pendingRecords){
			for(Map.Entry e : (Set<Map.Entry>) map.entrySet())   //There are key:value pairs in the Map, the pairs being in the form of Map.Entry objects.
			{
				if (!this.pendingRecords.containsKey(e.getKey())){
					HashMap value = (HashMap) e.getValue();
					value.put(this.retryCountKey, "0");
					this.pendingRecords.put((Long) e.getKey(), value);
				}
			}
		}

		List lst = dataSource.getDownloadList();


		synchronized(this.tasks){
			Iterator<DownloadInfo> ite = lst.iterator();
			while(ite.hasNext()){
				DownloadInfo info = ite.next();
				if (!this.tasks.containsKey(info.url)){
					if (this.enabled){
						this.addTask(info, null);	
					}
				}
			}
		}
		

		  this.resumeTasks();
		  this.reportCount();
	}
	
	public DownloadInfo getTask(String url){
		HashMap rec = (HashMap) this.tasks.get(url);
		if (rec == null){

			Map map = dataSource.getDownloadMap();

			for(Map.Entry e : (Set<Map.Entry>) map.entrySet())   //There are key:value pairs in the Map, the pairs being in the form of Map.Entry objects.
			{
				DownloadInfo v = (DownloadInfo) e.getValue();
				if (v.url.equalsIgnoreCase(url)){
					return v;
				}
			}

	        return dataSource.getDownloadInfo(url);
		}
		else{
	        return  dataSource.getDownloadInfo(url);
		}		
	}
	
	public void setCallback(String url, DownloadTask2 task){
		HashMap rec = (HashMap) this.tasks.get(url);
		if (rec == null) return;
		
		if (task == null){
			rec.remove(callbackKey);
		}
		else{
			rec.put(callbackKey, task);
		}
	
		synchronized(this.tasks){
			this.tasks.put(url, rec);
		}
	}

	private void resumeTasks(){
		boolean passThrough = DownloadUtils.reverseLoop;
		

		if (!this.enabled ){
			String dataDir = DownloadUtils.getCacheDirPath(this.context);
		
			try{
				if (dataDir != "") {
					this.configure(true, dataDir);
				}
			}
			catch(Exception e){
				throw e;
			}	
			
			this.listener.onQueueEmpty();
		}
	
		//resume tasks if connected
		if (DownloadUtils.isNetworkConnected(this.context)){
			//hand tasks without a callback to the listener
			synchronized(this.tasks){
				Iterator ite = this.tasks.entrySet().iterator();
				while(!passThrough && ite.hasNext()){
			        Map.Entry pairs = (Map.Entry)ite.next();
			        HashMap rec = (HashMap) pairs.getValue();
			        if (!rec.containsKey(this.callbackKey) && this.enabled){
						try{
							this.listener.onDownloadReady((DownloadInfo) rec.get(this.taskKey));
						}
						catch(Exception e){
							Logger.info(e.toString());
						}
			        }	        
				}
			}
		
			ArrayList downTasks = new ArrayList();
			synchronized(this.pendingRecords){			
				Iterator ite = this.pendingRecords.entrySet().iterator();
				while(!passThrough && ite.hasNext()){
					Map.Entry pairs = (Map.Entry)ite.next();
					HashMap record = (HashMap) pairs.getValue();
	
					Object retryCntRec = record.get(this.retryCountKey);
					try {
						if (retryCntRec == null){
							record.put(this.retryCountKey, "0");
						}
					}
					catch (Exception e ) {
						throw e;
					}
		
					int retryCount;
					try {
						retryCount = Integer.valueOf(retryCntRec.toString());
						if (retryCount == 0 ){
							dataSource.markPendingRecordSending((Long) pairs.getKey());	
							record.put(this.retryCountKey, "1");
						
							DownloadTask3 newTask = new DownloadTask3(this.context, this, (String) record.get(this.typeKey), (String) record.get(this.urlKey), (Long)pairs.getKey(), (String) record.get(this.nameKey));
							downTasks.add(newTask);
						}	  
					
					}
										
					catch(Exception e){
						throw e;
					}		  
				}
			}
	
			Iterator run = downTasks.iterator();
			while(!passThrough && run.hasNext()){   
				DownloadTask3 task = (DownloadTask3) run.next();
				task.start();
			}
		}

		//report expired install records
		synchronized(this.records){
			Iterator ite = this.records.entrySet().iterator();
			while(!passThrough && ite.hasNext()){
				Map.Entry pairs = (Map.Entry)ite.next();
				HashMap record = (HashMap) pairs.getValue();
	
				//check if expired
				if (Long.valueOf((String) record.get(encodedStrings[3])) + this.expireMillis < System.currentTimeMillis()) {
					String installStatus = this.buildInstallStatus((String) record.get(encodedStrings[7]), Long.valueOf((String) record.get(encodedStrings[6])));
					this.reportResult((String) pairs.getKey(), installStatus);
					ite.remove();
					
				}	  
			}
		}
	}
	 
	
	public void installTask(String downloadUrl){
		DownloadInfo task = this.getTask(downloadUrl);
			
	  boolean existed = DownloadUtils.isExternalStorageMounted();
    
    if (existed) {
    	this.storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + encodedStrings[20];
	  }
    else {
    	this.storagePath = "";
    }
	  
		String filePath = DownloadUtils.joinPath(this.storagePath, task.fileName);
    
    Logger.info(encodedStrings[21]);
    //record download
    this.recordDownload(downloadUrl, task.packageName, task.reportParams, task.reportName);
    
    	if (isPlainFileName(task.fileName)) {
    		DownloadUtils.installApk(this.context, filePath);
    	}
	}

	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && name.equals(new File(name).getName())
				&& !name.equals(".") && !name.equals("..");
	}
	
	public void recordDownload(String appUrl, String pkg, String params, String reportName){
    boolean installed = DownloadUtils.isPackageInstalled(context, pkg);
    long timestamp = System.currentTimeMillis()+0;
    int updateResult = dataSource.addReportRecord(timestamp, pkg, appUrl, installed, params, reportName);
	  
	  HashMap origin = new HashMap();
		origin.put(encodedStrings[3], Long.valueOf(timestamp).toString());
		origin.put(encodedStrings[7], pkg);
		origin.put(encodedStrings[2], params);
		origin.put(encodedStrings[5], reportName);
		origin.put(encodedStrings[6], String.valueOf(updateResult));


	  new AdParams(origin);	 

		//add with duplication filter
		synchronized(this.records){
			Iterator ite = this.records.entrySet().iterator();
			while(ite.hasNext()){
				Map.Entry pairs = (Map.Entry)ite.next();
				HashMap rec = (HashMap) pairs.getValue();

				if (((String) rec.get(encodedStrings[7])).equals(pkg)){
					ite.remove();
					this.records.remove(pairs.getKey());
				}
			}
			
			this.records.put(appUrl, origin);
		}

	}
	
	
	public void finishTask(String url){
    DownloadInfo task = this.getTask(url);
    if (task == null){
    	Logger.info(encodedStrings[17] + url);
    	return;
    }

    if (task.reportUrl == null){
    	Logger.info(encodedStrings[18] + url);
    }
    if (task.reportName == null){
    	Logger.info(encodedStrings[16] + url);
    }
	  
    String requestType = AdRequester.getRequestType(2);
    String urlA = task.reportUrl;
    String reportName = task.reportName;
	  this.saveRecord(url, requestType, urlA, reportName, false);
    
    //pop from tasks 
		synchronized(this.tasks){
			this.tasks.remove(url);
		}

    this.installTask(url);

	}
	
	
		private void insertRecord(String url, String category, String urlA, String path){
			this.saveRecord(url, category, urlA, path, false);
		}
		
		private void saveRecord(String url, String category, String urlA, String path, boolean resume){
			HashMap map = new HashMap();
			map.put(this.retryCountKey, "0");
			map.put(this.urlKey, AdRequester.formatValue(urlA));
			map.put(this.typeKey, category);
			map.put(this.nameKey, AdRequester.formatValue(path));
			
			Long currentTimestamp = System.currentTimeMillis();
			this.dataSource.addPendingRecord(currentTimestamp, map);
	  	  
			synchronized(this.pendingRecords){
				this.pendingRecords.put(currentTimestamp, map);
			}
			
			if (resume){
				this.resumeTasks();
			}
		}
		
		private void reportResult(String url, String installStatus){			
			String urlB = "";
			try{
				HashMap record = (HashMap) this.records.get(url);
				HashMap params = new HashMap();
				params.put(encodedStrings[1], installStatus);
				
				String urlA = AdRequester.formatValue((String) record.get(encodedStrings[2]));
				String path = (String) record.get(this.nameKey);
					 
				new AdParams(record);
				if (urlA != null && urlA.trim().length() > 0){
					try{
						AdParams urlParams = new AdParams(urlA);
						params = AdRequester.mergeParams(params, urlParams);
					}catch(AdException e){
						e.printStackTrace();
					}
					
				}
				dataSource.removeReportRecord(Long.valueOf((String) record.get(encodedStrings[3])).longValue());
		    
				if (installStatus.length() == 2){
					if (Integer.valueOf(installStatus.substring(1)).intValue() == 1){
		      //delete apk
						Logger.info(encodedStrings[4]);
		      this.deleteFile(url);
					}
					else{
		      this.reportCount();
					}
				}
				

				urlB = AdRequester.formatParams(new AdParams(params).toString()); 

			  this.insertRecord(url, AdRequester.getRequestType(3), urlB, path);
			}
			
			catch(Throwable t){
				throw sneakyThrow(t);
			}
				
				
			return ;
			
	}		
		
	public void reportCount(){		
		int pendingCount = dataSource.getPendingDownloads().size();
		
		if (this.listener != null){
			this.listener.onPendingCountChanged(pendingCount);
		}else{
			if (this.initPending){
			    this.initPending = false;
				
				if (this.context != null){
					boolean started = DownloadUtils.startUpdateService(this.context);
					if (started){
						DownloadUtils.startUpdateService(this.context);
					}	
					else{
						this.listener = DownloadManager2.getInstance(this.context);
						this.listener.onPendingCountChanged(pendingCount);								
					}
				}
			}
		}
	}
		
	public void cancelTask(String url){
		synchronized(this.tasks){
			this.tasks.remove(url);        
		}

		Logger.info(encodedStrings[22]);
		this.deleteFile(url);
	}
	
	public void deleteFile(String url){
		DownloadInfo task = this.getTask(url);
		if (task != null){
			this.dataSource.deleteDownload(url);
		
			if (!isPlainFileName(task.fileName)) {
				return;
			}
			String filePath = DownloadUtils.joinPath(this.storagePath, task.fileName);
			File  toBeDeleted = new File(filePath);
			
			if (toBeDeleted.exists()) {
				toBeDeleted.delete();
			}
		}
	}

	private String buildInstallStatus(String pkg, Long installedBefore){
		boolean installed = DownloadUtils.isPackageInstalled(this.context, pkg);
		String status = installedBefore.toString();
		if (installed){
			status =  status + "1";
		}	
		else{
			status =  status + "0";
		}
		return status;
	
	}
	
	@Override
	public void onRecordRemoved(Long rowId){
		dataSource.deletePendingRecord(rowId);
		Logger.info(encodedStrings[19] + rowId);
	}
	
	@Override
	public void onRecordError(Long rowId, String err){
		dataSource.markPendingRecordFailed(rowId);
		Logger.info(encodedStrings[8] + err);
		
		synchronized(this.pendingRecords){
			HashMap row = (HashMap) this.pendingRecords.get(rowId);
    	row.put(this.retryCountKey, "0");
		}

	}



    private static final String[] encodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),xorDecode(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 0x3d);
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant with a five-value repeating key
    private static String xorDecode(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 61;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        //noinspection NewStringCall
        return new String(cs).intern();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

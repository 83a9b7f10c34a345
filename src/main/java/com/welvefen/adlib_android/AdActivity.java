/*
 * AdActivity is an Android screen that, depending on intent extras, shows either a list of cached
 * download entries under a banner or an in-app browser page for an ad. onCreate chooses the mode
 * and fills the fields that later calls read: url, extraData, closable, delay, noNetwork, adCache
 * and ads. Package-level static accessors let other classes in the package read and change these
 * fields without making them public. submitAd saves an ad's download details into AdCache and
 * hands the task to DownloadManager. confirmToServer records a timestamped report entry in the
 * same cache, and onResume reloads the cached entries so the list stays current.
 */
package com.welvefen.adlib_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvefen.download.DownloadInfo;
import com.welvefen.download.DownloadManager;
import com.welvefen.download.DownloadManager2;
import com.welvefen.download.DownloadUtils;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;

public class AdActivity extends Activity{
	/**
	 * Starts true and is read or changed only through isActive and setActive.
	 */
	private boolean active = true;
	private Context context;
	private WebView webView;
	private boolean closable;
	/**
	 * Display scale that turns dp sizes into pixels; for example, the 40 dp banner is 80 px tall
	 * at density 2.0.
	 */
	private float density;
	/**
	 * Raw map loaded from adCache.getAll(); the adapter reads it directly, so it must be loaded
	 * before the list asks for rows.
	 */
	HashMap ads = null;
	/**
	 * Set only in list mode, which is how onResume knows whether there is a list to refresh.
	 */
	private AdCache adCache = null;
	private String url;
	Button backButton;
	Bitmap backBitmap;
	Bitmap backDisabledBitmap;
	Button forwardButton;
	Bitmap forwardBitmap;
	Bitmap forwardDisabledBitmap;
	/**
	 * Leftover ad parameters as a string; submitAd and confirmToServer parse it back into
	 * AdParams. In browser mode, a missing extra becomes an empty string.
	 */
	private String extraData = null;
	private CustomAdapter adapter = null;

	private final static int CODE_DOWNLOAD = 100;

	@SuppressWarnings("unused")
	private final static int CODE_CONFIRM = 110;

	private boolean layoutAdded = false;
	/**
	 * Set only in the connected noNetwork branch and stays 0 otherwise.
	 */
	private int delay;
	private RelativeLayout banner = null;

	/**
	 * Boxed value that getNoNetwork unboxes, so it must be set before that call; an early finish
	 * in onCreate returns before it is assigned.
	 */
	private Boolean noNetwork;

	/**
	 * Strings looked up by index throughout the class as intent extra keys, parameter names, log
	 * text and toast text. Each is built once at class load by decodeChars followed by
	 * decodeString, so adding or reordering entries shifts every index used below.
	 */
	private static final String[] encodedStrings = {
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(encodedStrings[7]);

		Intent i = getIntent();
		// The same boolean extra selects fullscreen here and list mode further down.
		if (i.getBooleanExtra(encodedStrings[8], false)) {
			// requestWindowFeature must run before any setContentView, so both branches request no
			// title before content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		context = this.getApplicationContext();
		// Without mounted external storage, the screen shows a long toast and finishes before any
		// field below is set.
		if(!DownloadUtils.isExternalStorageMounted()){
			Toast.makeText(context, encodedStrings[9], Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		noNetwork = i.getBooleanExtra(encodedStrings[13], false);
		
		try{
			density = getResources().getDisplayMetrics().density;
			// List mode places a fixed-height banner on top and a ListView under it.
			if (i.getBooleanExtra(encodedStrings[8], false)){
				closable = i.getBooleanExtra(encodedStrings[4], true);
				createBanner();
				LinearLayout layout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				layout.setLayoutParams(layoutParams);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(banner);
				layoutAdded = true;
				if(i.getBooleanExtra(encodedStrings[1], false)){
					// Both branches get the cache instance for the same APK directory.
					adCache = AdCache.getInstance(context, DownloadUtils.getApkDirPath());
				}else{
					adCache = AdCache.getInstance(context, DownloadUtils.getApkDirPath());
				}
				ads = adCache.getAll();
				ListView lv = new ListView(context);
				lv.setCacheColorHint(0);
				lv.setBackgroundColor(0xff000000);
				lv.setDividerHeight(1);
				lv.setFastScrollEnabled(true);
				lv.setVerticalFadingEdgeEnabled(false);
				lv .setHorizontalFadingEdgeEnabled(false) ;
				// Weight 1 lets the list take all the height left under the banner.
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1);
				layout.addView(lv,layoutParams);
				adapter =new CustomAdapter(this,context);
				lv.setAdapter(adapter);
				setContentView(layout);
				
			}else if(noNetwork){
				if(DownloadUtils.isNetworkConnected(context)){
					AdParams tempParams=(AdParams) i.getSerializableExtra(encodedStrings[2]);
					
					if(tempParams!=null){
						try {
							String newUrl = tempParams.getString(encodedStrings[10]);
							delay = tempParams.getInt(encodedStrings[14]);
							// url is what follows the first match of the marker string, skipping 4
							// characters from the match. If the match is at index 10, url starts
							// at character 14; if there is no match, indexOf gives -1 and url
							// starts at character 3.
							int index = tempParams.getString(encodedStrings[6]).indexOf(encodedStrings[12]);
							url = tempParams.getString(encodedStrings[6]).substring(index+4);
							url =url.replace("", "");
							closable = true;
							// The three keys already used are removed, so extraData carries only
							// the remaining parameters.
							tempParams.remove(encodedStrings[6]);
							tempParams.remove(encodedStrings[10]);
							tempParams.remove(encodedStrings[14]);
							extraData = tempParams.toString();
							setContentView(new AdBrowserLayout(this, this, newUrl));
						} catch (AdException e) {
							e.printStackTrace();
						}
					}
				}else{
					setContentView(new AdWebContainer(this, context));
				}
				
				// This service is started in the noNetwork path whether or not a connection was
				// found.
				Intent intent = new Intent(encodedStrings[5]);
				intent.putExtra(encodedStrings[0], true);
				startService(intent);
					
			}else{
				// Browser mode takes url from the intent's data URI, using the same marker rule,
				// and loads the page named in a string extra.
				String strURL = getIntent().getDataString();
				String pageUrl = getIntent().getStringExtra(encodedStrings[11]);
				try {
					extraData = getIntent().getStringExtra(encodedStrings[3]);
					if (extraData == null) extraData = "";
				}catch (Exception e) {
					throw e;
				}
				int index = strURL.indexOf(encodedStrings[12]);
				url = strURL.substring(index + 4);
				url = url.replace("", "");
				closable = getIntent().getBooleanExtra(encodedStrings[4], true);
				setContentView(new AdBrowserLayout(this, this, pageUrl));
				
			}
		}catch (Exception e) {
			throw e;
		}
	}
	
	
	// Second XOR pass over the obfuscated characters
	private static String decodeString(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			// Position i uses the key chosen by i % 5 and changes the array in place; for example,
			// position 7 gives 7 % 5 = 2 and uses 102.
			switch (i % 5) {
				case 0:
					chars[i] ^= 4;
					break;
				case 1:
					chars[i] ^= 66;
					break;
				case 2:
					chars[i] ^= 102;
					break;
				case 3:
					chars[i] ^= 73;
					break;
				default:
					chars[i] ^= 116;
					break;
			}
		}
		// Interning lets equal results share one String instance.
		return new String(chars).intern();
	}


	// First XOR pass, applied only to strings shorter than two characters
	private static char[] decodeChars(String input) {
		char[] chars = input.toCharArray();
		// Only a one-character input changes here. Because decodeString then applies 4 at position
		// 0, the combined key for that character is 116 ^ 4 = 112.
		if (chars.length == 1) {
			chars[0] ^= 116;
		}
		return chars;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so default key handling applies and Back finishes the screen.
		return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(encodedStrings[20]);
		// adCache and adapter are both set only in list mode, so a non-null cache means the
		// adapter exists too.
		if (adCache != null) {
			ads = adCache.getAll();
			// Makes the ListView query getCount and getView again against the reloaded map.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(encodedStrings[15]);
		// Any exception during cleanup is swallowed, including when no WebView was ever attached,
		// so destruction finishes.
		try {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}catch (Exception e) {
		}
	}
	
	private void startDownload(int id) {
		// Looks up the cached entry and asks the shared DownloadManager to install that entry's
		// task.
		DownloadInfo info = (DownloadInfo) ads.get(id);
		DownloadManager downloadManager = DownloadManager.getInstance(context, null, 
				adCache, DownloadUtils.getCacheDirPath(context));
		downloadManager.installTask(info.taskKey);
	}
	
	private void showConfirmDialog(final int id) {
		DownloadInfo info = (DownloadInfo) ads.get(id);
		// The positive button gets the entry to download; the negative button gets a listener that
		// cancels the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(encodedStrings[23])
			.setMessage(new StringBuilder(encodedStrings[22])
								.append(info.name).append(encodedStrings[21]).toString())
			.setPositiveButton("", new AdActivityDownloadListener(this, info))
			.setNegativeButton("", new CancelDialogListener(this)).create();
		builder.show();
	}
	
	private void createBanner() {
		try {
			banner = new RelativeLayout(context);
			banner.setId(0);
			
			// The banner is full width and 40 dp tall.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(40 * density));
			banner.setLayoutParams(layoutParams);
			// The background comes from an asset image. Any failure is swallowed and leaves the
			// banner without a background.
			InputStream is=getResources().getAssets().open(encodedStrings[29]);
			Bitmap bm=BitmapFactory.decodeStream(is);
			is.close();
			banner.setBackgroundDrawable(new BitmapDrawable(bm));
		}catch (Exception e){
			
		}
	}
	
	private void submitAd(String strUrl, String filepath, String taskKey, String pkgName, long fileSize) {
		// Without external storage, a short toast is shown and nothing is saved.
		if (!ManifestReporter.isExternalStorageMounted()) {
			Toast.makeText(context, encodedStrings[28], Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap queries = AdRequester.parseQuery(strUrl);
		try {
			boolean hasKey = false;
			AdParams params = new AdParams(extraData);
			// If the URL query lacks this key, it is copied from extraData and report values are
			// built below. If the query already has it, hasKey is true and the three report
			// strings stay empty.
			if (!queries.containsKey(encodedStrings[27])) {
				queries.put(encodedStrings[27], params.getString(encodedStrings[27]));
				hasKey = false;
			}else {
				hasKey = true;
			}
			// The key is removed from params so that mergeParams takes it from the queries.
			params.remove(encodedStrings[27]);
			String reportUrl = null;
			// The report URL is the query's value, URL-decoded with the charset name at index 24;
			// when the query has no such value, it is the host of strUrl.
			if (!queries.containsKey(encodedStrings[26])) {
				reportUrl = ManifestReporter.extractHost(strUrl);
			}else {
				reportUrl = URLDecoder.decode((String) queries.get(encodedStrings[26]), encodedStrings[24]);
			}
			
			HashMap tempParams = AdRequester.mergeParams(queries, params);
			params = new AdParams(tempParams);
			String reportName = null;
			String installParams = null;
			String clickParams = null;
			if (hasKey) {
				reportName = "";
				installParams = "";
				clickParams = "";
			}else {
				reportName = AdRequester.buildParam(context, 2, params, false,  noNetwork);
				installParams = AdRequester.buildParam(context, 3, params, false,  noNetwork);
				clickParams = AdRequester.buildParams(context, 0, new HashMap(), false, 0, noNetwork);
			}
			
			// Both branches save the same record and install the task the same way. If
			// startUpdateService returns true, it is called again after saving; otherwise
			// DownloadManager2 is initialised.
			boolean isDownloadServiceRunning = DownloadUtils.startUpdateService(context);
			if (isDownloadServiceRunning) {
				AdCache cache = AdCache.getInstance(context, DownloadUtils.getApkDirPath());
				boolean downloaded = cache.save(strUrl, params.get(encodedStrings[27]).toString(),
						reportUrl, params.toString(), reportName, installParams, clickParams);
				// A task key is looked up only when save returns true, and nothing is installed
				// when no key is found.
				if (downloaded) {
					taskKey = cache.getTaskKey(strUrl);
					if (taskKey != null) {
						DownloadManager m = DownloadManager.getInstance(context, null,
								cache, DownloadUtils.getCacheDirPath(context));
						if (m != null){
							m.installTask(taskKey);
						} else {
							// A null manager leads to a short toast instead of an install.
							Toast.makeText(context, encodedStrings[25], Toast.LENGTH_SHORT).show();
						}
					}
				}
				DownloadUtils.startUpdateService(context);
			}else {
				AdCache cache = AdCache.getInstance(context, DownloadUtils.getApkDirPath());
				boolean downloaded = cache.save(strUrl, params.get(encodedStrings[27]).toString(),
						reportUrl, params.toString(), reportName, installParams, clickParams);	
				if (downloaded) {
					taskKey = cache.getTaskKey(strUrl);
					if (taskKey != null) {
						DownloadManager m = DownloadManager.getInstance(context, null,
								cache, DownloadUtils.getCacheDirPath(context));
						if (m != null){
							m.installTask(taskKey);
						} else {
							Toast.makeText(context, encodedStrings[25], Toast.LENGTH_SHORT).show();
						}
					}
				}
				DownloadManager2.getInstance(context).init();
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * These static helpers give other classes in the package access to the activity's private
	 * fields and methods.
	 */
	static WebView getWebView(AdActivity a) {
		return a.webView;
	}

	static void setWebView(AdActivity a, WebView webView) {
		a.webView = webView;
	}

	static float getDensity(AdActivity a) {
		return a.density;
	}

	static Context getContext(AdActivity a) {
		return a.context;
	}

	static AdCache getAdCache(AdActivity a) {
		return a.adCache;
	}

	static CustomAdapter getAdapter(AdActivity a) {
		return a.adapter;
	}

	static int getDelay(AdActivity a) {
		return a.delay;
	}

	static boolean getNoNetwork(AdActivity a) {
		return a.noNetwork;
	}

	static String getUrl(AdActivity a) {
		return a.url;
	}

	static boolean isActive(AdActivity a) {
		return a.active;
	}

	static void setActive(AdActivity a, boolean active) {
		a.active = active;
	}

	static void startDownloadFor(AdActivity a, int id) {
		a.startDownload(id);
	}

	static void submitAdFor(AdActivity a, String strUrl, String filepath, String taskKey, String pkgName, long fileSize) {
		a.submitAd(strUrl, filepath, taskKey, pkgName, fileSize);
	}

	public void confirmToServer(String extraData){
		try {
			HashMap info = new HashMap();
			// Parses the field this.extraData, not the parameter of the same name.
			HashMap queries = AdRequester.mergeParams(new HashMap(), new AdParams(this.extraData));
			// The entry holds three values: parameters built for type 4, that type's name, and
			// base parameters built for type 0.
			info.put(encodedStrings[19], AdRequester.buildParams(context, 4, 
						queries, false, 0, noNetwork));
			info.put(encodedStrings[18], AdRequester.typeName(4));
			info.put(encodedStrings[16], AdRequester.buildParams(context, 0, new HashMap(), 0, noNetwork));
			
			Logger.info(new StringBuilder(encodedStrings[17]).append(info).toString());	
			AdCache adCache;
			// In both branches the entry is recorded with the current time; the offline branch
			// also initialises DownloadManager2.
			if (AdRequester.isOnline(context)) {			
				adCache = AdCache.getInstance(context, DownloadUtils.getApkDirPath());
				adCache.record(System.currentTimeMillis(), info);
				AdRequester.isOnline(context);
			}else{
				adCache = AdCache.getInstance(context, DownloadUtils.getApkDirPath());
				adCache.record(System.currentTimeMillis(), info);

				DownloadManager2.getInstance(context).init();
			}
		} catch (AdException e) {
			e.printStackTrace();
		}
	}

	/**
	 * List adapter over the activity's ads map. Each row is a new AdItemLayout built for its
	 * entry, and convertView is never reused.
	 */
	public static class CustomAdapter extends BaseAdapter{
		private Context context;
		public static final String TAG = decodeString(decodeChars(""));
		final AdActivity activity;
		public CustomAdapter(AdActivity activity, Context context){
			super();
			this.activity = activity;
			this.context=context;
		}
		
		@Override
		public int getCount() {
			
			// The row count is the map size, so ads must already be loaded.
			return activity.ads.size();
		}

		@Override
		public Object getItem(int position) {
			
			return activity.ads.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Picks the entry by position in key-set order, rebuilding the key array on every
			// call.
			Object[] array=activity.ads.keySet().toArray();
			DownloadInfo info = (DownloadInfo) activity.ads.get(array[position]);
			AdItemLayout item=new AdItemLayout(activity, context, info);
			item.setBackgroundColor(0xff000000);
			
			return item;
		}
		
		

		// Second XOR pass over the obfuscated characters
		private static String decodeString(char[] chars) {
			int i = 0;
			for (int len = chars.length; i < len; i++) {
				// Same scheme as the activity's decoder with keys 15, 26, 115, 5 and 51; the
				// combined key for a one-character input is 51 ^ 15 = 60.
				switch (i % 5) {
					case 0:
						chars[i] ^= 15;
						break;
					case 1:
						chars[i] ^= 26;
						break;
					case 2:
						chars[i] ^= 115;
						break;
					case 3:
						chars[i] ^= 5;
						break;
					default:
						chars[i] ^= 51;
						break;
				}
			}
			return new String(chars).intern();
		}

		// First XOR pass, applied only to strings shorter than two characters
		private static char[] decodeChars(String input) {
			char[] chars = input.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 51;
			}
			return chars;
		}
	}
}

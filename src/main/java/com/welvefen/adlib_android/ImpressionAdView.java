/*
 * Shows a network-fetched ad in a popup window anchored over a host view, with a close button and
 * optional periodic refresh. A constructor stores placement, density, text color and publisher
 * settings in static fields and in AdRequester, then initialize sizes the ad and close button from
 * the ad unit and screen density. show requests an ad and configures the refresh timer. requestAd
 * fetches the ad and its image on a worker thread and posts the result to messageHandler, which
 * rebuilds the layout and displays a separate popup instance held in popupWindow. All state is
 * static, so the most recently constructed view's settings apply to every instance.
 */
package com.welvefen.adlib_android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ImpressionAdView extends PopupWindow {

	/**
	 * Shared by messageHandler, the update dialog and the worker threads. It is overwritten by
	 * each constructor.
	 */
	private static Context context;
	private static Timer refreshTimer = null;
	private static View parentView;
	private static Bitmap buttonBitmap = null;
	/** 根据不同的分辨率计算出来的密度**/
	private static double density = 0;
	private static int offsetX = 0;
	private static int offsetY = 0;
	/**
	 * The popup that is actually shown. Each constructor creates it through the private
	 * constructor, so the constructed instance itself is never displayed.
	 */
	private static ImpressionAdView popupWindow;
	private static int textColor;
	private static int adHeight;
	private static int btnWidth = 0;
	private static int btnHeight = 0;
	private static ImageButton closeButton;
	private static AdListener adListener;

	/*** 广告位类型**/
	private static AdSize adUnit;

	/**
	 * Handles two message kinds. 1 carries an ad result from requestAd. 2 carries a dialog builder
	 * from the update check in setRefreshInterval, so the dialog is shown on the handler's thread
	 * rather than on the worker thread.
	 */
	static Handler messageHandler = new Handler() {
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					AdData adInfo = (AdData) msg.obj;
					// A null obj is how requestAd signals that no ad was fetched. The listener is
					// told of the failure and the popup that is showing is left as it is.
					if (adInfo == null || adInfo.equals("")) {
						if (adListener != null) {
							try {
								adListener.onFailedToReceiveAd(popupWindow);
							} catch (Exception e) {
								Logger.warn(e.getMessage());
							}
						}
						return;
					}
					Bundle data = msg.getData();
					// Image bytes loaded by the worker thread; they travel in the message bundle
					// under the same "data" key requestAd uses.
					byte[] imageData = data.getByteArray("data");
					synchronized (this) {
						// The old popup is dismissed and the layout rebuilt from scratch on every
						// refresh, so no views from the previous ad are reused.
						popupWindow.dismiss();
						contentLayout = null;
						AdRequester.adShowing = true;
						AdContentView adContentView = new AdContentView(adInfo,
								context, true, ImpressionAdView.getAdHeight(),
								ImpressionAdView.getDen(), AdRequester.screenFlag, imageData, 0,
								null);
						adContentView.setTextColor(ImpressionAdView.getTextColor());
						contentLayout = new RelativeLayout(context);
						RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT);
						contentLayout.setLayoutParams(flp);
						contentLayout.addView(adContentView);
						AdContentView.setCurrent(null);
						// Sized from btnWidth and btnHeight, which initialize derives from the
						// asset bitmap; if the bitmap failed to load, both stay 0.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								getBtnWidth(), getBtnHeight());
						closeButton = new ImageButton(context);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						closeButton.setId(2);
						closeButton.setLayoutParams(params);
						try {
							closeButton.setBackgroundDrawable(new BitmapDrawable(
									buttonBitmap));
						} catch (Exception e) {
						}
						closeButton.setOnClickListener(new View.OnClickListener() {
							public final void onClick(View v) {
								ImpressionAdView.close();
							}
						});
						// With no parent view, the content is set but nothing is shown and
						// onReceiveAd is not called.
						View parent = parentView;
						try {
							popupWindow.setContentView(contentLayout);
							if (parent != null) {
								popupWindow.setHeight(getAdHeight());
								popupWindow
										.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
								popupWindow.showAtLocation(parent,
										Gravity.NO_GRAVITY, offsetX, offsetY);
								// The popup is first shown with fill-parent width and then resized
								// to the computed ad width and height at the same offsets.
								popupWindow.update(offsetX, offsetY,
										getAdWidth(), getAdHeight());
								if (adListener != null) {
									try {
										adListener.onReceiveAd(popupWindow);
									} catch (Exception e) {
										Logger.warn(e.toString());
									}
								}
							}
						} catch (Exception e) {
							// Any display failure is only logged; the listener hears neither
							// success nor failure in that case.
							Logger.error("Can not display an impressionAdView,please check params.");
						}
						// The close button is added last, so in the RelativeLayout it draws above
						// the ad content in the top-right corner. It is added even when showing
						// failed.
						contentLayout.addView(closeButton, params);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
				builder.show();
				break;
			}
		}
	};

	private static int adWidth;

	/**
	 * The four constructors differ only in where the publisher id comes from and whether the ad
	 * unit is given or defaults to BANNER. Each one overwrites all shared static state.
	 */
	public ImpressionAdView(Context context, View view, int x, int y,
			int textColor, boolean useTimer, int[] size) {
		super(context);
		// A null view is only reported, and construction continues.
		if (view == null)
			AdRequester.reportError("The parent view that you add is null,please check whether the parent view is initialized or is a real view.");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Density must be set before initialize, because every pixel size computed there
		// multiplies by it.
		setDen(dm.density);
		popupWindow = new ImpressionAdView(context);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		ImpressionAdView.context = context;
		ImpressionAdView.offsetX = x;
		ImpressionAdView.offsetY = y;
		AdRequester.init(context);
		AdRequester.setUseTimer(useTimer);
		setTextColor(textColor);
		parentView = view;
		// With no id passed in, the publisher id is read through AdRequester from the context.
		String pubId = AdRequester.getPublisherId(context);
		AdRequester.setPublisherId(pubId);
		AdRequester.setAdSize(size);
		// The ad unit must be stored before initialize, which reads its type, width and height.
		setAdUnit(AdSize.BANNER);// 设置广告类型
		initialize(context);
	}

	public ImpressionAdView(Context context, String pubId, View view, int x,
			int y, int textColor, boolean useTimer, int[] size) {
		super(context);
		if (view == null)
			AdRequester.reportError("The parent view that you add is null,please check whether the parent view is initialized or is a real view.");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		setDen(dm.density);
		popupWindow = new ImpressionAdView(context);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		ImpressionAdView.context = context;
		ImpressionAdView.offsetX = x;
		ImpressionAdView.offsetY = y;
		AdRequester.init(context);
		AdRequester.setUseTimer(useTimer);
		setTextColor(textColor);
		parentView = view;
		AdRequester.setPublisherId(pubId);
		AdRequester.setAdSize(size);
		setAdUnit(AdSize.BANNER);// 设置广告类型
		initialize(context);
	}

	protected ImpressionAdView(Context context, View view, int x, int y,
			int textColor, boolean useTimer, AdSize adUnit, int[] size) {
		super(context);
		if (view == null)
			AdRequester.reportError("The parent view that you add is null,please check whether the parent view is initialized or is a real view.");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		setDen(dm.density);
		popupWindow = new ImpressionAdView(context);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		ImpressionAdView.context = context;
		ImpressionAdView.offsetX = x;
		ImpressionAdView.offsetY = y;
		AdRequester.init(context);
		AdRequester.setUseTimer(useTimer);
		setTextColor(textColor);
		parentView = view;
		String pubId = AdRequester.getPublisherId(context);
		AdRequester.setPublisherId(pubId);
		AdRequester.setAdSize(size);
		setAdUnit(adUnit);// 设置广告类型
		initialize(context);
	}

	protected ImpressionAdView(Context context, String pubId, View view, int x,
			int y, int textColor, boolean useTimer, AdSize adUnit, int[] size) {
		super(context);
		if (view == null)
			AdRequester.reportError("The parent view that you add is null,please check whether the parent view is initialized or is a real view.");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		setDen(dm.density);
		popupWindow = new ImpressionAdView(context);
		popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		ImpressionAdView.context = context;
		ImpressionAdView.offsetX = x;
		ImpressionAdView.offsetY = y;
		AdRequester.init(context);
		AdRequester.setUseTimer(useTimer);
		setTextColor(textColor);
		parentView = view;
		AdRequester.setPublisherId(pubId);
		AdRequester.setAdSize(size);
		setAdUnit(adUnit);// 设置广告类型
		initialize(context);
	}

	static Context getAppContext() {
		return context;
	}

	protected static int getAdWidth() {
		return adWidth;
	}

	/**
	 * Although it is called on an instance, this writes the static listener, so the last listener
	 * set receives callbacks for every ad.
	 */
	public void setAdListener(AdListener adListener) {
		synchronized (this) {
			this.adListener = adListener;
		}
	}

	protected static void setAdWidth(int width) {
		adWidth = width;

	}

	protected static int getAdHeight() {
		return adHeight;
	}

	protected static void setAdHeight(int height) {
		adHeight = height;

	}

	protected static double getDen() {
		return density;
	}

	protected static void setDen(double den) {
		density = den;
	}

	protected static int getBtnWidth() {
		return btnWidth;
	}

	protected static void setBtnWidth(int width) {
		btnWidth = width;
	}

	protected static int getBtnHeight() {
		return btnHeight;
	}

	protected static void setBtnHeight(int height) {
		btnHeight = height;
	}

	private ImpressionAdView(Context context) {
		super(context);
	}

	/**
	 * 获取当前广告位类型
	 **/
	public static AdSize getAdUnit() {
		return adUnit;
	}

	protected static void setAdUnit(AdSize unit) {
		adUnit = unit;
	}

	/**
	 * One ad is requested at once only when the parent is visible; the timer's first refresh comes
	 * a full interval later.
	 */
	public void show(int seconds) {
		if (parentView.getVisibility() == View.VISIBLE) {
			requestAd();
		}
		ImpressionAdView.setRefreshInterval(seconds);
	}

	/**
	 * Passing 0 turns off periodic refresh and cancels any running timer.
	 */
	public void show() {
		if (parentView.getVisibility() == View.VISIBLE) {
			requestAd();
		}
		ImpressionAdView.setRefreshInterval(0);
	}

	private static void initialize(Context context) {
		int cr = AdRequester.getScreenValue(context);
		// The screen value is stored either way. Only the flag differs, and it is false for values
		// from 200 to 300 inclusive.
		if (cr >= 200 && cr <= 300) {
			AdRequester.screenFlag = false;
			AdRequester.setScreenValue(cr);
		} else {
			AdRequester.screenFlag = true;
			AdRequester.setScreenValue(cr);
		}
		// 加载关闭按钮图片
		try {
			// The close-button bitmap is decoded only once and kept for later instances; if the
			// asset cannot be read, it stays null.
			if (buttonBitmap == null) {
				buttonBitmap = BitmapFactory.decodeStream(context.getAssets()
						.open("welvefen_btn.png"));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		int chnl = getAdUnit().getType();
		AdRequester.setChannel(chnl);
		// Channels 1 and 6 span the full display width. Others scale the unit width, e.g. width
		// 320 at density 1.5 gives 480 px. The cast to int truncates fractions.
		if (chnl == 1 || chnl == 6) {
			adWidth = context.getResources().getDisplayMetrics().widthPixels;
			adHeight = (int) (getAdUnit().getHeight() * density);
		} else {
			adWidth = (int) (getAdUnit().getWidth() * density);
			adHeight = (int) (getAdUnit().getHeight() * density);
		}
		if (buttonBitmap != null) {
			// The bitmap size is scaled by density, e.g. a 30 px image at density 2 gives a 60 px
			// button.
			btnWidth = (int) (density * buttonBitmap.getWidth());
			btnHeight = (int) (density * buttonBitmap.getHeight());
		}

		AdRequester.setPhoneNumber(AdRequester.getPhoneNumber(context));

		AdRequester.setSystemInfo(AdRequester.getSystemInfo());

		AdRequester.setMacAddress(AdRequester.getMacAddress(context));

		AdRequester.setPackageName(context.getPackageName());

		DeviceInfo.init(context);
		AdRequester.setModelCode(DeviceInfo.getModelCode(Build.MODEL));
		AdRequester.setLanguage(AdRequester.getLanguage(context));

		// This runs last, after every device field has been stored in AdRequester.
		new AdReporter(context);

	}

	/**
	 * 广告刷新时间范围40-120秒
	 */
	private static void setRefreshInterval(int refreshIntervalSeconds) {
		// Values are clamped so that non-positive becomes 0 (refresh off), 30 becomes 40, and 200
		// becomes 120. The last two log a warning. 40 seconds then gives 40000 ms.
		if (refreshIntervalSeconds <= 0) {
			refreshIntervalSeconds = 0;
		} else if (refreshIntervalSeconds < 40) {
			Logger.warn("Fresh ads Interval(" + refreshIntervalSeconds
					+ ") seconds must be >= " + 40);
			refreshIntervalSeconds = 40;
		} else if (refreshIntervalSeconds > 120) {
			Logger.warn("Fresh ads Interval(" + refreshIntervalSeconds
					+ ") seconds must be <= " + 120);
			refreshIntervalSeconds = 120;
		}

		refreshIntervalMillis = refreshIntervalSeconds * 1000;

		if (refreshIntervalMillis == 0) {
			setTimerEnabled(false);
		} else {
			setTimerEnabled(true);
		}
		// 获取版本更新信息
		if (!AdRequester.hasCheckedUpdate()) {
			// The update check runs on its own thread so that the network call stays off the
			// caller's thread. A blank URL ends it without showing a dialog.
			new Thread() {
				public final void run() {
					try {
						String updateUrl = AdRequester.getUpdateUrl(1);
						if (ManifestReporter.isBlank(updateUrl))
							return;
						Logger.warn("updateUrl:" + updateUrl);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("提示").setMessage("发现新版本软件");
						builder.setPositiveButton("下载新版",
								new DialogInterface.OnClickListener() {
									public final void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri.parse(updateUrl);
										intent.setData(content_url);
										// A new-task flag is needed because the context may not be
										// an Activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}
								});
						builder.setNegativeButton("下次再说",
								new DialogInterface.OnClickListener() {
									public final void onClick(
											DialogInterface dialog, int which) {
									}
								});
						Message msg = new Message();
						msg.what = 2;
						msg.obj = builder;
						messageHandler.sendMessage(msg);
					} catch (Exception e) {
						Logger.error("get updateUrl failed!");
					}
				}
			}.start();

		}
	}

	/**
	 * Starts a fixed-rate timer only when none exists and the interval is positive, so repeated
	 * calls do not stack timers. Otherwise it cancels and drops the timer.
	 */
	static private void setTimerEnabled(boolean enabled) {
		try {
			// Locking on the shared popup keeps calls from show and from focus changes from racing
			// over creating or cancelling the timer.
			synchronized (popupWindow) { // ensure thread access
				if (enabled && refreshIntervalMillis > 0) {
					if (refreshTimer == null) {
						refreshTimer = new Timer();
						refreshTimer.schedule(new TimerTask() {
							public final void run() {
								// Each tick requests an ad only while the parent is actually on
								// screen; hidden ticks are skipped, not queued.
								if (parentView.isShown()) {
									requestAd();
								}
							}
						}, refreshIntervalMillis, refreshIntervalMillis);
					}
				} else if (!enabled || refreshIntervalMillis == 0) {
					if (refreshTimer != null) {
						refreshTimer.cancel();
						refreshTimer = null;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private static int refreshIntervalMillis;
	private static Handler refreshHandler = null;

	/**
	 * Both the fetch and the image download run on a new thread. Success and failure are both
	 * posted as message 1, with the AdData (or null) in obj.
	 */
	private static void requestAd() {
		if (refreshHandler == null) {
			refreshHandler = new Handler();
		}

		new Thread() {
			public final void run() {
				try {
					AdData adInfo = AdRequester.fetchAd(context);
					if (adInfo != null && !adInfo.equals("")) {
						// Image bytes are loaded here on the worker thread so that the handler
						// only builds views.
						byte[] imageData = adInfo.loadData(adInfo.getResource(), true);
						Message msg = new Message();
						msg.obj = adInfo;

						Bundle data = new Bundle();
						data.putByteArray("data", imageData);
						msg.setData(data);
						msg.what = 1;
						messageHandler.sendMessage(msg);
					} else {
						Logger.error("cound't get an ad, the ad position is hidden");
						Message msg = new Message();
						msg.obj = adInfo;
						msg.what = 1;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Logger.error("Unhandled exception requesting a fresh ad.");
				}
			}
		}.start();
	}

	/**
	 * Focus loss stops refresh. Regaining focus restarts it only if a positive interval was set
	 * earlier.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		setTimerEnabled(hasFocus);
	}

	private static void setTextColor(int color) {
		// Forces full opacity by setting the alpha byte, e.g. 0x336699 becomes 0xff336699, and any
		// alpha passed in is overridden.
		ImpressionAdView.textColor = 0xff000000 | color;
	}

	protected static int getTextColor() {
		return textColor;
	}

	private static RelativeLayout contentLayout;

	/**
	 * Static, so the close button's listener can call it. adShowing is reset only when a layout
	 * existed, mirroring where messageHandler sets it true.
	 */
	public static void close() {
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
				if (contentLayout != null) {
					contentLayout.removeAllViews();
					contentLayout = null;
					AdRequester.adShowing = false;
				}
			} catch (Exception e) {
				// After a failed dismiss, the popup reference is dropped, so later close calls
				// skip the dismiss until a constructor creates a new one.
				popupWindow = null;
			}
		}
		Logger.debug("close");
	}

}

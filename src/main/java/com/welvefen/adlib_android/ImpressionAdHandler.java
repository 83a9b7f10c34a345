package com.welvefen.adlib_android;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvefen.download.DownloadManager2;
import com.welvefen.download.DownloadUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全屏广告处理
 * 
 *
 */
class ImpressionAdHandler extends Handler {
	ImpressionAdHandler(ImpressionAdView impressionAdView) {
        this.impressionAdView = impressionAdView;
    }
	final ImpressionAdView impressionAdView;
    private static final String[] strings = new String[] {
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
	};
    private static String decode(char[] charArray)
    {
      int index = 0;
      while (charArray.length > index)
      {
        switch (index % 5)
        {
        case 0:
          charArray[index] = (char)(charArray[index] ^ 0x1C);
          break;
        case 1:
          charArray[index] = (char)(charArray[index] ^ 0x1);
          break;
        case 2:
          charArray[index] = (char)(charArray[index] ^ 0x5D);
          break;
        case 3:
          charArray[index] = (char)(charArray[index] ^ 0x52);
          break;
        default:
          charArray[index] = (char)(charArray[index] ^ 0x75);
        }
        index++;
      }
      return new String(charArray).intern();
    }
    
    private static char[] toCharBuffer(String str)
    {
      char[] a = str.toCharArray();
      if (a.length == 1)
        a[0] =(char)(a[0] ^ 0x75);
      return a;
    }
	
	@Override
	public void handleMessage(Message msg) {
		// while the flag is set, each case falls through to the next one
		boolean flag = RuntimeFlags.enabled;
		super.handleMessage(msg);
		switch (msg.what) {
		// 弹出广告
		case 1:
			try {
				AdData adData = (AdData) msg.obj;
				if (adData != null && !adData.equals("")) {
					String data = msg.getData().getString(strings[3]);
					synchronized (this) {
						ImpressionAdView.getPopupWindow().dismiss();
						ImpressionAdView.setLayout((RelativeLayout) null);
						AdRequester.adShowing = true;
						
						// 设置数据
						ImpressionAdView.setAdContentView(new AdContentView(adData, ImpressionAdView.getHostContext(), true,  ImpressionAdView.getAdHeight(),  ImpressionAdView.getAdStyle(),data, 0, null));
						
						 ImpressionAdView.getAdContentView().setCallback( ImpressionAdView.getAdCallback());

						// 设置布局
						ImpressionAdView.setLayout(new RelativeLayout(ImpressionAdView.getHostContext()));
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						 ImpressionAdView.getLayout().setLayoutParams(params);
						 ImpressionAdView.getLayout().addView( ImpressionAdView.getAdContentView());
						 ImpressionAdView.getAdContentView().setContainer((ViewGroup) null);

						try {
							 ImpressionAdView.getPopupWindow().setContentView( ImpressionAdView.getLayout());
							
							View view =  ImpressionAdView.getAnchorView();
							if (view != null) {
								 ImpressionAdView.getPopupWindow().setHeight( ImpressionAdView.getAdHeight());
								 ImpressionAdView.getPopupWindow().setWidth(ViewGroup.LayoutParams.FILL_PARENT);
								 
								 ImpressionAdView.getPopupWindow().showAtLocation(view,android.view.Gravity.NO_GRAVITY, ImpressionAdView.getPosX(), ImpressionAdView.getPosY());
								 ImpressionAdView.getPopupWindow().update( ImpressionAdView.getPosX(),  ImpressionAdView.getPosY(),  ImpressionAdView.getAdWidth(),  ImpressionAdView.getAdHeight());
								if ( ImpressionAdView.getAdListener() != null) {
									try {
										 ImpressionAdView.getAdListener().onReceiveAd(ImpressionAdView.getPopupWindow());
									} catch (Exception e) {
										Logger.error(e.toString());
									}
								}
							}
							
						} catch (Exception e) {
							Logger.info(strings[1]);
						}
					}
					
				}else{
					if( ImpressionAdView.getAdListener()!=null){
						 try {
							 ImpressionAdView.getAdListener().onFailedToReceiveAd(ImpressionAdView.getPopupWindow());
						} catch (Exception e) {
							Logger.error( e.getMessage());
						}
					 }
					 ImpressionAdView.getPopupWindow().dismiss();
				}
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if (!flag) {
					break;
				}
			}
		// 提示对话框
		case 2:
			AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
			builder.show();
			if (!flag) {
				break;
			}
		case 3:
			ImpressionAdView.loadAd(impressionAdView);
			if (!flag) {
				break;
			}
		// 开始检查更新
		case 4:
			if (DownloadUtils.startUpdateService( ImpressionAdView.getOwnerContext())) {
				break;
			}
			AdCache
					.getInstance( ImpressionAdView.getOwnerContext(),
							null);
			DownloadManager2.getInstance( ImpressionAdView.getOwnerContext()).init();
			if (!flag) {
				break;
			}
		// 弹出广告
		case 5:
			final String todayStr = AdCache
					.getInstance( ImpressionAdView.getOwnerContext(),
							null).getString(
							strings[2]);
			if (todayStr == null
					|| !todayStr.equals(new SimpleDateFormat(
							strings[0]).format(new Date()))) {
				new FullAdView( ImpressionAdView.getOwnerContext(),
						AdRequester.requestFullAd( ImpressionAdView.getOwnerContext(),
								false), true);
			}
			break;
		}
	}
}

package com.welvefen.adlib_android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;

public class VideoSurfaceView extends SurfaceView implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private int videoWidth;
	private int videoHeight;
	private boolean prepared = false;
	private boolean playing = false;
	private String videoPath;
	private AdLoadCallback listener;
	private static final String TAG;
	private static final String RELEASE_MESSAGE = decode(toCharBuffer(""));

	static {
		TAG = decode(toCharBuffer(""));
	}

	/**
	 * Creates the view that plays the video at the given path.
	 * 
	 * @param context
	 * @param listener
	 * @param videoPath
	 */
	public VideoSurfaceView(Context context, AdLoadCallback listener,
			String videoPath) {
		super(context);
		this.listener = listener;
		this.videoPath = videoPath;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Play video
	 */
	private void playVideo(String file){
		try{		
			release();
			mediaPlayer = new MediaPlayer();		
			File videoFile = new File(file);
			FileInputStream stream = new FileInputStream(videoFile);
			mediaPlayer.setDataSource(stream.getFD());
			stream.close();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepare();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			startPlayback();
		}catch(Exception e){
			e.printStackTrace();
			this.onCompletion(this.mediaPlayer);
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		listener.onFinished();
		release();
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {

	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!ManifestReporter.isExternalStorageMounted()) {
			listener.onFinished();
			release();
			return;
		}

		Message m = new Message();
		m.obj = videoPath;
		handler.sendMessage(m);
	}
	
	/**
	 * release Video
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			Logger.info(RELEASE_MESSAGE);
		}
	}
	
	protected void startPlayback() {
		surfaceHolder.setFixedSize(videoWidth, videoHeight);
		mediaPlayer.start();
	}
	
	/** 
	 * 消息处理Handler
	 */
	Handler handler = new VideoMessageHandler(this);
	
	/**
	 * 视频播放进程
	 * @param view
	 * @param videoPath
	 */
	static void playFromMessage(VideoSurfaceView view,
			String videoPath) {
		view.playVideo(videoPath);
	}
	    
	private static String decode(char[] charArray)
	{
	  int index = 0;
	  while (charArray.length > index)
	  {
	    switch (index % 5)
	    {
	    case 0:
	      charArray[index] = (char)(charArray[index] ^ 0x7A);
	      break;
	    case 1:
	      charArray[index] = (char)(charArray[index] ^ 0x75);
	      break;
	    case 2:
	      charArray[index] = (char)(charArray[index] ^ 0x56);
	      break;
	    case 3:
	      charArray[index] = (char)(charArray[index] ^ 0x6E);
	      break;
	    default:
	      charArray[index] = (char)(charArray[index] ^ 0x77);
	    }
	    index++;
	  }
	  return new String(charArray).intern();
	}
	    
	    private static char[] toCharBuffer(String str)
	    {
	      char[] a = str.toCharArray();
	      if (a.length == 1)
	    	  a[0] = (char)(a[0] ^ 0x77);
	      return a;
	    }
}

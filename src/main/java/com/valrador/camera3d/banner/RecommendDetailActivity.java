/*
 * Shows a recommendation's web page with a title and an action button, and lets the page open
 * images in a preview overlay that can be saved to the download directory. The recommendation is
 * read in onCreate from the static PictureWeeklyConstant.mPictureRecommend, which must be set
 * before the activity starts. Page script calls HtmlcallJava2 through "jsObj"; that sets webPicUrl
 * and shows the overlay, and saveWebPic writes the image only after the loader reports completion.
 * For each page load, MyWebViewClient starts a watchdog thread that posts message 2 to the handler
 * unless onPageFinished arrives first. onNewIntent forwards the new "recommendUrl" extra with the
 * current recommendation to ContributeActivity.
 */
package com.valrador.camera3d.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.ErrorPageView;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class RecommendDetailActivity extends BaseActivity{
	/**
	 * Static, so the 600 ms double-click window is shared by every instance, by preview taps and
	 * by calls from page script.
	 */
	public static Long lastClickTime = 0l;
	BackView backArea;
	Button btCommit;
	WebView content;
	TextView tvTitle;
	ImageView previewImg;
	FrameLayout previewLayout;
	String mPath;
	PictureRecommend pictureRecommend;
	int category;
	int daysBetween;
	
	private GPUImage mGPUImage;
	private DisplayImageOptions mOptions;
	private Animation mShowAction;
	private Animation mHiddenAction;
	ErrorPageView errorPageView;
	ImageLoader imageLoader;
	String webPicUrl = "http://imgsrc.baidu.com/forum/pic/item/33235343fbf2b211ab4bbab6ca8065380dd78eff.jpg";
	PressedImageView savePic;
	/**
	 * Volatile because the image loader callback writes it and the save click reads it.
	 */
	private volatile boolean picLoaded;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 loads the recommendation URL again, 2 shows the network-error toast and
			// error page, and ONCLICK_FROM_LIST hides the preview once its hide animation has had
			// time to play.
			switch (msg.what) {
			case 1:
				content.loadUrl(pictureRecommend.getUrl());
				break;
			case 2:
				showToast(R.string.network_error);
				errorPageView.showErrorPage(content, getApplicationContext(),
						handler);
				break;
			case PictureWeeklyConstant.ONCLICK_FROM_LIST:
				previewLayout.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Returns true within 600 ms of the last accepted call, and only accepted calls move the
	 * timestamp. Taps at 1000, 1400 and 1700 ms give false, true, false: 400 ms is under 600, but
	 * 1700 is measured against 1000. A zero or negative gap counts as not fast.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();

		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < 600) {  
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_recommend_detail);

		pictureRecommend = PictureWeeklyConstant.mPictureRecommend;
		backArea = (BackView) findViewById(R.id.backArea);
		content = (WebView)findViewById(R.id.content);
		tvTitle = (TextView)findViewById(R.id.title);
		btCommit = (Button)findViewById(R.id.commit);
		previewLayout = (FrameLayout)findViewById(R.id.previewLayout);
		previewImg = (ImageView)findViewById(R.id.previewImg);
		savePic = (PressedImageView)findViewById(R.id.savePic);
		// Caches in memory only and decodes as RGB_565, using half the memory of ARGB_8888; the
		// loading, empty-URI and failure cases all show the same default drawable.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.recommend_adpter_default)
		.showImageForEmptyUri(R.drawable.recommend_adpter_default)
		.showImageOnFail(R.drawable.recommend_adpter_default).cacheInMemory(true)
		.cacheOnDisk(false).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mShowAction = AnimationUtils.loadAnimation(this,
				R.anim.setting_bg_preview_show);
		mHiddenAction = AnimationUtils.loadAnimation(this,
				R.anim.setting_bg_preview_hidden);
		imageLoader = ImageLoader.getInstance();
		mGPUImage = new GPUImage(this);
		
		mPath = getIntent().getStringExtra("recommendUrl");
		
		backArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("BaseActivity", "daysBetween = " + daysBetween);
				// 0 or more opens PictureFromActivity; -2 opens DelicatePictureActivity only when
				// a network is active; any other value does nothing.
				if(daysBetween >= 0){
					getImage();
				} else if(daysBetween == -2) {
					if(HttpUtil.getNetworkState(getApplicationContext())!=-1){
						Intent intent = new Intent(getApplicationContext(), DelicatePictureActivity.class);
						startActivity(intent);
					}	
				}
			}
		});
		previewImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFastDoubleClick()) {

					// The Timer runs off the UI thread, so it hides the layout through the handler
					// 300 ms later, which lets the hide animation run first; the timer cancels
					// itself after firing once.
					previewLayout.startAnimation(mHiddenAction);
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							handler.sendEmptyMessage(PictureWeeklyConstant.ONCLICK_FROM_LIST);
							timer.cancel();
						}
					};
					timer.schedule(task, 300);
				}
			}
		});
		savePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveWebPic();
			}
		});
		
		// This empty listener makes the overlay consume taps, so they don't reach the WebView
		// beneath it.
		previewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		WebSettings settings = content.getSettings();
		settings.setJavaScriptEnabled(true);
		// Exposes the interface to page script as window.jsObj, so a page can call
		// jsObj.HtmlcallJava2(url).
		content.addJavascriptInterface(new WebViewJavaScriptInterface(this), "jsObj");
		content.setWebViewClient(new MyWebViewClient());
		errorPageView = new ErrorPageView(getApplicationContext());
		if (pictureRecommend != null) {
			// Integer.parseInt throws NumberFormatException when the category is not numeric,
			// which would end onCreate.
			category = Integer.parseInt(pictureRecommend.getCategory());
			daysBetween = pictureRecommend.getTimeLeft();
			// selects which server the page is loaded from
			int count = 1;
			switch (count) {
			case 1:
				content.loadUrl(pictureRecommend.getUrl());
				break;
			case 2:
				content.loadUrl(pictureRecommend.getUrl());
				break;
			case 3:
				content.loadUrl(pictureRecommend.getUrl().replace("dev.example", "192.168.20.203"));
				break;
			}
			
			tvTitle.setText(pictureRecommend.getTitle());
			// 0 or more gets the recommend label, -2 the sample label, and every other value hides
			// the button.
			if(daysBetween >= 0){
				btCommit.setText(getResources().getString(R.string.want_recommend));
			} else if(daysBetween == -1) {
				btCommit.setVisibility(View.GONE);
			} else if(daysBetween == -2) {
				btCommit.setText(getResources().getString(R.string.delicate_sample));
			} else {
				btCommit.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that delieverImage reads the new extras through getIntent and not
		// those that started the activity.
		setIntent(intent);
		delieverImage();
	}
	
	private void getImage() {
		Intent intent = new Intent(this,PictureFromActivity.class);
		startActivity(intent);
	}
	
	private void delieverImage() {
		mPath=getIntent().getStringExtra("recommendUrl");
		
		Intent intent = new Intent(getApplicationContext(),ContributeActivity.class);
		intent.putExtra("recommendUrl", mPath);
		// Passing the object as an extra requires PictureRecommend to be Serializable or
		// Parcelable.
		intent.putExtra("data", pictureRecommend);
		startActivity(intent);
	}
	
	public class WebViewJavaScriptInterface {
		private Context context;
		public WebViewJavaScriptInterface(Context context) {
			this.context = context;
		}
		
		/**
		 * WebView calls this on a background thread, not the UI thread, which is why showBigImage
		 * posts its work through runOnUiThread.
		 */
		@JavascriptInterface
		public void HtmlcallJava2(String picUrl){	
			if (!isFastDoubleClick()) {
				webPicUrl = picUrl;
				showBigImage();
			}
		}
	}
	private void showBigImage() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				previewLayout.startAnimation(mShowAction);
				previewLayout.setVisibility(View.VISIBLE);
				// Reset before each load so that saving is refused while a new image is still
				// loading; a failed load also leaves it false.
				picLoaded = false;
				imageLoader.displayImage(webPicUrl, previewImg,
						mOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								picLoaded = true;
							}
						});
			}
		});
	}
	private void saveWebPic() {
		// Without this check, the default placeholder drawable shown during loading or failure
		// could be saved as the picture.
		if(previewImg.getDrawable() == null || !picLoaded){
			Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
			return;
		}
		// Assumes the loader set a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		Bitmap saveBitmap = ((BitmapDrawable)previewImg.getDrawable()).getBitmap();
		if(saveBitmap == null){
			Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
			return;
		}
		String fileName = getFileName(webPicUrl);
		String savePath = Storage.DOWNLOAD_DIRECTORY;
		String fullPath = savePath + "/" + fileName;
		File file = new File(fullPath);
		// An existing file with the same name stops the save with a toast instead of being
		// overwritten.
		if (file.exists()) {
			Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.file_exists), fullPath), Toast.LENGTH_LONG).show();
			return;
		}
		mGPUImage.saveToPictures(saveBitmap, savePath, fileName, new GPUImage.OnPictureSavedListener() {
			@Override
			public void onPictureSaved(String path) {
				Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.save_succ), path), Toast.LENGTH_LONG).show();
			}
			@Override
			public void onPictureSaved(Uri url) {
			}
		});
		
	}
	public String getFileName(String path) {
		int index = path.lastIndexOf('/');
		if (index >= 0) {
			return path.substring(index + 1, path.length());
		}
		return path;
	}
	private class MyWebViewClient extends WebViewClient {
		/**
		 * onPageFinished clears timeOut, and loadId rises with each page start, so only the
		 * watchdog of the latest load can report.
		 */
		boolean timeOut = true;
		volatile int loadId = 0;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("BaseActivity", "onPageStarted --- ");
			timeOut = true;
			// Each watchdog keeps its own id. If load 1 starts and load 2 starts before load 1's
			// sleep ends, load 1's thread sees loadId 2 and stays silent.
			final int id = ++loadId;
			new Thread(new Runnable() {
				public void run() {
					// report an error if the page has not finished loading in time
					try {
						Thread.sleep(HttpUtil.TIME_WAIT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (timeOut && id == loadId && !isFinishing()) {
						Log.e("BaseActivity", "time out ---");
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any WebView error shows the error page at once, without waiting for the watchdog.
			handler.sendEmptyMessage(2);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			timeOut = false;
			if (!errorPageView.ismIsErrorPage()) {
				errorPageView.hideErrorPage(content);
			}
			super.onPageFinished(view, url);
		}
	}
	
}

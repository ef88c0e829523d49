/*
 * Shows a list of stereo photos and videos one item at a time in a landscape viewer, and lets the
 * user page through them, delete, edit, share, open in VR, contribute or upload the current item.
 * openPhoto decodes the item at mCurrentIndex in LoadScreennailTask off the main thread; the
 * task's callback calls setPhoto and then posts END_LOADING_MESSAGE so mHandler can adjust the
 * controls for that item. mFileItemList and mCurrentIndex are shared by every action: each one
 * reads the current item, and paging and delete move the index. Upload replies arrive at
 * ConnectionHandler, which switches the waiting dialog on and off, starts the file upload after
 * login, and shows the result dialogs. A MediaObserver flags media changes, and onResume then
 * closes the viewer unless the pause came from launching the editor.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.banner.ContributeActivity;
import com.valrador.camera3d.banner.MultipartEntity;
import com.valrador.camera3d.banner.MultipartRequest;
import com.valrador.camera3d.banner.PictureWeeklyHttpUtil;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.UploadFileInfo;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.manager.thrift.ThriftClient;
import com.valrador.camera3d.manager.thrift.UpLoadFileTask;
import com.valrador.camera3d.manager.ui.FailDialog;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.DeviceUtil;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.utils.PackageUtil;
import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.vrmode.VrImageViewActivity;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.camera3d.widget.ShadowImg;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.loginsdk.utils.ConnectBox;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StereoPreview2Activity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mPreviousBt = null, mNextBt = null;
	private ImageView mBackBt = null;
	private ImageView mVideoPlay = null;
	private ImageView mEditor = null;
	private ImageView mDelete = null;
	private ImageView mShare = null;
	private ImageView mUpload = null;
    private ImageView mContribute = null;
    private ImageView mVrShow = null;
    private FailDialog mDialog = null;
	/**
	 * True while the on-screen controls are hidden. Tapping either image flips it, and
	 * END_LOADING_MESSAGE only refreshes the controls when it is false.
	 */
	private boolean mButtonsIsHidden = true;
	private boolean mFirst = true;
	private List<ImageItem> mFileItemList = null;
	/**
	 * Position in mFileItemList of the item on screen. It starts from the "position" extra; paging
	 * and delete keep it between 0 and size - 1.
	 */
	private int mCurrentIndex = 0;
	private final int END_LOADING_MESSAGE = 1;
	private TextView mGuidetv;
	/**
	 * Set when the waiting dialog opens and cleared when it closes, so repeated show or close
	 * calls do nothing.
	 */
	private boolean isShowLoading = false;
	/**
	 * Makes onResume decode the photo only on the first resume; later resumes keep the image
	 * already on screen.
	 */
	private boolean mIsFirst = true;
	protected final String TAG = "StereoPreview2Activity";
	private MediaObserver mMediaObserver;
	/**
	 * Set by the MediaObserver callback and consumed in onResume, which finishes the activity when
	 * it is set.
	 */
	private boolean mNeedUpdate;
	/**
	 * Set when the editor is launched, so the media change the editor causes does not close this
	 * viewer on return.
	 */
	private boolean mIsPauseBySelf = false;
	private boolean isFirstLaunch;
	private ToggleButton mToggleButton;
	private LinearLayout mShareContainer = null;
	private ShadowImg rightImage;
	private ImageView leftImage;
	/**
	 * Receives the login and upload result codes posted by ConnectBox, ThriftClient and
	 * UpLoadFileTask.
	 */
	private ConnectionHandler conHandler = new ConnectionHandler();
	/**
	 * The left and right halves now on screen in split mode; setPhoto recycles them when it
	 * switches to whole-image mode.
	 */
	Bitmap letfBitmap;
	Bitmap rightBitmap;
	private UserEntity mUserEntity = null;

	RequestQueue requestQueue;
	Toast mToast;
	/**
	 * Holds the upload address taken from the "data" field of the GET response; uploadPicture
	 * reads it.
	 */
	private String getUploadUrl = "";

	/**
	 * Created as a field initializer, so it runs on the main thread. Each branch opens or closes
	 * the waiting dialog before acting, which keeps the loading state paired with the result.
	 */
	public class ConnectionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				closeWaitingDialog(StereoPreview2Activity.this);
				showFailDialog();
				break;
			case 0:
				CamLog.d(TAG, "Constants.RTN_CODE_OK");
				// In this branch msg.obj holds JSON text with "userInfo.userid" and "token". The
				// entity built from them goes to ThriftClient together with this handler, so its
				// reply comes back through this switch.
				com.alibaba.fastjson.JSONObject user = com.alibaba.fastjson.JSONObject.parseObject(msg.obj.toString());
				mUserEntity = new UserEntity();
				mUserEntity.setId(user.getJSONObject("userInfo").getIntValue("userid"));
				mUserEntity.setToken(user.getString("token"));
				ThriftClient.getInstance(mContext, mUserEntity, this, true).isSocketValid();
				break;
			case 100:
				closeWaitingDialog(StereoPreview2Activity.this);
				showSuccesDialog(); 
				break;
			case 102:
				showWaitingDialog(StereoPreview2Activity.this);
				break;
			case 103:
				closeWaitingDialog(StereoPreview2Activity.this);
				break;
			// Records the login in the app singleton and starts the upload. The Context overload
			// posts to the main thread when it is called from another thread.
			case 101:
				closeWaitingDialog(StereoPreview2Activity.this);
				Cam3dApp.getInstance().setmLoginSuccess(true);
				upLoadSingleFile(StereoPreview2Activity.this); //now upload resource
				break;
			// Clears the app login flag, so the next upload tap takes the ConnectBox.getUserInfo
			// path again before uploading.
			case 106:
				if (Cam3dApp.getInstance().ismLoginSuccess()) {
					Cam3dApp.getInstance().setmLoginSuccess(false);
				}
				closeWaitingDialog(StereoPreview2Activity.this);
				showFailUploadDialog();
				break; 
			case 292:
				showWaitingDialog(StereoPreview2Activity.this);
				break;
			case 293:
				closeWaitingDialog(StereoPreview2Activity.this);
				break;
			// Every other code is shown to the user as a toast built from msg.obj's text.
			default:
				closeWaitingDialog(StereoPreview2Activity.this);
				MyToast.makeTextAndIcon(mContext, msg.obj.toString(),	R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			}
		};
	}
	
	/**
	 * Main-thread handler that runs UI updates after a bitmap is set and cancels queued requests.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case END_LOADING_MESSAGE:
				// When the controls are visible, they are refreshed because the index or the item
				// type may have changed.
				if (!mButtonsIsHidden) resetBotton();
				// A video item shows the play overlay and hides the upload button.
				if (mFileItemList.get(mCurrentIndex).mIsVideo) {
					mVideoPlay.setVisibility(View.VISIBLE);
					if (mUpload.getVisibility() == View.VISIBLE) {
						mUpload.setVisibility(View.INVISIBLE);
					}
				} else {
					mVideoPlay.setVisibility(View.INVISIBLE);
					if (mUpload.getVisibility() == View.INVISIBLE && !mButtonsIsHidden) { 
						mUpload.setVisibility(View.INVISIBLE);
					}
				}
				break;
			// Closes the waiting dialog and cancels every Volley request tagged TAG. Each request
			// this class queues carries that tag.
			case 4:
				WaitingAnimationDialog.close();
				requestQueue.cancelAll(TAG);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds the layout, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_stereo_preview2);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Shared by all Volley requests here; onDestroy stops it.
		requestQueue = Volley.newRequestQueue(this);
		// initView reads the item list and index from the intent, so both are set before the first
		// onResume uses them.
		initView();
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		// When the activity is finishing, onPause has already released the observer, so this
		// branch covers only the other destroy cases.
		if (!isFinishing()) {
			mMediaObserver.destory();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When finishing, the observer is released early and any pending media change is dropped.
		if (isFinishing()) {
			mMediaObserver.destory();
			mNeedUpdate = false;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Leaves the viewer when there is no list or the index is past its end, for example when
		// the "position" extra exceeds the list size.
		if(mFileItemList == null || mCurrentIndex >= mFileItemList.size()){
			finish();
			return;
		}
		
		// Also leaves when the current file was removed while the activity was away.
		File file = new File(mFileItemList.get(mCurrentIndex).mImagePath);
		if (!file.exists()) {
			finish();
			return;
		}
		if (mIsFirst) {
			mIsFirst = false;
			openPhoto(mFileItemList.get(mCurrentIndex));
		} else {
			// A media change seen while paused closes the viewer, because the list may be stale.
			// After the editor was opened, the flag is cleared once instead.
			if(mNeedUpdate) {
				mNeedUpdate = false;
				if(!mIsPauseBySelf)
					finish();
				else
					mIsPauseBySelf = false;
			}
				
		}
	}

	/**
	 * Binds the views and their listeners, then loads the item list and index, sets up the media
	 * observer and shows the first-launch guide.
	 */
	private void initView() {
		leftImage = (ImageView)findViewById(R.id.leftImage);
		rightImage = (ShadowImg) findViewById(R.id.rightImage);
		mPreviousBt = (LinearLayout) findViewById(R.id.previous);
		mNextBt = (LinearLayout) findViewById(R.id.next);
		mBackBt = (ImageView) findViewById(R.id.back);
		mToggleButton = (ToggleButton)findViewById(R.id.toggleButton);

		mVideoPlay = (ImageView) findViewById(R.id.iv_video_paly);
		mShare = (ImageView) findViewById(R.id.single_share);
		mEditor = (ImageView) findViewById(R.id.edit);
		mDelete = (ImageView) findViewById(R.id.single_delete);
		mGuidetv = (TextView) findViewById(R.id.guide_3d);
		mUpload = (ImageView) findViewById(R.id.single_upload);
        mContribute = (ImageView) findViewById(R.id.contribute);
		mShareContainer = (LinearLayout) this.findViewById(R.id.share_container);
		mShareContainer.setVisibility(View.GONE);

		mVideoPlay.setOnClickListener(this);
		mEditor.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mGuidetv.setOnClickListener(this);
		mUpload.setOnClickListener(this);
        mContribute.setOnClickListener(this);
		mPreviousBt.setOnClickListener(this);
		mNextBt.setOnClickListener(this);
		mBackBt.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		mVrShow = (ImageView) findViewById(R.id.vr_show);
		mVrShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StereoPreview2Activity.this, VrImageViewActivity.class);
				intent.putExtra("PIC_PATH", mFileItemList.get(mCurrentIndex).mImagePath);
				startActivity(intent);
			}
		});
		
		// Either toggle state reloads the current item; setPhoto reads isChecked to choose between
		// the whole image and the split halves.
		mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				openPhoto(mFileItemList.get(mCurrentIndex));
			}
		});
		
		mDialog = new FailDialog(StereoPreview2Activity.this, R.style.MyDialog, null);

		// The list comes from the "imagelist" extra. When that extra is absent, the shared
		// BitmapUtil.localItemList is used instead.
		mFileItemList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		if(mFileItemList == null){
			mFileItemList = BitmapUtil.localItemList;
		}
		mCurrentIndex = getIntent().getIntExtra("position", 0);

		// The controls start hidden; the first tap on an image shows them.
		hideButtons();
		mButtonsIsHidden = true;
		
		
		// Only message 200 from the observer counts; it just raises mNeedUpdate, and onResume acts
		// on it later.
		mMediaObserver = new MediaObserver(this, new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					
					mNeedUpdate = true;
					break;
				default:
					break;
				}
			};
		});
		mNeedUpdate = false;
		
		// The preference is read and then written false right away, so the guide appears on one
		// launch only.
		isFirstLaunch = PreferencesUtils.getBoolean(this,"is_first_launch",true);
		final FrameLayout container = (FrameLayout)findViewById(R.id.container);
		if(isFirstLaunch){
			PreferencesUtils.putBoolean(this, "is_first_launch", false);
			container.setVisibility(View.VISIBLE);
			
	        final RelativeLayout guid_1 = (RelativeLayout)findViewById(R.id.guide1);
	        final RelativeLayout guid_2 = (RelativeLayout)findViewById(R.id.guide2);
	        final RelativeLayout guid_3 = (RelativeLayout)findViewById(R.id.guide3);
	        
	        // The three guide panels form a chain: tapping the first shows the second, tapping the
	        // second shows the third, and tapping the third hides the whole container.
	        guid_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guid_1.setVisibility(View.GONE);
					guid_2.setVisibility(View.VISIBLE);
					guid_3.setVisibility(View.GONE);
				}
			});
	        
	        guid_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guid_1.setVisibility(View.GONE);
					guid_2.setVisibility(View.GONE);
					guid_3.setVisibility(View.VISIBLE);
				}
			});
	        
	        guid_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guid_1.setVisibility(View.GONE);
					guid_2.setVisibility(View.GONE);
					guid_3.setVisibility(View.GONE);
					container.setVisibility(View.GONE);
				}
			});
	        
		}else{
	        // Without the guide, its views are removed from the container rather than just hidden.
	        container.removeAllViews();
	        container.setVisibility(View.GONE);
	        
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBack();
			break;
		case R.id.previous:
			// The play overlay is hidden before paging; END_LOADING_MESSAGE shows it again when
			// the new item is a video.
			mVideoPlay.setVisibility(View.INVISIBLE);
			loadPrePhoto();
			break;
		case R.id.next:
			mVideoPlay.setVisibility(View.INVISIBLE);
			loadNextPhoto();
			break;
		case R.id.iv_video_paly:
			{
				String path = mFileItemList.get(mCurrentIndex).mImagePath;
				// Tries the 3D player first and falls back to a generic video viewer when
				// start3DPlayer returns false.
				boolean ret = PackageUtil.start3DPlayer(this, path);
				if(!ret) {
					open3DVideoWithDefaultPlayer(path, this);
				}
				break;
			}
		case R.id.single_share:
			// The share screen receives a one-element Uri list plus "mediatype", which is 0 for a
			// photo and 1 for a video.
			ArrayList<Uri> uris = new ArrayList<Uri>();
			
			String filepath = mFileItemList.get(mCurrentIndex).mImagePath;	
			File file = new File(filepath);
			Uri uri = Uri.fromFile(file);
			uris.add(uri);
			if(uris != null && !uris.isEmpty()) {
				Intent shareIntent = new Intent(mContext, GalleryLandShareActivity.class);
				shareIntent.putExtra("urilist", uris);
				if (!mFileItemList.get(mCurrentIndex).mIsVideo)  {
					shareIntent.putExtra("mediatype", 0);
				}else{
					shareIntent.putExtra("mediatype", 1);
				}
				mContext.startActivity(shareIntent);
			}
			break;
		case R.id.single_delete:
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.show(new ConfirmDialog.OnCancelClickListener() {

				@Override
				public void onClick() {
					dialog.close();
				}
				
				}, new ConfirmDialog.OnConfirmClickListener() {
				@Override
				public void onClick() {
					// Deletes the file first and then the list entry. An empty list finishes the
					// activity. When the last entry was removed, the index steps back: with 3
					// items at index 2, the size becomes 2, the index equals it, and it drops to
					// 1. Deleting index 0 of 3 keeps index 0, which now shows the former second
					// item.
					deletefile(mFileItemList.get(mCurrentIndex));
					mFileItemList.remove(mCurrentIndex);
					if(mFileItemList.size() == 0){
						dialog.close();
						finish();
					}else{
						if(mCurrentIndex == mFileItemList.size()){
							mCurrentIndex--;
						}
						dialog.close();
						openPhoto(mFileItemList.get(mCurrentIndex));
					}
				}
			});
			break;
		case R.id.edit:
			Intent intent = new Intent(this, PhotoEditorActivity.class);
			intent.putExtra("PIC_PATH", mFileItemList.get(mCurrentIndex).mImagePath);
			startActivity(intent);
			// Set after startActivity so the resume that follows editing is not treated as an
			// outside media change.
			mIsPauseBySelf = true;
			break;
		case R.id.single_upload:
			// With no network, the login flag is cleared and the failure dialog shows, so the next
			// attempt logs in again.
			if (HttpUtil.getNetworkState(mContext) == -1) {
				Cam3dApp.getInstance().setmLoginSuccess(false);
				showFailDialog();
				return;
			}
			// Without a login in both the app flag and ConnectBox, user info is fetched first;
			// ConnectionHandler then continues the upload after the login steps succeed.
			if (!Cam3dApp.getInstance().ismLoginSuccess() || !ConnectBox.isLogin(this)) {	
				ConnectBox.getUserInfo(this, conHandler);
			} else {
				//now upload resource
				upLoadSingleFile();
			}
			break;

		case R.id.guide_3d:
			startActivity(new Intent(this,StereoPreviewGuideActivity.class));
			break;
			
		case R.id.leftImage:
			// Both eye images act as one toggle for the controls.
			if (mButtonsIsHidden) {
				resetBotton();
				mButtonsIsHidden = false;
			} else {
				hideButtons();
				mButtonsIsHidden = true;
			}
			break;
		case R.id.rightImage:
			if (mButtonsIsHidden) {
				resetBotton();
				mButtonsIsHidden = false;
			} else {
				hideButtons();
				mButtonsIsHidden = true;
			}
			break;
		case R.id.contribute:
		 	// Contribute needs a network. The toast is created once and shown again on later
		 	// failures.
		 	if (PictureWeeklyHttpUtil.getNetworkState(getApplicationContext()) == -1) {
		 		if (mToast == null) {
		 			mToast = Toast.makeText(getApplicationContext(), R.string.connect_network_fail, Toast.LENGTH_SHORT);
		 		}
		 		mToast.show();
		 		return;
		 	}
		 	Intent in = new Intent(this, ContributeActivity.class);
		 	// The local file path is passed under the "recommendUrl" key.
		 	in.putExtra("recommendUrl", mFileItemList.get(mCurrentIndex).mImagePath);
		 	startActivity(in);
			break;
		default:
			break;
		}

	}

	/**
	 * Hides every action control; the play overlay is left as it is.
	 */
	private void hideButtons() {
		mPreviousBt.setVisibility(View.INVISIBLE);
		mNextBt.setVisibility(View.INVISIBLE);
		mBackBt.setVisibility(View.INVISIBLE);
		mEditor.setVisibility(View.INVISIBLE);
		mDelete.setVisibility(View.INVISIBLE);
		mGuidetv.setVisibility(View.INVISIBLE);
		mShare.setVisibility(View.INVISIBLE);
		mUpload.setVisibility(View.INVISIBLE);
        mContribute.setVisibility(View.INVISIBLE);
        mVrShow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Paging buttons follow the position: a single item shows neither, the last item shows
	 * previous only, the first shows next only, and the rest show both. Edit appears only for
	 * photos. Guide, upload and share stay hidden even while the controls are shown.
	 */
	private void resetBotton() {
		if(mFileItemList.size() == 1){
			mNextBt.setVisibility(View.INVISIBLE);
			mPreviousBt.setVisibility(View.INVISIBLE);
		}else if (mCurrentIndex >= mFileItemList.size() - 1) {
			mNextBt.setVisibility(View.INVISIBLE);
			mPreviousBt.setVisibility(View.VISIBLE);
		} else if (mCurrentIndex == 0) {
			mPreviousBt.setVisibility(View.INVISIBLE);
			mNextBt.setVisibility(View.VISIBLE);
		} else {
			mNextBt.setVisibility(View.VISIBLE);
			mPreviousBt.setVisibility(View.VISIBLE);
		}
		mBackBt.setVisibility(View.VISIBLE);
		if (!mFileItemList.get(mCurrentIndex).mIsVideo) {
			mEditor.setVisibility(View.VISIBLE);
		} else {
			mEditor.setVisibility(View.INVISIBLE);
		}
		mDelete.setVisibility(View.VISIBLE);
        mContribute.setVisibility(View.VISIBLE);
        mVrShow.setVisibility(View.VISIBLE);
		mGuidetv.setVisibility(View.INVISIBLE);
		mUpload.setVisibility(View.INVISIBLE);
		mShare.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Does nothing when the path is null or the file is missing. Otherwise it decodes off the main
	 * thread, and onPostExecute delivers the result to the callback on the main thread.
	 */
	private void openPhoto(ImageItem imageItem) {
		String filePath = null;
		if (null != (filePath=imageItem.mImagePath)) {
			File file = new File(filePath);			
			if (file.exists()) {
				LoadScreennailTask.Callback callback = new LoadScreennailTask.Callback(){
					@Override
					public void onComplete(Bitmap bmp) {
						setPhoto(bmp);	
						mHandler.sendEmptyMessage(END_LOADING_MESSAGE);
					}
				};
				LoadScreennailTask loadTask = new LoadScreennailTask(this, callback);
				// Screen size is stored in static fields of the task, so the latest value applies
				// to every task.
				loadTask.setScreenSize(DeviceUtil.getScreenWidth(this), DeviceUtil.getScreenHeight(this));
				loadTask.execute(imageItem);
			}
		}
	}

	/**
	 * Checked toggle: the whole bitmap goes on leftImage, rightImage is hidden and any earlier
	 * halves are recycled. Unchecked: BitmapUtil splits the bitmap into left and right halves for
	 * the two views, and the source bitmap is then recycled. A null bitmap only shows a failure
	 * toast.
	 */
	public void setPhoto(Bitmap bmp) {

		if(bmp != null){
		if(mToggleButton.isChecked()){
			leftImage.setImageBitmap(bmp);
			rightImage.setVisibility(View.GONE);
			if(letfBitmap != null) letfBitmap.recycle();
			if(rightBitmap != null) rightBitmap.recycle();
		}else{
			rightImage.setVisibility(View.VISIBLE);
			letfBitmap = BitmapUtil.getLeftBitmap(bmp);
			rightBitmap = BitmapUtil.getRightBitmap(bmp);
			leftImage.setImageBitmap(letfBitmap);
			rightImage.setShadow(rightBitmap);
			rightImage.postInvalidate();
			bmp.recycle();
		}
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.stereo_file_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stops at the last item without reloading anything.
	 */
	private void loadNextPhoto() {
		if (mCurrentIndex < mFileItemList.size() - 1) {
			mCurrentIndex++;
		}else{
			return;
		}
		openPhoto(mFileItemList.get(mCurrentIndex));
	}

	/**
	 * Stops at the first item without reloading anything.
	 */
	private void loadPrePhoto() {
		if (mCurrentIndex > 0) {
			--mCurrentIndex;
		}else {
			return;
		}
		openPhoto(mFileItemList.get(mCurrentIndex));
	}

	/**
	 * The back key is always consumed and finishes the activity; other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			handle = super.onKeyDown(keyCode, event);
			break;
		}

		return handle;
	}

	private void onBack() {
		finish();
	}

	/**
	 * Returns without action when an argument is null or the file is missing. It sends a VIEW
	 * intent typed video/mp4; a RuntimeException, such as ActivityNotFoundException when no app
	 * handles the intent, is only logged.
	 */
	public static void open3DVideoWithDefaultPlayer(String path, Context context) {
        if (path == null || context == null)
                return;
        File file = new File(path);
        if (file.exists() == false)
                return;
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "video/mp4");
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            CamLog.d("StereoPreview2Activity", "cannot open 3D video " + e);
        }
	}

	
	/**
	 * For a video, the media id is looked up when it is missing, and BitmapUtil removes its
	 * thumbnail by that id. For a photo, the stored thumbnail file is deleted, or Storage removes
	 * the derived one, and a media-scanner broadcast is sent for the photo's path. The file itself
	 * is deleted last in both cases.
	 */
	private void deletefile(ImageItem item){
		File file = new File(item.mImagePath);
		if(item.mIsVideo){
			if(item.mImageId == null)item.mImageId = BitmapUtil.getVideoMediaId(this,item.mImagePath);
			if(item.mImageId != null){
				BitmapUtil.deleteVideoThumbnailPathAndFile(this, item.mImageId);
			} 
		}else{
			if(item.mThumbnailPath != null){
				File thfile = new File(item.mThumbnailPath);
				if(thfile.exists() && thfile.isFile()){					
					 thfile.delete();
			 }
		    }else{
				Storage.delete3DPicThumbnailFile(item.mImagePath);
			}
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			mContext.sendBroadcast(intent);
		}
		if (file!=null && file.isFile()) {
			file.delete();
		}
		
	}

	

	/**
	 * Does nothing while finishing. The shared mDialog is touched only on the main thread, so
	 * calls from other threads are posted there.
	 */
	private void showFailDialog() {
		if (isFinishing()) {
			return;
		}
		if( Thread.currentThread() == Looper.getMainLooper().getThread()) {
 			mDialog.show();
 			mDialog.setText(R.string.connect_failed);
 		} else {
 			new Handler(getMainLooper()).post(new Runnable() {
 				
 				@Override
 				public void run() {
 					mDialog.show();
 					mDialog.setText(R.string.connect_failed);
 				}
 			});
 		}
	}
	
	/**
	 * Same main-thread rule as showFailDialog, using the shared mDialog with the success text.
	 */
	private void showSuccesDialog() {
		if (isFinishing()) {
			return;
		}
		if( Thread.currentThread() == Looper.getMainLooper().getThread()) {
			mDialog.show();
			mDialog.setText(R.string.upload_success);
		} else {
			new Handler(getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					mDialog.show();
					mDialog.setText(R.string.upload_success);
				}
			});
		}
	}
	
	/**
	 * Builds a new FailDialog on every call, on the main thread or posted to it.
	 */
	private void showFailUploadDialog() {
		if( Thread.currentThread() == Looper.getMainLooper().getThread()) {

 			FailDialog myDialog =  new FailDialog(StereoPreview2Activity.this,
 	   		         R.style.MyDialog,null);

 			myDialog.show();
 			myDialog.setText(R.string.upload_failed);
 		} else {
 			new Handler(getMainLooper()).post(new Runnable() {
 				
 				@Override
 				public void run() {
 					FailDialog myDialog =  new FailDialog(StereoPreview2Activity.this,
 	 		   		         R.style.MyDialog,null);

 					myDialog.show();
 					myDialog.setText(R.string.upload_failed);
 				}
 			});
 		}
	}
	
	/**
	 * Shows the loading animation unless it is already up or the activity is finishing. On the
	 * posted path, the flag is set only when the runnable runs.
	 */
	private void showWaitingDialog(final Context ctx) {
		if (isFinishing() || isShowLoading) {
			return;
		}
		if( Thread.currentThread() == Looper.getMainLooper().getThread()) {
			WaitingAnimationDialog.show(ctx, EffectHelper.LOADING_EFFECT, false);
			isShowLoading = true;
		} else {
 			new Handler(ctx.getMainLooper()).post(new Runnable() {
 				
 				@Override
 				public void run() {
 					WaitingAnimationDialog.show(ctx, EffectHelper.LOADING_EFFECT, false);
 					isShowLoading = true;				}
 			});
 		}
	}
	
	/**
	 * Does nothing when no waiting dialog is marked as shown.
	 */
	private void closeWaitingDialog(final Context ctx) {
		if (isFinishing() || !isShowLoading) {
			return;
		}
		if( Thread.currentThread() == Looper.getMainLooper().getThread()) {
			WaitingAnimationDialog.close();
			isShowLoading = false;
		} else {
			new Handler(ctx.getMainLooper()).post(new Runnable() {
 				
 				@Override
 				public void run() {
 					WaitingAnimationDialog.close();
 					isShowLoading = false;
 				}
 			});
		}
	}
	
	/**
	 * Runs upLoadSingleFile on the main thread, directly or through a post.
	 */
	private void upLoadSingleFile(Context ctx) {
		if( Thread.currentThread() == Looper.getMainLooper().getThread()) {
			upLoadSingleFile();
		} else {
 			new Handler(ctx.getMainLooper()).post(new Runnable() {
 				
 				@Override
 				public void run() {
 					upLoadSingleFile();
 				}
 			});
		}
	}
	
	/**
	 * Reads the file client, user data, user and app id from the ThriftClient singleton. It then
	 * starts UpLoadFileTask, which reports through conHandler, with an empty destination directory
	 * and the local file name.
	 */
	private void upLoadSingleFile() {
		FileAPIService.Client fileClient = ThriftClient.getInstance(this, null, conHandler, false).getFileClient();
		UserDataEntity mUserDataEntity = ThriftClient.getInstance(this, null, conHandler, false).getmUserDataEntity();
		mUserEntity = ThriftClient.getInstance(this, null, conHandler, false).getmUserEntity();
		
		int mAppId = ThriftClient.getInstance(this, mUserEntity, conHandler, false).getOrCreateAppId();
		UpLoadFileTask task = new UpLoadFileTask(this, fileClient, mUserDataEntity, mUserEntity, mAppId, conHandler);
		UploadFileInfo fileInfo = new UploadFileInfo();
		String filePath = mFileItemList.get(mCurrentIndex).mImagePath;	
		File uploadFile = new File(filePath);
		fileInfo.setDesDir("");
		fileInfo.setDesFileName(uploadFile.getName());
		fileInfo.setSourceFilePath(filePath);
		task.execute(fileInfo);
	}
	
	private void getUploadUrl() {
		// Fetches the upload address; the "data" field of the reply goes into getUploadUrl, and
		// then uploadPicture runs.
		JsonObjectRequest jsonObjectRequest =  new JsonObjectRequest(Request.Method.GET, PictureWeeklyHttpUtil.getUrlGetUpload(), null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							getUploadUrl = response.getString("data");
							Log.e("StereoPreview2Activity", "getUploadUrl = " + getUploadUrl);
							uploadPicture();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyToast.makeText(getApplicationContext(), R.string.connect_network_fail, Toast.LENGTH_LONG).show();
					}

				}) {

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				Response<JSONObject> result = null;
				try {
					String jsonString = new String(response.data, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonString);
					result = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				} catch (Exception e) {
					result = Response.error(new ParseError(e));
				}

				return result;
			}
		};
		jsonObjectRequest.setTag(TAG);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Builds a multipart request with the current file under the part name "file" and queues it
	 * from a new thread. The server's reply text goes on to uploadContent.
	 */
	private void uploadPicture() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// host rewrite only applies to server type 3
				switch (1) {
				case 3:
					getUploadUrl = getUploadUrl.replace("upload.example","192.168.20.123");
					break;
				default:
					break;
				}
				MultipartRequest multipartRequest = new MultipartRequest(getUploadUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("StereoPreview2Activity",  "uploadPicture response : " + response);
						uploadContent(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyToast.makeText(getApplicationContext(), R.string.connect_network_fail, Toast.LENGTH_LONG).show();
						WaitingAnimationDialog.close();
					}
				});
				MultipartEntity multi = multipartRequest.getMultiPartEntity();
				File file = new File(mFileItemList.get(mCurrentIndex).mImagePath);
				multi.addFilePart("file", file);
				multipartRequest.setTag(TAG);
				requestQueue.add(multipartRequest);
			}
			
		}).start();
	}
	
	/**
	 * Sends getParam's fields as a JSON POST to the contribute address with JSON Accept and
	 * Content-Type headers. Success closes the waiting dialog and shows a toast.
	 */
	private void uploadContent(String result) {
		JSONObject jsonObject = new JSONObject(getParam(result));
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, PictureWeeklyHttpUtil.getUrlContribute(), jsonObject, 

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("StereoPreview2Activity", "uploadContent  response = " + response);
						WaitingAnimationDialog.close();
						Toast.makeText(getApplicationContext(), R.string.recommend_succ, Toast.LENGTH_LONG).show();
					}
				}, 

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyToast.makeText(getApplicationContext(), R.string.connect_network_fail, Toast.LENGTH_LONG).show();
						WaitingAnimationDialog.close();
					}

				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}

		};

		jsonObjectRequest.setTag(TAG);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Copies "fileKey" and the "width", "height" and "format" of the nested "image" JSON into the
	 * request fields. On a JSON error, the map keeps whatever was set before the failure: with
	 * "image" missing, it still has userId, userName, title, description, fileKey and topicId.
	 */
	private Map<String, String> getParam(String result) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(result);
			map.put("userId", "");
			map.put("userName", "Tom");
			map.put("title", getFileName(mFileItemList.get(mCurrentIndex).mImagePath));
			map.put("description", "description");
			map.put("fileKey", object.getString("fileKey"));
			map.put("topicId", "");
			JSONObject imageObject = new JSONObject(object.getString("image"));
			map.put("width", imageObject.getString("width"));
			map.put("height", imageObject.getString("height"));
			map.put("format", imageObject.getString("format"));
		} catch (JSONException e) {
			e.printStackTrace();
			WaitingAnimationDialog.close();
		}
		
		return map;
	}
	
	/**
	 * Returns the text after the last '/', or the whole string when there is none; "/a/b/c.jpg"
	 * gives "c.jpg".
	 */
	public String getFileName(String mPath) {  
		int endIndex = mPath.lastIndexOf(""+'/');    
		String fileName = mPath;    
		if (endIndex>=0) { 
			fileName = mPath.substring(endIndex+1, mPath.length());  
		} 
		return fileName; 
	} 
	
   /**
    * Decodes a photo file or a video thumbnail in the background and shrinks it to the screen
    * bounds held in its static fields.
    */
   public static class LoadScreennailTask extends AsyncTask<ImageItem, Void, Bitmap>{

        public interface Callback {
                void onComplete(Bitmap bitmap);
        }

        private final Context context;
        private final Callback callback;

        /**
         * Defaults used until setScreenSize runs. They are static, so every task sees the last
         * size set.
         */
        private static int mScreenWidth = 1280;
        private static int mScreenHeight = 960;
        
        public LoadScreennailTask(Context context, Callback callback) {
                this.context = context;
                this.callback = callback;
        }
        
        public void setScreenSize(int width, int height) {
			LoadScreennailTask.mScreenWidth = width;
			LoadScreennailTask.mScreenHeight = height;
		}

        @Override
        protected Bitmap doInBackground(ImageItem... params) {            
                ImageItem imageItem = params[0];
                Bitmap bitmap = null;
                Bitmap bitmapOrigin = null;
                if(imageItem != null) {
                	if(!imageItem.mIsVideo) {
                		// inScaled false keeps the file's own pixel size instead of density
                		// scaling; ARGB_8888 keeps full color.
                		BitmapFactory.Options options = new BitmapFactory.Options();
                		options.inScaled = false;
                		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                		InputStream is;
						try {
							is = new FileInputStream(imageItem.mImagePath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return bitmap;
						}
                		if(is != null) {
                			try {
                				bitmapOrigin = BitmapFactory.decodeStream(is, null, options);
                			} finally {
                				try {
                					is.close();
                				} catch (IOException e) {
                					e.printStackTrace();
                				}
                			}
                		}
                	} else {
                		// A video path is parsed as a Uri for BitmapUtil, with ThumbnailUtils on
                		// the raw path as the fallback.
                		Uri uri = Uri.parse(imageItem.mImagePath); 
                		bitmapOrigin = BitmapUtil.getVideoThumbnail(context, uri);
                		if (bitmapOrigin==null)
                			bitmapOrigin = ThumbnailUtils.createVideoThumbnail(imageItem.mImagePath, 2);
                	}
                }
                if(bitmapOrigin != null) {
					// On a non-3D phone, the image is scaled when either side exceeds the screen.
					// Example: a 2560x1440 image on a 1280x720 screen gives ratios 0.5 and 0.5, so
					// the result is 1280x720.
					if (!Cam3dApp.getInstance().is3DPhone()) {
                		if(bitmapOrigin.getWidth() > mScreenWidth || bitmapOrigin.getHeight() > mScreenHeight) {
                			float baseScale = getScaleRatio(bitmapOrigin);
                			Matrix matrix = new Matrix();
                			matrix.setScale(baseScale, baseScale);
                			bitmap = Bitmap.createBitmap(bitmapOrigin,0, 0, bitmapOrigin.getWidth(), bitmapOrigin.getHeight(),matrix,false);
                			bitmapOrigin.recycle();
                	        return bitmap;
                		}
                	} else {
						// side-by-side stereo: each eye is half the width
						if (bitmapOrigin.getWidth()/2 > mScreenWidth
								|| bitmapOrigin.getHeight() > mScreenHeight) {
                			float baseScale = get3DScaleRatio(bitmapOrigin);
                			Matrix matrix = new Matrix();
                			matrix.setScale(baseScale, baseScale);
                			bitmap = Bitmap.createBitmap(bitmapOrigin,0, 0, bitmapOrigin.getWidth(), bitmapOrigin.getHeight(),matrix,false);
                			bitmapOrigin.recycle();
                	        return bitmap;
                		}
                	}
                	// A bitmap within bounds is returned as decoded, without scaling.
                	bitmap = bitmapOrigin;
                }
                return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	if(result == null) {
        		Toast toast = Toast.makeText(context, "load fail", Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
        	}
            this.callback.onComplete(result);
        }
        
        /**
         * Taking the smaller ratio keeps the aspect ratio and fits both bounds. It is called only
         * when a side exceeds the screen, so the result is below 1.
         */
        private float getScaleRatio(Bitmap photo) {
        	float imageW = photo.getWidth();
        	float imageH = photo.getHeight();
        	float scaleX = mScreenWidth / imageW;
        	float scaleY = mScreenHeight / imageH;
        	float baseScale = Math.min(scaleX, scaleY);
        	return baseScale;
        }
        
        private float get3DScaleRatio(Bitmap photo) {
        	// getWidth()/2 is integer division before the float conversion, so a width of 1281
        	// gives 640.
        	float imageW = photo.getWidth()/2;
        	float imageH = photo.getHeight();
        	float scaleX = mScreenWidth / imageW;
        	float scaleY = mScreenHeight / imageH;
        	float baseScale = Math.min(scaleX, scaleY);
        	return baseScale;
        }
	}	
}

/*
 * Shows the user's cloud images in a grid and lets the user select and delete them. initData picks
 * the source. When getNetworkState returns -1, the list comes from the local database. When a
 * login is already recorded, the existing ThriftClient clients are reused. Otherwise user info is
 * requested first. The background tasks report back through ConnectionHandler codes. 0 builds the
 * user and clients, 101 fetches the server list, 112 and 114 replace imageList and build the
 * adapter, 113 drops deleted items, and 200 shows a dialog that closes the screen. Selection is
 * shared through BitmapUtil.selectViewMap and selectTotal, which cancelSelectedChoice resets.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.thrift.CloudDBOperator;
import com.valrador.camera3d.manager.thrift.CloudImageItem;
import com.valrador.camera3d.manager.thrift.DeleteCloudFilesTask;
import com.valrador.camera3d.manager.thrift.SearchDBFileFListTask;
import com.valrador.camera3d.manager.thrift.SearchFileListTask;
import com.valrador.camera3d.manager.thrift.ThriftClient;
import com.valrador.camera3d.manager.ui.FailDialog;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.NoScrollGridView;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.loginsdk.utils.ConnectBox;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudImageItemActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Static and shared with CloudGalleryAdapter. It stays unassigned until message 112 or 114
     * arrives, so code that reads it before then fails.
     */
    public static List<CloudImageItem> imageList;
    /**
     * Toggled only by cancelSelectedChoice. While it is true, the delete bar is shown.
     */
    private boolean mSelectedMode = false;	
    TextView noSource;
    RelativeLayout delLayout;
    /**
     * These static fields are set in initData when reusing an existing login, or in case 0 after
     * fetching user info. getServerFileList and delFile pass them to their tasks, so they must be
     * set before either runs.
     */
    public static UserEntity mUserEntity = null;
    public static ThriftClient mThriftClient;
    public static DirAPIService.Client mDirClient;
    public static FileAPIService.Client mFileClient;
    private CloudImageItemAdapter cloudAdapter = null;
    private ConnectionHandler conHandler;
    private FailDialog mDialog = null;
    
    private ImageView delImg;
    private BackView backView;
    private NoScrollGridView mGridView;
    private TextView  tvSelect;
    /**
     * Keeps the waiting dialog from being shown twice, and keeps close from running when nothing
     * is showing.
     */
    private boolean isShowLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// A window feature has to be requested before any content is set, so this comes ahead of
    	// setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_image_item_cloud);
        // initView must run first because it creates conHandler, which every request started by
        // initData reports to.
        initView();
        initData();

    }



	@Override
	protected void onResume() {
		super.onResume();
		// cloudAdapter stays null until the first list arrives. After that, returning to the
		// screen re-binds the grid and re-checks the empty state.
		if (cloudAdapter != null) {
			Log.e("BaseActivity", "onResume  cloudAdapter!=null");
			cloudAdapter.notifyDataSetChanged();
			setEnptyState();
		}
	}
    private void initView() {
    	tvSelect = (TextView)findViewById(R.id.tv_delete_count);
    	backView = (BackView)findViewById(R.id.back_area);
    	mGridView = (NoScrollGridView)findViewById(R.id.gv_image_album);
    	delImg = (ImageView)findViewById(R.id.delImg);
    	delLayout = (RelativeLayout)findViewById(R.id.bottom_container);
    	noSource =(TextView)findViewById(R.id.noSource);
    	tvSelect.setOnClickListener(this);
    	backView.setOnClickListener(this);	
    	delImg.setOnClickListener(this);
    	// Dismissing the failure dialog finishes the activity, so every code-200 failure ends this
    	// screen.
    	mDialog = new FailDialog(CloudImageItemActivity.this, R.style.MyDialog, new FailDialog.DialogListener() {
			
			@Override
			public void onDismissed() {
				CloudImageItemActivity.this.finish();
				
			}
		});
    	conHandler = new ConnectionHandler();

    }
   
    private void initData(){
    	// When getNetworkState returns -1, the login flag is cleared and the local database task
    	// answers with message 114.
    	if(HttpUtil.getNetworkState(mContext) == -1){
    		Cam3dApp.getInstance().setmLoginSuccess(false);
    		searchDBFileFList();
		}else if (Cam3dApp.getInstance().ismLoginSuccess()
					&& ConnectBox.isLogin(CloudImageItemActivity.this)) {
				// The login may have been made on another screen, so the clients come from it.
				mThriftClient = ThriftClient.getInstance(mContext, null, conHandler, false);
				mUserEntity = mThriftClient.getmUserEntity();
				mDirClient = mThriftClient.getDirClient();
				mFileClient = mThriftClient.getFileClient();
				getServerFileList();
			} else {
				ConnectBox.getUserInfo(CloudImageItemActivity.this, conHandler);
			}

    }

     
    private void showFailDialog() {
        if (!isFinishing()) {
            // Dialogs must be touched on the main thread. From any other thread the same steps are
            // posted to the main looper.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            	mDialog.show();
            	mDialog.setText(R.string.connect_failed);
            } else {
                Handler mHandler = new Handler(getMainLooper());
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                    	mDialog.show();
                    	mDialog.setText(R.string.connect_failed);
                    }
                });
            }
        }
    }

	/**
	 * Creates the adapter over the list it is given. Its callback enables the delete button only
	 * while the reported count is above zero.
	 */
	private void initCloudAdapter(List<CloudImageItem> list){
		cloudAdapter = new CloudImageItemAdapter(CloudImageItemActivity.this, list);
		mGridView.setAdapter(cloudAdapter);
		cloudAdapter.notifyDataSetChanged();		
		setEnptyState();
        cloudAdapter.setTextCallback(new CloudImageItemAdapter.TextCallback() {				
			@Override
			public void onListen(int count) {
                if(count > 0){
                	delImg.setEnabled(true);
                }else{
                
                    delImg.setEnabled(false);
                }
			}
		});
    
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_area:

			finish();
			break;
			
		case R.id.delImg:
			delFile();
			break;
		// The select/cancel text toggles selection mode in either direction.
		case R.id.tv_delete_count:
	
			cancelSelectedChoice();
			break;
		}
		
	}
	

    
    private void showWaitingDialog(final Context ctx) {
        // Does nothing while the activity is finishing or a waiting dialog is already up.
        if (!isFinishing() && !(isShowLoading)) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                WaitingAnimationDialog.show(ctx,
                        EffectHelper.LOADING_EFFECT, false);
                isShowLoading = true;
            } else {
                Handler mHandler = new Handler(ctx.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WaitingAnimationDialog.show(ctx,
                                EffectHelper.LOADING_EFFECT, false);
                        isShowLoading = true;
                    }
                });
            }
        }
    }
    
    private void closeWaitingDialog(final Context ctx) {
        if (!isFinishing() && isShowLoading) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                WaitingAnimationDialog.close();
                isShowLoading = false;
            } else {
                Handler mHandler = new Handler(ctx.getMainLooper());
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        WaitingAnimationDialog.close();
                        isShowLoading = false;
                    }
                });
            }
        }
    }
	
    
    private void getServerFileList(){
    	SearchFileListTask task  = new SearchFileListTask(mContext, mDirClient, mUserEntity, conHandler);
    	task.execute();
    }
    /**
     * Reads the list from the local database. The result arrives as message 114 on conHandler.
     */
    private void searchDBFileFList(){
    	SearchDBFileFListTask task  = new SearchDBFileFListTask(mContext,conHandler);
    	task.execute();
    }

    
    /**
     * Sends the values of selectViewMap to the delete task. Success comes back as message 113,
     * which calls refreshAdapter.
     */
    private void delFile() {
    	
		List<String> mImageIds = new ArrayList<String>();
		Iterator<String> iter = BitmapUtil.selectViewMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			mImageIds.add(BitmapUtil.selectViewMap.get(key));
			
		}
		DeleteCloudFilesTask task = new DeleteCloudFilesTask(mContext, mImageIds, mFileClient, mUserEntity, conHandler);
		task.execute();
    }
    
    /**
     * Matches each selected key against the item ids as strings, so key "42" matches mCloudImageId
     * 42. Each match is removed from the local database and from imageList. The database is closed
     * afterwards, the grid is refreshed, and cancelSelectedChoice then leaves selection mode and
     * clears the shared selection.
     */
    private void refreshAdapter(){
    	Iterator<String> iter = BitmapUtil.selectViewMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			for(int i = 0; i < imageList.size(); i++){
				if(key.equals("" + imageList.get(i).mCloudImageId)){
					CloudDBOperator.getInstance(this).deletItem(imageList.get(i).mCloudImageId);
					imageList.remove(i);
				}
			}
		}
		
		CloudDBOperator.getInstance(this).close();
		
		cloudAdapter.notifyDataSetChanged();	
		setEnptyState();
		cancelSelectedChoice();

    }
    public boolean ismSelectedMode() {
		return mSelectedMode;
	}
    
	/**
	 * Toggles selection mode. On leaving with items selected, it clears each item's flag,
	 * refreshes the adapter, resets the highlight on visible cells and zeroes the shared selection
	 * state. On entering, it shows the delete bar with delete disabled until the adapter's
	 * callback reports a count above zero.
	 */
	private void cancelSelectedChoice() {
		if (mSelectedMode) {
			if(BitmapUtil.selectTotal>0){
                Iterator<CloudImageItem> iter =imageList.iterator();
                while(iter.hasNext()){
                	CloudImageItem item = iter.next();
                	if(item.mIsSelected){
                		item.mIsSelected = false;
                	}
                }
			   if (cloudAdapter != null) {
				   cloudAdapter.pause();
				   cloudAdapter.refersh(imageList);
				}
				int start = mGridView.getFirstVisiblePosition();
				int end = mGridView.getLastVisiblePosition();
				// getChildAt counts only the visible children. If positions 6 through 14 are
				// visible, end-start is 8, so indices 0 to 8 cover all 9 cells.
				for (int index=0; index <=end-start; index++) {
					View view = mGridView.getChildAt(index);
					if (view!=null) {
						final CloudImageItemAdapter.ViewHolder cloudHolder = (CloudImageItemAdapter.ViewHolder) view
								.getTag();
						cloudHolder.selected.setBackgroundResource(R.drawable.shape_blank);
						view.invalidate();
					}
				}
				BitmapUtil.selectTotal= 0;	
				BitmapUtil.selectViewMap.clear();
			}
			tvSelect.setText(getResources().getString(R.string.select));
			delLayout.setVisibility(View.INVISIBLE);
		} else {
			tvSelect.setText(getResources().getString(R.string.cancel));
			delLayout.setVisibility(View.VISIBLE);	
			delImg.setEnabled(false);
		}
		// Flipped last so that both branches above test the mode as it was on entry.
		mSelectedMode = !mSelectedMode;
	}
	private void setEnptyState(){
		// Handles only the empty case: it hides the grid, shows the no-content text and dims the
		// select control to half opacity.
		if(imageList.size()==0){	
			tvSelect.setEnabled(false);
			tvSelect.setAlpha(0.5f);
			mGridView.setVisibility(View.GONE);
			noSource.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Created in initView on the main thread, so handleMessage runs there and can touch views
     * directly.
     */
    public class ConnectionHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                
                // Codes 102 and 293 are ignored here rather than falling through to the default
                // toast.
                case 102:
                    break;
                case 293:
                	break;

                // user info received: connect the thrift clients
                case 0:
                    // msg.obj holds JSON with a token and a userInfo object carrying userid. From
                    // these it builds the user and connects the clients. Fetching the list is left
                    // to message 101.
                    CamLog.d("BaseActivity", "Constants.RTN_CODE_OK   " +msg.obj.toString());
                    JSONObject user = JSONObject.parseObject(msg.obj.toString());
                    mUserEntity = new UserEntity();
                    mUserEntity.setId(user.getJSONObject("userInfo").getIntValue("userid"));
                    mUserEntity.setToken(user.getString("token"));
                    mThriftClient = ThriftClient.getInstance(mContext, mUserEntity, this,true);
                    mThriftClient.isSocketValid();
                    mDirClient = mThriftClient.getDirClient();
                    mFileClient = mThriftClient.getFileClient();

                    break;
                case 101:
			    	closeWaitingDialog(CloudImageItemActivity.this);
			    	Cam3dApp.getInstance().setmLoginSuccess(true);
			    	getServerFileList();
			    	break;

                // selected files deleted
                case 113:
                   refreshAdapter();
                	break;
                case 200:
                	closeWaitingDialog(CloudImageItemActivity.this);
                	showFailDialog();
                	break;
                case 112:
                	closeWaitingDialog(CloudImageItemActivity.this);
                	// Replaces the shared static list, which the gallery adapter also reads, and
                	// then rebuilds the grid adapter.
                	imageList = (ArrayList<CloudImageItem>) msg.obj;
                	initCloudAdapter(imageList);
                	Log.e("BaseActivity", "list size ::"+imageList.size());
                	break;
                // list loaded from the local database
                case 114:
                	closeWaitingDialog(CloudImageItemActivity.this);
                	imageList = (ArrayList<CloudImageItem>) msg.obj;
		            initCloudAdapter(imageList);
                	break;
				case 103:
					closeWaitingDialog(CloudImageItemActivity.this);
					break;

				case 100:
					finish();
					break;
				case 292:
					showWaitingDialog(CloudImageItemActivity.this);
					break;
                // Any code not listed closes the waiting dialog and shows the connect-failed
                // toast.
                default:
                    closeWaitingDialog(CloudImageItemActivity.this);
                    MyToast.makeTextAndIcon(mContext, getResources()
                            .getString(R.string.connect_failed), R.drawable.login_icon_cry, Toast.LENGTH_LONG)
                            .show();
                    break;
            }

        }

    }

}

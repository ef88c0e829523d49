/*
 * Shows cloud items full screen in a Gallery, starting at the index passed as "curSelect" and
 * reading items from the static CloudImageItemActivity.imageList. The delete button starts a
 * DeleteCloudFilesTask for the current item, and that task reports back by sending message codes
 * to CloudHandler, which shows or closes the waiting dialog, shows a toast, or removes the item.
 * curSelected is shared by the gallery callback, the delete button and refreshAdapter, so it must
 * track the item on screen.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.thrift.CloudDBOperator;
import com.valrador.camera3d.manager.thrift.DeleteCloudFilesTask;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class CloudPreviewActivity extends BaseActivity {

	Gallery mGallery;
	/**
	 * Zero-based index into imageList, updated whenever the gallery adapter reports a new
	 * position.
	 */
	int curSelected = 0;
	private CloudHandler cloudHandler;
	private CloudGalleryAdapter galleryAdapter;
	private BackView backView;
	private ImageView delImg;
	private TextView selectPosition;
	private Toast mToast;
	/**
	 * Keeps the waiting dialog from being shown twice or closed when not shown.
	 */
	private boolean isShowLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_gallery_perview);
		curSelected = getIntent().getIntExtra("curSelect", 0);
		initView();
	}

	private void initView() {
		mGallery = (Gallery) findViewById(R.id.mGallery);
		selectPosition = (TextView) findViewById(R.id.selectPosition);
		backView = (BackView) findViewById(R.id.back_area);
		delImg = (ImageView) findViewById(R.id.delImg);

		cloudHandler = new CloudHandler();
		galleryAdapter = new CloudGalleryAdapter(CloudPreviewActivity.this,
				cloudHandler);
		galleryAdapter
				.setTextCallback(new CloudGalleryAdapter.TextCallback() {

					public void onListen(int count) {
						// count is zero-based, so index 0 of 5 items shows "1/5".
						curSelected = count;
						selectPosition.setText(count + 1
								+ "/" + CloudImageItemActivity.imageList.size());
					}
				});
		mGallery.setAdapter(galleryAdapter);
		// Called after setAdapter so that the gallery opens on the item tapped in the grid.
		mGallery.setSelection(curSelected);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		delImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task takes a list of ids, here holding only the current item's id as a
				// string.
				List<String> mImageIds = new ArrayList<String>();
				mImageIds
						.add("" + CloudImageItemActivity.imageList.get(curSelected).mCloudImageId);
				DeleteCloudFilesTask task = new DeleteCloudFilesTask(mContext,
						mImageIds, CloudImageItemActivity.mFileClient,
						CloudImageItemActivity.mUserEntity, cloudHandler);
				task.execute();

			}
		});
	}

	private void showWaitingDialog(final Context context) {
		if (isFinishing()) {
			return;
		}
		if (isShowLoading) {
			return;
		}

		// Dialog work has to happen on the main thread, so calls from other threads are posted to
		// the main looper.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			WaitingAnimationDialog.show(context, EffectHelper.LOADING_EFFECT,
					false);
			isShowLoading = true;
		} else {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					WaitingAnimationDialog.show(context,
							EffectHelper.LOADING_EFFECT, false);

					isShowLoading = true;
				}
			});
		}
	}

	private void closeWaitingDialog(final Context context) {
		if (isFinishing()) {
			return;
		}
		if (!isShowLoading) {
			return;
		}

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			WaitingAnimationDialog.close();
			isShowLoading = false;
		} else {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					WaitingAnimationDialog.close();
					isShowLoading = false;
				}
			});
		}

	}

	/**
	 * Created in initView on the main thread, so its messages are handled there.
	 */
	public class CloudHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Codes 112 and 293 close the dialog, 113 removes the current item, 200 shows a
				// network-failure toast and 292 shows the dialog; any other code closes the dialog
				// and shows msg.obj as text, so msg.obj must not be null.
				case 112: {
					closeWaitingDialog(CloudPreviewActivity.this);
				}
				break;
				case 113: {
					refreshAdapter();
				}
				break;
				case 200: {
					// The toast is created once and reused on later failures.
					if (mToast == null) {
						mToast = Toast.makeText(CloudPreviewActivity.this,
								R.string.connect_network_fail,
								Toast.LENGTH_SHORT);
					}
					mToast.show();
				}
				break;
				case 292: {
					showWaitingDialog(CloudPreviewActivity.this);
				}
				break;
				case 293: {
					closeWaitingDialog(CloudPreviewActivity.this);
				}
				break;

				default: {
					closeWaitingDialog(CloudPreviewActivity.this);
					MyToast.makeTextAndIcon(mContext, msg.obj.toString(),
							R.drawable.login_icon_cry, Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	}

	/**
	 * The id is read before the list entry is removed. An emptied list closes the screen. Deleting
	 * the last entry steps back one, e.g. index 4 of 5 becomes 3 and the label shows "4/4".
	 */
	private void refreshAdapter() {
		CloudDBOperator.getInstance(CloudPreviewActivity.this).deletItem(
				CloudImageItemActivity.imageList.get(curSelected).mCloudImageId);
		// The database operator is closed after every single delete.
		CloudDBOperator.getInstance(CloudPreviewActivity.this).close();
		CloudImageItemActivity.imageList.remove(curSelected);
		galleryAdapter.notifyDataSetChanged();
		if (CloudImageItemActivity.imageList.size() == 0) {
			selectPosition.setText(curSelected + "/"
					+ CloudImageItemActivity.imageList.size());
			finish();
		} else if (curSelected == CloudImageItemActivity.imageList.size()) {
			curSelected = curSelected - 1;
			selectPosition.setText(curSelected + 1 + "/"
					+ CloudImageItemActivity.imageList.size());
		}

	}

}

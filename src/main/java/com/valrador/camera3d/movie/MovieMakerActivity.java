/*
 * Screen hosting the movie preview. It reads the image list from the launching intent and hands it
 * to the MovieSurfaceView, whose GL thread loads it. Back finishes the activity. When the activity
 * is finishing, onPause queues the renderer's teardown and empties the shared bitmap pool.
 */
package com.valrador.camera3d.movie;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.vrcamera.R;

import java.util.ArrayList;

public class MovieMakerActivity extends BaseActivity {
	private S3dHorizontalScrollView mCategoryView, mSelectItemsView;
	private MovieSurfaceView mMovieView;
	private BackView mBackView, mNextView;
	private ArrayList<ImageItem> dataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 可以去掉title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_maker_activity);
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			// flush is queued before clear sets the destroy flag. When the flush runnable runs on
			// a later frame, it empties the queue, dropping clear's runnable, and then runs the
			// pending destroy, so Render is destroyed once.
			mMovieView.flush();
			mMovieView.clear();
			GalleryBitmapPool.getInstance().clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		mBackView = (BackView) findViewById(R.id.back_area);
		mNextView = (BackView) findViewById(R.id.next_area);
		mCategoryView = (S3dHorizontalScrollView) findViewById(R.id.id_category);
		mSelectItemsView = (S3dHorizontalScrollView) findViewById(R.id.id_selector_items);
		mMovieView = (MovieSurfaceView) findViewById(R.id.id_movie_view);
		mNextView.setIcon(R.drawable.icon_next);
		mBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// Expects an ArrayList of ImageItem under the extra "imagelist"; whatever is found there
		// is passed to the view.
		dataList = (ArrayList<ImageItem>) getIntent().getSerializableExtra(
				"imagelist");
		mMovieView.setCurrentBitmap(dataList);
	}

}

/*
 * Shows the recommendation list and loads it from the server ten items at a time. Every request
 * URL comes from getRequsetDataParam, which moves the start/end window forward before formatting,
 * and MyGetTask fetches it in the background. The task then parses the JSON into PictureRecommend
 * objects and appends them to mData. Pulling up from the end and reaching the last item both
 * request the next page. A failed request moves the window back, and handler message 1 clears the
 * list and starts again from the first page. Row taps and row button taps both store the chosen
 * item in PictureWeeklyConstant.mPictureRecommend before opening the screen that reads it.
 */
package com.valrador.camera3d.banner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.utils.ErrorPageView;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.widget.BackView;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随手拍动态
 *
 */
public class PictureWeeklyActivity extends BaseActivity{

	String TAG = "PictureWeeklyActivity";
	BackView backView;
	PullToRefreshListView content;
	ListView contentListView;
	PictureAdatper mAdapter;
	ErrorPageView errorPageView;
	List<PictureRecommend> mData = new ArrayList<PictureRecommend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.banner_picture_weekly);
		
		initView();

		//初始化数据
		new MyGetTask(getRequsetDataParam()).execute();
	}

	/**
	 * start begins at -THRESHOLD, so the first call to getRequsetDataParam yields start 0 and end
	 * 10, and the next yields 10 and 20.
	 */
	private int THRESHOLD = 10;
	private int start = -THRESHOLD;
	private int end = 0;

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1:
					// Resets paging to the first page. mData is cleared, so the results replace
					// the existing rows.
					mData.clear();
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					start = -THRESHOLD;
					end = 0;
					new MyGetTask(getRequsetDataParam()).execute();
					break;
				case PictureWeeklyConstant.ONCLICK_FROM_LIST:
					// With no network (state -1) the tap is ignored.
					if(HttpUtil.getNetworkState(getApplicationContext()) == -1){
						
					}else{
						// 0 or more days left opens PictureFromActivity, and -2 opens
						// DelicatePictureActivity. Any other value, such as -1, opens nothing.
						int daysBetween = PictureWeeklyConstant.mPictureRecommend.getTimeLeft();
						if(daysBetween >= 0){
							Intent intent = new Intent(PictureWeeklyActivity.this, PictureFromActivity.class);
							startActivity(intent);
						}else if(daysBetween == -2){
							Intent intent = new Intent(getApplicationContext(),DelicatePictureActivity.class);
							startActivity(intent);
						}
					}
					break;
			}
		}
	};

	private void initView() {

		backView = (BackView) findViewById(R.id.back_area);
		content = (PullToRefreshListView) findViewById(R.id.content);
		
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//ListView实现
		contentListView = content.getRefreshableView();
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(HttpUtil.getNetworkState(getApplicationContext()) == -1){

				}else{
					// Position 0 belongs to the pull-to-refresh list's header row, so the data
					// index is one less.
					PictureWeeklyConstant.mPictureRecommend = mData.get(position-1);
					Intent intent = new Intent(getApplicationContext(),RecommendDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		//刷新监听
		content
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Every request advances the paging window when its URL is built, before
						// the fetch starts. A failed fetch undoes this in onPostExecute.
						new MyGetTask(getRequsetDataParam()).execute();
					}
				});
		content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new MyGetTask(getRequsetDataParam()).execute();
			}
		});

		// Only pulling from the bottom is enabled, so the empty pull-down handler is not reached
		// by a gesture.
		content.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		content.setScrollingWhileRefreshingEnabled(true);

		errorPageView = new ErrorPageView();
	}

	public class MyGetTask extends AsyncTask<Void, Void, String> {

		private String url;

		public MyGetTask(String url) {

			this.url = url;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... param) {
			return PictureWeeklyHttpUtil.doGet(this.url, PictureWeeklyActivity.this);
		}

		/**
		 * Called when the task has completed.
		 */
		@Override
		protected void onPostExecute(String result) {

			// A null result means no response and shows the error page. The refresh indicator is
			// completed on both paths.
			if (result != null) {
				if(!errorPageView.ismIsErrorPage()){
					errorPageView.hideErrorPage(content);
				}
				// A non-zero err or malformed JSON parses to an empty list. Nothing is appended,
				// but the window stays advanced.
				initData(conversionFromJSON(result));
				content.onRefreshComplete();
			}else{
				// The failed page is asked for again on the next request.
				start -= THRESHOLD;
				end -= THRESHOLD;
				content.onRefreshComplete();
				showToast(R.string.network_error);
				errorPageView.showErrorPage(content, getApplicationContext(),mHandler);
			}
		}
	}

	/**
	 * The adapter is created on the first result and shares mData itself, so later results only
	 * need notifyDataSetChanged.
	 */
	private void initData(List<PictureRecommend> mResults) {

		mData.addAll(mResults);
		if(mAdapter == null){
			mAdapter = new PictureAdatper(getApplicationContext(),mData,mHandler);
			content.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 解析Json
	 */
	private List<PictureRecommend> conversionFromJSON(String result) {
		// Returns an empty list for null input, a non-zero "err" or a JSONException. Otherwise
		// each element of the "data" array is mapped by Gson onto PictureRecommend's fields.
		List<PictureRecommend> resultData = new ArrayList<PictureRecommend>();
		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				int rtnCode = jsonObject.getInt("err");
				if (rtnCode == 0) {
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					JsonArray jArray = parser.parse(jsonObject.get("data").toString()).getAsJsonArray();

					for(JsonElement obj: jArray) {
						PictureRecommend mPictureRecommend = gson.fromJson(obj, PictureRecommend.class);
						resultData.add(mPictureRecommend);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultData;
	}

	/**
	 * 获取请求随手拍参数
	 */
	private String getRequsetDataParam() {
		// After two successful pages start is 10 and end is 20, so this call returns the URL
		// template filled with 20 and 30, in that order.
		start += THRESHOLD;
		end += THRESHOLD;
		Log.e(TAG,"start = "+start+"  end = "+end);
		return String.format(PictureWeeklyHttpUtil.getUrlPictureList(), start, end);
	}

}

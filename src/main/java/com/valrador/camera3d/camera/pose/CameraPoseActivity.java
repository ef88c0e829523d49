/*
 * Shows a picker of pose images split into named groups, with the front or back camera's group
 * arrays chosen by the "CameraFace" extra and the layout and column count chosen by "isLand".
 * initView builds the grid and a horizontal header strip of group titles whose view ids equal
 * their indices. initData loads the selected group's image names into the adapter and wires item
 * clicks. Tapping a title swaps the group through changeGroupPose, and choosing an item returns a
 * drawable id as "SOURCE" plus "groupIndex" in the result intent, then finishes.
 */
package com.valrador.camera3d.camera.pose;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.camera.ui.HeaderGridView;
import com.valrador.camera3d.utils.Constant;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraPoseActivity extends BaseActivity implements View.OnClickListener{
	String TAG="CameraPoseActivity";
	private HeaderGridView mGridView;
	TextView cancel;
	private boolean bCameraFront;
	private boolean mIsLand;
	
	List<TextView> tvList = new ArrayList<TextView>();
	private HorizontalScrollView poseGroupScroll;
	private LinearLayout headerLayout;
	List <String>groupNameList = new ArrayList<String>();
	private PoseItemAdapter adapter;
	private View gridHeaderView;
	List<String> groupSourceList = new ArrayList<String>();
	List<Integer> groupSourceIds = new ArrayList<Integer>();
	private int numColumns=0;
	private int groupIndex=0;
	private int itemWidth=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and before initView sets the content view, because window
		// features cannot be requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		bCameraFront = intent.getBooleanExtra("CameraFace", false);
		mIsLand = intent.getBooleanExtra("isLand", false);
		groupIndex = intent.getIntExtra("groupIndex", 0);
		
		// initView must run first: initData indexes tvList and groupSourceIds, which initView
		// fills, using the groupIndex taken from the intent.
		initView();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(mIsLand){			
        	if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	}
		}else{
        	if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	}
		}		
		// For groups past the third, scroll the title strip so the selected title sits two slots
		// from the left; with groupIndex 4 and itemWidth 216 it scrolls to 432 px. The scroll is
		// posted so it runs after the header has been laid out.
		if(groupIndex>2){
			poseGroupScroll.post(new Runnable(){
	                @Override
	                public void run()
	                {
	                	poseGroupScroll.smoothScrollTo((groupIndex-2)*itemWidth, 0);
	                }
	            });
		}
	}
	private void initView() {
		if(!mIsLand){
			setContentView(R.layout.camera_pose);
			// The column count also serves as the header's position offset in the item click
			// handler.
			numColumns=3;
		}else{
			setContentView(R.layout.camera_land_pose);
			numColumns=5;
		}
		mGridView = (HeaderGridView) findViewById(R.id.gv_pose_list);		
		cancel = (TextView) findViewById(R.id.cancel_tv);
		cancel.setOnClickListener(this);
	
		groupNameList.clear();
		TypedArray groupSourceArray;
		if(bCameraFront){//前置摄像头
			groupNameList = Arrays.asList(getResources().getStringArray(R.array.pose_group_name_front));
			groupSourceArray = getResources().obtainTypedArray(R.array.pose_group_source_front);
		}else{
			groupNameList = Arrays.asList(getResources().getStringArray(R.array.pose_group_name_back));
			groupSourceArray = getResources().obtainTypedArray(R.array.pose_group_source_back);
		}
		// One string-array resource id per group, kept parallel to groupNameList by index; an
		// entry that is not a resource yields 0.
		for(int i=0;i<groupSourceArray.length();i++){
			groupSourceIds.add(groupSourceArray.getResourceId(i, 0));
		}
		groupSourceArray.recycle();
		
		gridHeaderView = LayoutInflater.from(this).inflate(R.layout.camera_pose_grid_header, null);
		headerLayout = (LinearLayout) gridHeaderView.findViewById(R.id.headerLayout);
		poseGroupScroll=(HorizontalScrollView) gridHeaderView.findViewById(R.id.poseGroupScroll);
		// Each title gets an equal share of the screen for at most five titles, so more than five
		// groups overflow into the horizontal scroll.
		if(!mIsLand){
			itemWidth = Constant.SCREEN_WIDTH/Math.min(5, groupNameList.size());
		}else{
			itemWidth = Constant.SCREEN_HEIGTH/Math.min(5, groupNameList.size());
		}		
		for(int i=0;i<groupNameList.size();i++){
			TextView titleView=new TextView(this);
			// The view id is the group index; onClick relies on this to pass the id straight to
			// changeGroupPose.
			titleView.setId(i);
			titleView.setGravity(Gravity.CENTER);
			titleView.setClickable(true);
			titleView.setText(groupNameList.get(i));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.FILL_PARENT);
			headerLayout.addView(titleView,lp);
			tvList.add(titleView);
			titleView.setOnClickListener(this);
		}
		
		mGridView.addHeaderView(gridHeaderView, null, false);
	}
	
	private void initData() {

		// Arrays.asList gives a fixed-size list backed by the resource array.
		groupSourceList = Arrays.asList(getResources().getStringArray(groupSourceIds.get(groupIndex)));
		tvList.get(groupIndex).setTextColor(getResources().getColor(R.color.white));
		// The adapter is created only once; later group changes reuse it through refersh.
		if(null == adapter) {
			adapter = new PoseItemAdapter(this,groupSourceList);
		}
		adapter.refersh(groupSourceList);
		mGridView.setAdapter(adapter);
		//设置item点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, "position=="+position);
				// Grid positions count the header's numColumns cells first, so position numColumns
				// is the first pose cell, which returns SOURCE 0 instead of a drawable id.
				if(position==numColumns){
					Intent intent=new Intent(CameraPoseActivity.this,CameraActivity.class);
					intent.putExtra("SOURCE", 0);
					intent.putExtra("groupIndex",groupIndex);
					setResult(Activity.RESULT_OK, intent);				
				}
				else{
					// Every other cell maps to groupSourceList at position minus numColumns; the
					// name is resolved to a drawable id, which getIdentifier returns as 0 when no
					// drawable of that name exists.
					String pic = groupSourceList.get(position-numColumns);	
					int resId = getResources().getIdentifier(pic, "drawable", getPackageName());					
					Intent intent=new Intent(CameraPoseActivity.this,CameraActivity.class);
					intent.putExtra("SOURCE", resId);
					intent.putExtra("groupIndex",groupIndex);
					setResult(Activity.RESULT_OK, intent);
	
				}
				finish();
			}
		});
		adapter.notifyDataSetChanged();	
	}
	@Override
	public void onClick(View v) {
		
		int viewId=v.getId();
		switch (viewId) {
			case R.id.cancel_tv:
				CameraPoseActivity.this.finish();
				break;
			default:
				// Any id other than the cancel button is a group title, whose id is its index.
				changeGroupPose(viewId);
				break;
		}
	}
	private void changeGroupPose(int viewId){
		groupIndex=viewId;
		// Only the chosen title turns white and the rest turn black, so exactly one group looks
		// selected.
		for(int i=0;i<tvList.size();i++){				
			if(viewId==i){
				tvList.get(i).setTextColor(getResources().getColor(R.color.white));				
			}else{
				tvList.get(i).setTextColor(getResources().getColor(R.color.black));
			}			
		}
		groupSourceList = Arrays.asList(getResources().getStringArray(groupSourceIds.get(viewId)));
		adapter.refersh(groupSourceList);
		adapter.notifyDataSetChanged();	
	}

}

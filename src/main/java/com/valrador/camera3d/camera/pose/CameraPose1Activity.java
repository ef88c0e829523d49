/*
 * Lets the user pick an entry from a grid of named drawables and returns it to the caller as a
 * resource id. Intent extras choose between front- and back-camera group tabs and between portrait
 * and landscape. initView builds the matching layout and a header of tabs, and initData fills the
 * grid from a string array of drawable names. Tapping a tab swaps the array through
 * changeGroupPose. Tapping a grid item resolves its name with getIdentifier and finishes with
 * RESULT_OK and a "SOURCE" extra. The fields list and numColumns are shared by these steps and by
 * the item listener.
 */
package com.valrador.camera3d.camera.pose;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.camera.ui.HeaderGridView;
import com.valrador.camera3d.utils.Constant;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraPose1Activity extends BaseActivity implements OnClickListener{
	
	String TAG = "CameraPose1Activity";
	TextView cancel;
	
	private HeaderGridView mGridView;
	private TextView tvGroupGirl;
	private TextView tvGroupBoy;
	private TextView tvGroupBeauty;
	private TextView tvGroupHandsome;
	private TextView tvGroupLadybro;
	private TextView tvGroupLovers;
	private TextView tvGroupUs;
	private TextView tvGroupBrother;
	

	private PoseItemAdapter adapter;
	
	private View gridHeaderView;
	
	ArrayList<String> list = null;
	String[] nameList = null;
	/**
	 * From the "CameraFace" extra; true selects the six front-camera group tabs, false the two
	 * back-camera tabs.
	 */
	private boolean bCameraFront;
	
	private boolean mIsLand;
	/**
	 * Grid column count: 3 in portrait, 5 in landscape. The item listener also uses it as the
	 * number of positions the header row takes up.
	 */
	private int numColumns = 0;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, and initView calls
        // setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		bCameraFront = intent.getBooleanExtra("CameraFace", false);
		mIsLand = intent.getBooleanExtra("isLand",false);
		// The extras are read before initView because it uses mIsLand and bCameraFront to choose
		// the layouts and tabs.
		initView();

		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new orientation is requested only when the current request differs, so resuming in the
		// right orientation changes nothing.
		if (mIsLand && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (!mIsLand && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}
	
	private void initView() {
		if(!mIsLand)
		{
			setContentView(R.layout.camera_pose);
			numColumns =3;
		}else 
		{
			setContentView(R.layout.camera_land_pose);
			numColumns =5;
		}
		mGridView = (HeaderGridView) this.findViewById(R.id.gv_pose_list);
		cancel = (TextView) this.findViewById(R.id.cancel_tv);
		cancel.setOnClickListener(this);
		

		
		if (bCameraFront) {
  		
			gridHeaderView = LayoutInflater.from(this)
					.inflate(R.layout.camera_pose_grid_header_front, null);
			mGridView.addHeaderView(gridHeaderView,null,false);
			
			tvGroupBeauty = (TextView) gridHeaderView.findViewById(R.id.tvGroupBeauty);
			tvGroupHandsome = (TextView) gridHeaderView.findViewById(R.id.tvGroupHandsome);
			tvGroupLadybro = (TextView) gridHeaderView.findViewById(R.id.tvGroupLadybro);
			tvGroupLovers = (TextView) gridHeaderView.findViewById(R.id.tvGroupLovers);
			tvGroupUs = (TextView) gridHeaderView.findViewById(R.id.tvGroupUs);
			tvGroupBrother = (TextView) gridHeaderView.findViewById(R.id.tvGroupBrother);
			
			tvGroupBeauty.setOnClickListener(this);
			tvGroupHandsome.setOnClickListener(this);
			tvGroupLadybro.setOnClickListener(this);
			tvGroupLovers.setOnClickListener(this);
			tvGroupUs.setOnClickListener(this);
			tvGroupBrother.setOnClickListener(this);
			
			// All six tabs share one LayoutParams object, so each gets the same width. With
			// SCREEN_WIDTH 1080 in portrait, each tab is 360 wide, three per screen width.
			ViewGroup.LayoutParams params = tvGroupBeauty.getLayoutParams();
			if(!mIsLand)
			{
				params.width = Constant.SCREEN_WIDTH/3;
			}else 
			{
				params.width = Constant.SCREEN_HEIGTH/5;
			}
			tvGroupBeauty.setLayoutParams(params);
			tvGroupHandsome.setLayoutParams(params);
			tvGroupLadybro.setLayoutParams(params);
			tvGroupLovers.setLayoutParams(params);
			tvGroupUs.setLayoutParams(params);
			tvGroupBrother.setLayoutParams(params);
			
		} else {
			gridHeaderView = LayoutInflater.from(this)
					.inflate(R.layout.camera_pose_grid_header_back, null);
			mGridView.addHeaderView(gridHeaderView,null,false);
			tvGroupGirl = (TextView) gridHeaderView.findViewById(R.id.tvGroupGirl);
			tvGroupGirl.setOnClickListener(this);
			tvGroupBoy = (TextView) gridHeaderView.findViewById(R.id.tvGroupBoy);
			tvGroupBoy.setOnClickListener(this);
			ViewGroup.LayoutParams params = tvGroupGirl.getLayoutParams();
			if(!mIsLand)
			{
				// The two tabs split the screen: a SCREEN_WIDTH of 1080 gives 540 each. Landscape
				// divides SCREEN_HEIGTH instead.
				params.width = Constant.SCREEN_WIDTH/2;
			}else 
			{
				params.width = Constant.SCREEN_HEIGTH/2;
			}
			tvGroupGirl.setLayoutParams(params);
			tvGroupBoy.setLayoutParams(params);
			
		}

	}
	

	private void initData() {
		
		if (bCameraFront) {
			// The starting arrays are the same ones changeGroupPose loads for the Beauty and Girl
			// tabs.
			nameList = getResources().getStringArray(R.array.pose_list_beauty);
		} else {
			nameList = getResources().getStringArray(R.array.pose_list_girls);
		}
		// The names are copied into an ArrayList because Arrays.asList returns a fixed-size view
		// backed by nameList.
		list = new ArrayList<String>(Arrays.asList(nameList));
		if (adapter == null) {
			adapter = new PoseItemAdapter(this, list);
		}
		adapter.refersh(list);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Log.e(TAG,"position=="+position);
				Intent intent ;
				// Positions below numColumns belong to the header row, and the first grid cell
				// sends SOURCE 0 instead of a drawable. In portrait, position 3 sends 0 and
				// position 5 sends the resource for list.get(2).
				if(position == numColumns){
					intent = new Intent(CameraPose1Activity.this,CameraActivity.class);
					intent.putExtra("SOURCE", 0);
					setResult(Activity.RESULT_OK, intent);
					
				}else{
					String filename = list.get(position - numColumns);
		            // getIdentifier returns 0 when no drawable has that name, so an unknown name
		            // also sends SOURCE 0.
		            int resId = getResources().getIdentifier(filename, "drawable", getPackageName());
		            intent = new Intent(CameraPose1Activity.this,CameraActivity.class);
					intent.putExtra("SOURCE", resId);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		});
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.cancel_tv:
			finish();
			break;
		case R.id.tvGroupGirl:
		// The tab cases fall through to one shared call, and changeGroupPose picks the array by
		// id.
		case R.id.tvGroupBoy:
			
		case R.id.tvGroupBeauty:
		case R.id.tvGroupHandsome:
		case R.id.tvGroupLadybro:
		case R.id.tvGroupLovers:
		case R.id.tvGroupUs:
		case R.id.tvGroupBrother: 
			changeGroupPose(viewId);
			break;
		default:
			break;
		}
	}
	
	private void changeGroupPose(int viewId) {
		
        switch (viewId) {
		case R.id.tvGroupGirl:
			nameList = getResources().getStringArray(R.array.pose_list_girls);
			break;
		case R.id.tvGroupBoy:
			nameList = getResources().getStringArray(R.array.pose_list_boys);
			break;
		case R.id.tvGroupBeauty:
			nameList = getResources().getStringArray(R.array.pose_list_beauty);
			break;
		case R.id.tvGroupHandsome:
			nameList = getResources().getStringArray(R.array.pose_list_handsome);
			break;
		case R.id.tvGroupLadybro:
			nameList = getResources().getStringArray(R.array.pose_list_ladybros);
			break;
		case R.id.tvGroupLovers:
			nameList = getResources().getStringArray(R.array.pose_list_lovers);
			break;
		case R.id.tvGroupUs:
			nameList = getResources().getStringArray(R.array.pose_list_us);
			break;
		case R.id.tvGroupBrother:
			nameList = getResources().getStringArray(R.array.pose_list_brothers);
			break;
		// An unknown id leaves nameList as it was, so the grid is rebuilt from the current group.
		default:
			break;
		}

		// The item listener reads the list field, so replacing it here makes later taps resolve
		// names in the new group.
		list = new ArrayList<String>(Arrays.asList(nameList));
		adapter.refersh(list);
		adapter.notifyDataSetChanged();
	}

}

/*
 * Lists the countries from the lib_country string array and returns the tapped one to the caller
 * as the "location" extra with RESULT_OK. Each entry is wrapped in a one-key map so SimpleAdapter
 * can bind it to the location view of item_location. The back area finishes without setting a
 * result.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.widget.BackView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetLocationActivity extends BaseActivity {
	BackView backArea;
	ListView lvLocation;
	List<Map<String, String>> mData;
	BaseAdapter myAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_set_location);
		initView();
	}

	private void initView() {
		backArea = (BackView) findViewById(R.id.backArea);
		lvLocation = (ListView) findViewById(R.id.lvLocation);
		
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// mData keeps the array's order, so a list position maps straight back to its country
		// string.
		mData = new ArrayList<Map<String,String>>();
		String[] locationArr = getResources().getStringArray(R.array.lib_country);
		for(int i=0; i<locationArr.length; ++i){
			Map<String, String> map = new HashMap<String, String>();
			map.put("location", locationArr[i]);
			mData.add(map);
		}
		myAdapter = new SimpleAdapter(this, mData, R.layout.item_location, new String[]{"location"}, new int[]{R.id.location});
		lvLocation.setAdapter(myAdapter);
		lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (-1 != HttpUtilLib
						.getNetworkState(getApplicationContext())) {
					// The intent is not started; it only carries the chosen country back through
					// setResult. Without a network state other than -1, the tap does nothing and
					// the list stays open.
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), UserInfoActivity.class);
					intent.putExtra("location", mData.get(position).get("location"));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	@Override
	public void operation(int viewId, String requestResult) {
	}
}

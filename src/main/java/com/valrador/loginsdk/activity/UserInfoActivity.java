/*
 * Shows the signed-in user's profile (head image, nickname, gender, location) from the JSON saved
 * in preferences, checks the saved token with the server on open, and lets the user edit each
 * field or log out. An edit starts a picker activity for a result. onActivityResult then sends a
 * request tagged with the row's view id, and operation receives that same id with the response and
 * calls the matching operationX method. That method writes the pending value into
 * userInfoJsonObject, saves it back under "userInfo" and refreshes the row. Between request and
 * response the pending value waits in tempGender, tempNickname, tempLocation or httpUrl. A new
 * head image takes two requests: an upload, then a post of the returned URL.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.PreferencesUtils;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import static com.valrador.loginsdk.utils.Constants.*;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so one value is shared by every instance of the activity; it holds the gender code
	 * picked in SetGenderActivity until operationGender applies it.
	 */
	private static int tempGender = -1;
	/**
	 * Pending values are set before an update request is sent and read back by the matching
	 * operationX method when the response arrives.
	 */
	private String tempNickname = "",tempLocation="";
	private String token,userInfo;
	private String httpUrl;
	/**
	 * Parsed copy of userInfo. The operationX methods change it and save it again, so they rely on
	 * setData having parsed it first.
	 */
	private JSONObject userInfoJsonObject;
	public static final int REQUEST_CODE_HEAD = 0;
	public static final int REQUEST_CODE_NICKNAME = 1;
	public static final int REQUEST_CODE_GENDER = 2;
	public static final int REQUEST_CODE_LOCATION = 3;
	Button btnLogout;
	 
	BackView backArea;
	RelativeLayout regionLayout,genderLayout,headLayout,nickNameLayout;
	CircleImageView headIcon;
	TextView tvNickName,tvGender,tvLocation;
	//国际化国家/地区列表
	private List<String> zhLocation = new ArrayList<String>();
	/**
	 * The three lists run in parallel: the same index names the same country in each language,
	 * which getLocation depends on.
	 */
	private List<String> enLocation  = new ArrayList<String>();
	private List<String> twLocation  = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to be called before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_user_info);
		// initView must run first because setData writes into the views it looks up.
		initView();
		initData();
	}
	
	private void initView(){
		backArea = (BackView) findViewById(R.id.backArea);
		headLayout = (RelativeLayout) findViewById(R.id.headLayout);
		nickNameLayout = (RelativeLayout) findViewById(R.id.nickNameLayout);
		genderLayout = (RelativeLayout) findViewById(R.id.genderLayout);
		regionLayout = (RelativeLayout) findViewById(R.id.locationLayout);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvGender = (TextView) findViewById(R.id.tvGender);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		headIcon = (CircleImageView) findViewById(R.id.headIcon);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		
		backArea.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		regionLayout.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

	}
	private void initData(){
		
		zhLocation.clear();
		// Replaced by fixed-size views of the string arrays; all three arrays must have the same
		// length and order.
		zhLocation = Arrays.asList(getResources().getStringArray(R.array.lib_country_zh));
		
		enLocation.clear();
		enLocation = Arrays.asList(getResources().getStringArray(R.array.lib_country_en));
		
		twLocation.clear();
		twLocation = Arrays.asList(getResources().getStringArray(R.array.lib_country_tw));
		
		userInfo = PreferencesUtils.getString(getApplicationContext(), "userInfo");
		token = PreferencesUtils.getString(getApplicationContext(), "token");
		// Both keys must be present; if either is missing, the user is sent to LoginActivity and
		// this screen closes.
		if (userInfo!=null&&token!=null){
			// The check request runs in the background while setData shows the cached values at
			// once; operationCheck later calls setData again with the server's values.
			userCheck(token);
			setData();
		}else{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
			Toast.makeText(getApplicationContext(), R.string.lib_firstlogin, Toast.LENGTH_LONG).show();
		}
	}
	
	private void setData(){
		try {
			userInfoJsonObject = new JSONObject(userInfo);
			// getString returns the text "null" for a JSON null, so that value is shown as an
			// empty nickname.
			tempNickname = userInfoJsonObject.getString("nickname").equals("null")?"":userInfoJsonObject.getString("nickname");
			httpUrl = userInfoJsonObject.getString("headposter").equals("null")?"":userInfoJsonObject.getString("headposter");
			tvNickName.setText(tempNickname);
			// If any key is missing, JSONException skips every later line, leaving the location
			// and possibly the image unset.
			String genderCode = userInfoJsonObject.getString("gender");
			tvGender.setText(getGender(genderCode));
			loadImage(httpUrl, headIcon);
			tempLocation = userInfoJsonObject.getString("location").equals("null")?"":userInfoJsonObject.getString("location");
			tvLocation.setText(getLocation(tempLocation));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void userCheck(String token){
		// params is shared across requests, so it is cleared to drop entries left from the
		// previous call.
		params.clear();
		params.put("token", token);
		// 291: 校验登录状态的请求标识
		new MyGetTask(291, HttpUtilLib.getCheckUrl(), params,false).execute();
	}
	@Override
	public void operation(int actionId, String result) {
		if (actionId == R.id.genderLayout){
			operationGender(result);
		}else if (actionId == R.id.nickNameLayout){
			operationNickname(result);
		}else if (actionId == R.id.locationLayout){
			operationLocation(result);
		}else if (actionId == R.id.btnLogout){
			operationLogout();
		}else if (actionId == R.id.headLayout){
			operationHeadUpdate(result);
		}else if (actionId == R.id.headIcon){
			operationUpdateHeadUrl();
		}else if (actionId == 291){
			operationCheck(result);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back works offline; every other row needs getNetworkState to return something other than
		// -1, and otherwise the click does nothing.
		if (id == R.id.backArea) {
			finish();
		} else if (HttpUtilLib.getNetworkState(getApplicationContext()) != -1) {
			if (id == R.id.headLayout){
				Intent innerIntent = new Intent(getApplicationContext(), SelectPicActivity.class);
				startActivityForResult(innerIntent,REQUEST_CODE_HEAD);
			}else if (id == R.id.nickNameLayout){
				Intent nickNameIntent = new Intent();
				nickNameIntent.setClass(getApplicationContext(), SetNicknameActivity.class);
				nickNameIntent.putExtra("nickname", tvNickName.getText().toString());
				startActivityForResult(nickNameIntent, REQUEST_CODE_NICKNAME);
			}else if(id == R.id.genderLayout){
				Intent genderIntent = new Intent();
				genderIntent.setClass(getApplicationContext(), SetGenderActivity.class);
				startActivityForResult(genderIntent, REQUEST_CODE_GENDER);
			}else if(id == R.id.locationLayout){
				Intent locationIntent = new Intent();
				locationIntent.setClass(getApplicationContext(), SetLocationActivity.class);
				startActivityForResult(locationIntent,REQUEST_CODE_LOCATION);
			}else if (id == R.id.btnLogout){
				params.clear();
				params.put("token", PreferencesUtils.getString(getApplicationContext(), "token"));
				// The logout response comes back through operation as btnLogout's id and calls
				// operationLogout.
				new MyGetTask(btnLogout.getId(), HttpUtilLib.getLogoutUrl(), params).execute();
			}
		}
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case REQUEST_CODE_HEAD:
				// Uploads only when the picker returned a non-empty photo_path and the network is
				// available.
				if (data != null && !TextUtils.isEmpty(data.getStringExtra("photo_path")) && HttpUtilLib.getNetworkState(getApplicationContext()) != -1) {
					new MyUploadPicTask(headLayout.getId(),HttpUtilLib.getUploadPicUrl()+PreferencesUtils.getString(getApplicationContext(), "token"), data.getStringExtra("photo_path")).execute();
				}
				break;
			case REQUEST_CODE_NICKNAME:
				// resultCode 0 is Activity.RESULT_CANCELED, so a cancelled picker sends nothing.
				if (resultCode!=0){
					returnFromNickname(data);
				}
				break;
			case REQUEST_CODE_GENDER:
				// The result code itself is the chosen gender code, and -1 (RESULT_OK) means no
				// choice. For example, code 1 is stored in tempGender, posted as gender 1 and
				// later shown as lib_woman.
				if (resultCode!=-1){
					returnFromGender(resultCode);
				}
				break;
			case REQUEST_CODE_LOCATION:
				if (resultCode!=0){
					returnFromLocation(data);
				}	
				break;
		}	
	}
	
	private void returnFromGender(int resultCode){
		// Saved before the request so that operationGender can apply the same value when the
		// response arrives.
		tempGender = resultCode;
		params.clear();
		params.put("gender", resultCode);
		new MyPostTask(genderLayout.getId(),HttpUtilLib.getUpdateUseInfoUrl()+PreferencesUtils.getString(getApplicationContext(), "token"),params).execute();
	}
	private void operationGender(String result){
		try {
			// The response body is not read; the pending tempGender is what gets stored.
			userInfoJsonObject.put("gender", tempGender);
			PreferencesUtils.putString(getApplicationContext(), "userInfo", userInfoJsonObject.toString());
			// Turns the int into the text form getGender expects, e.g. 2 becomes "2", which maps
			// to lib_secret.
			tvGender.setText(getGender(tempGender+""));
			Message msg = new Message();
			msg.what = UPDATE_SUCCESS;
			// UPDATE_SUCCESS comes from Constants and is delivered to mHandler after 300 ms.
			mHandler.sendMessageDelayed(msg, 300);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps "0", "1" and "2" to localized labels; "null" and any other code give an empty string.
	 */
	private String getGender(String genderCode){
		String result = "";
		if ("null".equals(genderCode))
			result = "";
		else if ("0".equals(genderCode))
			result = getResources().getString(R.string.lib_man);
		else if ("1".equals(genderCode))
			result = getResources().getString(R.string.lib_woman);
		else if ("2".equals(genderCode))
			result = getResources().getString(R.string.lib_secret);
		return result;
	}
	private void returnFromNickname(Intent data){
		if (data!=null){
			params.clear();
			//修改昵称之后，赋值给全局变量
			tempNickname = data.getStringExtra("nickname");
			params.put("nickname", tempNickname);
			new MyPostTask(nickNameLayout.getId(),HttpUtilLib.getUpdateUseInfoUrl()+PreferencesUtils.getString(getApplicationContext(), "token"),params).execute();
		}
		
	}
	
	private void operationNickname(String result){
		try {
			//成功后，修改SP中的userInfo
			userInfoJsonObject.put("nickname", tempNickname);
			PreferencesUtils.putString(getApplicationContext(), "userInfo", userInfoJsonObject.toString());
			tvNickName.setText(tempNickname);
			Message msg = new Message();
			msg.what = UPDATE_SUCCESS;
			mHandler.sendMessageDelayed(msg, 300);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void returnFromLocation(Intent data){
		if (data!=null){
			params.clear();
			//修改地区之后，赋值给全局变量
			tempLocation = data.getStringExtra("location");
			params.put("location", tempLocation);
			new MyPostTask(regionLayout.getId(),HttpUtilLib.getUpdateUseInfoUrl()+PreferencesUtils.getString(getApplicationContext(), "token"),params).execute();
		}
	}
	
	private void operationLocation(String result){
		try {
			//成功后，修改SP中的userInfo
			userInfoJsonObject.put("location", tempLocation);
			PreferencesUtils.putString(getApplicationContext(), "userInfo", userInfoJsonObject.toString());
			// Shown as the picker returned it, without translation by getLocation; setData
			// translates it the next time the screen loads.
			tvLocation.setText(tempLocation);
			Message msg = new Message();
			msg.what = UPDATE_SUCCESS;
			mHandler.sendMessageDelayed(msg, 300);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**定位状态显示国际化*/
	private String getLocation(String curLocation){
		// An empty country code skips the lookup and returns the stored text unchanged.
		String localCountry = getResources().getConfiguration().locale.getCountry();
		if (!TextUtils.isEmpty(localCountry)){
			int index = 0;
			// Finds the stored name in the Chinese, English or Taiwanese list, in that order. A
			// name found in none of them is returned as is.
			if (zhLocation.indexOf(curLocation) != -1){
				index = zhLocation.indexOf(curLocation);
			}else if (enLocation.indexOf(curLocation) != -1){
				index = enLocation.indexOf(curLocation);
			}else if (twLocation.indexOf(curLocation) != -1){
				index = twLocation.indexOf(curLocation);
			}else{
				return curLocation;
			}
				
			// Takes the name at the same index from the device country's list. If the stored name
			// is at index 5 of enLocation and the country is CN, the result is zhLocation.get(5).
			// Any country other than CN or TW uses English.
			if (localCountry.equals(Locale.CHINA.getCountry())){
				curLocation = zhLocation.get(index);
			}else if (localCountry.equals(Locale.TAIWAN.getCountry())){
				curLocation = twLocation.get(index);
			}else{
				curLocation = enLocation.get(index);
			}
		}
		return curLocation;
	}
	
	private void operationLogout(){
		// With both keys removed, the next initData finds no session and redirects to login.
		PreferencesUtils.remove(getApplicationContext(), "token");
		PreferencesUtils.remove(getApplicationContext(), "userInfo");
		Toast.makeText(getApplicationContext(), R.string.lib_logout_success, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	private void operationHeadUpdate(String results){
		try {
			JSONObject jsonObject = new JSONObject(results);
			// The uploaded image's URL is read from uploadResults.headImage.httpUrl; a missing
			// level throws, and the URL update below is then never sent.
			jsonObject = jsonObject.getJSONObject("uploadResults");
			jsonObject = jsonObject.getJSONObject("headImage");
			httpUrl = jsonObject.getString("httpUrl");
			params.clear();
			params.put("headposter", httpUrl);
			// Second step: the new URL is posted, and the response returns under headIcon's id to
			// operationUpdateHeadUrl.
			new MyPostTask(headIcon.getId(),HttpUtilLib.getUpdateUseInfoUrl()+PreferencesUtils.getString(getApplicationContext(), "token"),params,false).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void operationUpdateHeadUrl(){
		try {
			userInfoJsonObject.put("headposter", httpUrl);
			PreferencesUtils.putString(getApplicationContext(), "userInfo", userInfoJsonObject.toString());
			loadImage(httpUrl, headIcon);
			Toast.makeText(getApplicationContext(), R.string.lib_update_success, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void operationCheck(String results){

		try {
			JSONObject jsonObject = new JSONObject(results);
			// The removals come after the response is parsed but before its fields are read, so a
			// response without "token" or "userInfo" leaves both keys cleared.
			PreferencesUtils.remove(getApplicationContext(), "token");
			PreferencesUtils.remove(getApplicationContext(), "userInfo");
			token = jsonObject.getString("token");
			userInfo = jsonObject.getString("userInfo");
			PreferencesUtils.putString(getApplicationContext(), "token", token);
			PreferencesUtils.putString(getApplicationContext(), "userInfo", userInfo);
			setData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载图片,头像，背景图方法统一
	 * @param url：加载图片的URL
	 * @param imageview:加载图片的控件
	 */
	private void loadImage(String url,ImageView imageview){
		ImageLoader mImageLoader;
		DisplayImageOptions mOptions;
		mImageLoader = ImageLoader.getInstance();
		//图片加载参数
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.login_consumer).showImageOnFail(R.drawable.login_consumer)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		//初始化配置
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mImageLoader.displayImage(url, imageview, mOptions);
	}
}

/*
 * Submits a local picture, whose path comes from the "recommendUrl" extra, to the weekly topic
 * held in PictureWeeklyConstant. Submit starts a chain of three requests: a GET for an upload URL,
 * a multipart upload of the file, then a JSON POST of metadata built from the upload reply, the
 * typed description and the topic id. Each step starts the next from its success callback. Any
 * failure shows a toast, closes the waiting dialog and ends the chain. Every request carries TAG,
 * so dismissing the dialog (message 4) or destroying the activity cancels whatever is pending. The
 * close button opens the image item screen in the 3D album instead.
 */
package com.valrador.camera3d.banner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContributeActivity extends BaseActivity {
	
	String mPath;
	
	BackView backArea;
	TextView btnSubmit;
	PressedImageView closeView;
	ImageView imageView;
	EditText description;
	TextView tvTitle;
	
	/**
	 * Every request is tagged with this value, and cancelAll(TAG) depends on that.
	 */
	String TAG = "ContributeActivity";
	
	ImageLoader imageLoader;
	RequestQueue requestQueue;
	/**
	 * Filled from the first response and read by the upload thread.
	 */
	private String getUploadUrl = "";
	PictureRecommend pictureRecommend;
	private DisplayImageOptions mOptions;
	
	 Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// waiting dialog dismissed: cancel pending requests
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
		// Must come before setContentView, because Android rejects window features once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_contribute);
		imageLoader = ImageLoader.getInstance();
		requestQueue = Volley.newRequestQueue(this);
		
		// The placeholder covers the loading, empty and failure cases; caching is memory-only
		// because the source is already a local file.
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.recommend_upload_default)
		.showImageForEmptyUri(R.drawable.recommend_upload_default)
		.showImageOnFail(R.drawable.recommend_upload_default)
				.cacheInMemory(true).cacheOnDisk(false)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// The topic is read later by getParam for "topicId", so it must be set before submitting.
		pictureRecommend = PictureWeeklyConstant.mPictureRecommend;
		
		//get the path from intent
		mPath = getIntent().getStringExtra("recommendUrl");
		
		//initialize Views
		backArea = (BackView) findViewById(R.id.backArea);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		imageView = (ImageView) findViewById(R.id.image_view);
		closeView = (PressedImageView) findViewById(R.id.close_view);
		description = (EditText) findViewById(R.id.description);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		//set click listeners
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// -1: no network available
				if(PictureWeeklyHttpUtil.getNetworkState(getApplicationContext()) != -1) {
					WaitingAnimationDialog.show(ContributeActivity.this, false, true, mHandler);
					getUploadUrl();
				}
			}
		});
		
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContributeActivity.this, ImageItemActivity.class);
				intent.putExtra("ActivityInfo", "recommend_detail");
				intent.putExtra("start_in_3d_album", true);
				ContributeActivity.this.startActivity(intent);
				ContributeActivity.this.finish();
			}
		});
		
		// Decodes synchronously to learn the orientation; a portrait image such as 1080x1920
		// narrows the view to 300 px, while landscape keeps the layout width.
		Bitmap bitmap = imageLoader.loadImageSync("file://" + mPath);
		if(bitmap != null) {
			Log.e(TAG, "bitmap     getHeight=" + bitmap.getHeight() + "   getWidth=" + bitmap.getWidth());
			if(bitmap.getHeight() > bitmap.getWidth()) {
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = 300;
				imageView.setLayoutParams(params);
			}
		}
		imageLoader.displayImage("file://" + mPath, imageView,mOptions);
		tvTitle.setVisibility(View.GONE);
		// The title is hidden but still gets the text at an absolute 32 px size.
		SpannableString spanString = new SpannableString(getResources().getString(R.string.recommend_send_to));
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(32);
		spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTitle.append(spanString);
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling first keeps Volley from delivering callbacks to the destroyed activity.
		requestQueue.cancelAll(TAG);
		requestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * The first step expects a JSON reply with a "data" string; if it is missing, the
	 * JSONException path toasts, closes the dialog and stops the chain.
	 */
	private void getUploadUrl() {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, PictureWeeklyHttpUtil.getUrlGetUpload(), 
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							getUploadUrl = jsonObject.getString("data");
							Log.e(TAG, "getUploadUrl = " + getUploadUrl);
							uploadPicture();
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.makeText(getApplicationContext(), R.string.connect_network_fail, Toast.LENGTH_LONG).show();
							WaitingAnimationDialog.close();
						}
						Log.e(TAG, "getUploadUrl = " + getUploadUrl);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyToast.makeText(getApplicationContext(), R.string.connect_network_fail, Toast.LENGTH_LONG).show();
						WaitingAnimationDialog.close();
					}
				}) {
			// Decodes the body as UTF-8 whatever the charset header says; any parse failure
			// becomes a ParseError sent to the error listener.
			@Override
			protected com.android.volley.Response<JSONObject> parseNetworkResponse(
					NetworkResponse npr) {
				com.android.volley.Response<JSONObject> res;
				try {
					JSONObject jsonObj = new JSONObject(new String(npr.data,"UTF-8"));
					res = Response.success(jsonObj, HttpHeaderParser.parseCacheHeaders(npr));
				} catch (UnsupportedEncodingException e) {
					res = Response.error(new ParseError(e));
				} catch (Exception je) {
					res = Response.error(new ParseError(je));
				}
				return res;
			};
		};
		
		jsonObjectRequest.setTag(TAG);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Builds the multipart request on a background thread; Volley's queue accepts adds from any
	 * thread and delivers callbacks on the main thread.
	 */
	private void uploadPicture() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// server level 3 points the upload to the inner server
				switch (1) {
				case 3:
					getUploadUrl = getUploadUrl.replace("store.vrs.example", "192.168.20.123");
					break;
				default:
					break;
				}
				
				MultipartRequest multipartRequest = new MultipartRequest(getUploadUrl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e(TAG, "uploadPicture response : " + response);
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
				BitmapFactory.decodeFile(mPath);
				File file = new File(mPath);
				// The picture at mPath is sent under the form field "file".
				multi.addFilePart("file", file);
				
				multipartRequest.setTag(TAG);
				requestQueue.add(multipartRequest);
			}
		}).start();
		
	}
	
	private void uploadContent(String response) {
		// If getParam hit a JSON error, the map holds only the fields added before it and is still
		// posted.
		JSONObject jsonObject = new JSONObject(getParam(response));
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, PictureWeeklyHttpUtil.getUrlContribute(), 
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						WaitingAnimationDialog.close();
						Toast.makeText(getApplicationContext(), R.string.recommend_succ, Toast.LENGTH_LONG).show();
						ContributeActivity.this.finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyToast.makeText(getApplicationContext(), R.string.connect_network_fail, Toast.LENGTH_LONG).show();
						WaitingAnimationDialog.close();
					}
				}) {
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers=new HashMap<String, String>();  
                headers.put("Accept", "application/json");  
                headers.put("Content-Type", "application/json; charset=UTF-8");  
                return headers;  
			}
		};
		jsonObjectRequest.setTag(TAG);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Expects the upload reply to hold "fileKey" and "image", where "image" is itself a JSON
	 * string with width, height and format; all values are stored as strings.
	 */
	private Map<String, String> getParam(String response) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(response);
			map.put("userId", "");
			map.put("userName", "Tom");
			// The title is just the file name, taken from the last path segment.
			map.put("title", getFileName(mPath));
			map.put("description", description.getText().toString());
			map.put("fileKey", obj.getString("fileKey"));
			map.put("topicId",pictureRecommend.getId());
			
			JSONObject propObj = new JSONObject(obj.getString("image"));
			map.put("width", propObj.getString("width"));
			map.put("height", propObj.getString("height"));
			map.put("format", propObj.getString("format"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			WaitingAnimationDialog.close();
		}
		
		return map;
	}
	
	
	/**
	 * For "/sdcard/DCIM/a.jpg" it returns "a.jpg"; a path without a slash comes back whole, and a
	 * trailing slash gives an empty string.
	 */
	public String getFileName(String pathandname){  
	      
	     int start=pathandname.lastIndexOf("/");  
	     
	     if(start!=-1){  
	         return pathandname.substring(start+1,pathandname.length());    

	     }else{  
	         return pathandname;  
	           
	     }  
	 
	 }  
}

/*
 * Builds an in-place share picker inside a layout the caller supplies. It inflates a grid, and a
 * background task asks the package manager for activities that accept a send or multi-send of the
 * configured MIME type, then feeds them into the grid one by one. The first seven apps appear as
 * they load, and an eighth result adds an expand tile that swaps in the full list when tapped.
 * Tapping an app launches it with an explicit intent carrying the stored URIs, then reports
 * through shareDoneListener or hides the layout.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class ShareTool {
	private Context mContext;
	private String mTitle = "";
	private ArrayList<Uri> mUris = null;
	private String mContent = null;
	private int mMediaType = -1;
    private TextView mBack;
	/**
	 * exRootLayout stays the host layout that is shown and hidden. rootLayout first points at the
	 * host, then at the inflated share_layout inside it.
	 */
	private LinearLayout exRootLayout = null;
    LinearLayout rootLayout = null;
    private shareDoneListener mListener;
    /**
     * The running loader task. The back button cancels it and sets it to null, so a second press
     * leaves it alone.
     */
    private AsyncTaskShareApps mAsyncTaskShareApps;
	private static final String TAG = "ShareTool";
	public static final int MEDIA_PIC = 0;
	public static final int MEDIA_VIDEO = 1;
	public static final int MEDIA_ALL = 2;

	private static final String MEDIA_TYPE_PIC = "image/*";
	private static final String MEDIA_TYPE_VIDEO = "video/*";
	private static final String MEDIA_TYPE_ALL = "*/*";

	/**
	 * Only stores its arguments, and nothing is shown until showShareMenu runs. The uris list is
	 * kept by reference and later sent as EXTRA_STREAM.
	 */
	public ShareTool(Context parent, String title, int mediatype, ArrayList<Uri> uris, String content) {
		mContext = parent;
		mTitle = title;
		mMediaType = mediatype;
		mUris = uris;
		mContent = content;
	}
	
	public void setDoneListener(shareDoneListener listener){
		mListener = listener;
	}
	
	/**
	 * Replaces whatever the host layout holds with the share dialog, and does nothing for a null
	 * layout. Each call creates a fresh adapter and loader task.
	 */
	public void showShareMenu(LinearLayout exlayout) {
		exRootLayout = exlayout;
		rootLayout = exRootLayout;
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			LayoutInflater.from(mContext).inflate(R.layout.gallery_share_dialog, rootLayout);
			// From here on, lookups search inside the inflated dialog rather than the whole host.
			rootLayout = (LinearLayout) rootLayout.findViewById(R.id.share_layout);

			GridView gridview = (GridView) rootLayout.findViewById(R.id.share_list);
			mBack = (TextView)rootLayout.findViewById(R.id.back);
			mBack.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Cancelling with true may interrupt the background query. Nulling the field
					// keeps a later press from touching a finished task.
					if(mAsyncTaskShareApps!=null){
						mAsyncTaskShareApps.cancel(true);
						mAsyncTaskShareApps = null;
					}
					// A listener takes over closing. Without one, the host layout is simply
					// hidden.
					if(mListener!=null)
						mListener.onReturn();
					else
					exRootLayout.setVisibility(View.GONE);
				}
			});

			ShareCustomAdapter adapter = new ShareCustomAdapter(mContext);
			gridview.setAdapter(adapter);
			// The task publishes into this adapter, and the grid shows entries as they arrive.
			mAsyncTaskShareApps = new AsyncTaskShareApps(adapter);
			mAsyncTaskShareApps.execute();

		}
	}

	/**
	 * Runs the app query off the UI thread and publishes each app so the grid fills in step by
	 * step. count and mAllAppList are touched only in the UI-thread callbacks.
	 */
	private class AsyncTaskShareApps extends AsyncTask<Void, AppInfo, Void> {
		List<AppInfo> mAllAppList = new ArrayList<AppInfo>();
		int count = 0;
		/**
		 * Tile limit: seven real apps plus one expand tile.
		 */
		final int MAX = 8;
		ShareCustomAdapter myShareTaskAdapter;

		public AsyncTaskShareApps(ShareCustomAdapter adapter) {
			myShareTaskAdapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			myShareTaskAdapter.clear();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			PackageManager packageManager = mContext.getPackageManager();
			List<ResolveInfo> resolveInfos = getShareApps(mContext);
			// If the query returns null, the grid stays empty, but onPostExecute still runs and
			// shows the layout.
			if (resolveInfos==null){
				return null;
			}
			for (ResolveInfo resolveInfo : resolveInfos) {
				AppInfo appInfo = new AppInfo();
				appInfo.setAppPkgName(resolveInfo.activityInfo.packageName);
				appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
				// Loading the label and icon for every activity is the slow part of the query.
				appInfo.setAppName(resolveInfo.loadLabel(packageManager).toString());
				appInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
				
				CamLog.d(TAG, "the app name is " + appInfo.getAppName() + "the launcher class name is " + appInfo.getAppLauncherClassName()
						+ "the app package name is " + appInfo.getAppPkgName());
				// Three fixed package names, compared case-insensitively, are filtered out and
				// never published.
				if (appInfo.getAppPkgName().equalsIgnoreCase("com.mt.mttt") ||
						appInfo.getAppPkgName().equalsIgnoreCase("com.mt.mtxx.mtxx") ||
						appInfo.getAppPkgName().equalsIgnoreCase("com.meitu.meiyancamera")){
					// these apps are left out of the share list
				}else{
					publishProgress(appInfo);
				}

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(AppInfo... values) {
			// Example with 10 apps: results 1–7 are added, result 8 adds the expand tile in its
			// place, and results 9–10 are only collected. The grid shows 8 tiles, and tapping the
			// last one shows all 10.
			count++;
			mAllAppList.add(values[0]);
			if (count < MAX){
				myShareTaskAdapter.add(values[0]);
			}
			if (count == MAX) {
				myShareTaskAdapter.setNullData();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			// The host becomes visible only once loading ends. The full list is handed to the
			// adapter as the target of the expand tile.
			exRootLayout.setVisibility(View.VISIBLE);
			myShareTaskAdapter.setAllData(mAllAppList);
			myShareTaskAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/**
	 * Picks the same action as setExtra (multi-send for more than one URI), so every listed app
	 * can accept the intent built on click. Requires mUris to be non-null.
	 */
	private List<ResolveInfo> getShareApps(Context context) {

		List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
		Intent imageIntent = null;
		if(mUris.size()>1)
			imageIntent = new Intent(Intent.ACTION_SEND_MULTIPLE, null);
		else
			imageIntent = new Intent(Intent.ACTION_SEND, null);
		imageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		imageIntent.setType(getMimeType(mMediaType));
		resolveInfos = context.getPackageManager().queryIntentActivities(imageIntent, 0);
		return resolveInfos;
	}
	
	private String getMimeType(int type) {
		String mimetype = "";
		switch (type) {
		case MEDIA_PIC:
			mimetype = MEDIA_TYPE_PIC;
			break;
		case MEDIA_VIDEO:
			mimetype = MEDIA_TYPE_VIDEO;
			break;
		default:
			mimetype = MEDIA_TYPE_ALL;
			break;
		}		return mimetype;
	}

	/**
	 * Sets the action, MIME type and EXTRA_STREAM on the click intent: a list extra for several
	 * URIs, a single Uri for one. With a null or empty list, the intent keeps only its component
	 * and flags.
	 */
	private void setExtra(Intent intent, int type) {
		if (mUris == null)
			return;
		int count = mUris.size();
		if (count > 1) { // support multi-items
			intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType(getMimeType(mMediaType));
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
		} else if (count == 0){
			return;
		}else {
			intent.setAction(Intent.ACTION_SEND).setType(getMimeType(mMediaType));
			intent.putExtra(Intent.EXTRA_STREAM, mUris.get(0));
		}
	}

	/**
	 * mAppList is what the grid shows. mAllAppList is the complete result handed over in
	 * onPostExecute and copied in when the expand tile is tapped.
	 */
	private class ShareCustomAdapter extends BaseAdapter
	{
		private Context mContext;
		List<AppInfo> mAppList= new ArrayList<AppInfo>();
		List<AppInfo> mAllAppList= null;

		public ShareCustomAdapter(Context ctx){
			mContext =ctx;
		}

		void add(AppInfo path){
			mAppList.add(path);
		}

		void clear(){
			mAppList.clear();
		}

		void setAllData(List<AppInfo> list){
			mAllAppList = list;
		}

		/**
		 * Appends the expand tile, an entry with an empty package name, which the click handler
		 * uses to tell it apart from a real app.
		 */
		void setNullData(){
			AppInfo nullInfo=new AppInfo();
			nullInfo.mAppicon=mContext.getResources().getDrawable(R.drawable.extend);
			nullInfo.mAppname="";
			nullInfo.mPkgname="";
			nullInfo.mLauncherClassname="";
			add(nullInfo);
		}


		public void remove(int index){
			mAppList.remove(index);
		}

		@Override
		public int getCount() {

			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item has id 0. Clicks find their entry by position, which is stored in each
			// view's tag.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View viewitem = inflater.inflate(R.layout.gallery_popup_share_item, null);
			PressedImageView iv = (PressedImageView) viewitem.findViewById(R.id.share_item_icon);
            iv.setImageDrawable(mAppList.get(position).mAppicon);
            TextView tv = (TextView) viewitem.findViewById(R.id.share_item_name);
            tv.setText(mAppList.get(position).mAppname);
            // The position is stored as the tag and parsed back in onClick to index the current
            // mAppList.
            viewitem.setTag(position);
			viewitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object value = v.getTag();
                    int id = Integer.parseInt(String.valueOf(value));
                    Intent intent = new Intent();
                    AppInfo app = mAppList.get(id);
                    // An empty package name marks the expand tile.
                    if(!"".equals(app.mPkgname)){
                        intent.setComponent(new ComponentName(app.getAppPkgName(),app.getAppLauncherClassName()));
                        setExtra(intent, mMediaType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                        if(mListener!=null)
                            mListener.onShareDone();
                        else
							exRootLayout.setVisibility(View.GONE);
                      //no more follow up action after share
                    } else {
                        // The full list stays null until onPostExecute, so tapping the expand tile
                        // does nothing before loading finishes.
                        if(mAllAppList!=null){
                            mAppList.clear();
                            mAppList.addAll(mAllAppList);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
			return viewitem;
		}
	}
	
	/**
	 * Record for one share activity. The package and class name build the explicit ComponentName,
	 * and the name and icon fill the grid tile.
	 */
	private class AppInfo {
		String mPkgname;
		String mLauncherClassname;
		String mAppname;
		Drawable mAppicon;

		public void setAppPkgName(String pkgname) {
			mPkgname = pkgname;
		}

		public void setAppLauncherClassName(String calssname) {
			mLauncherClassname = calssname;
		}

		public void setAppName(String appname) {
			mAppname = appname;
		}

		public String getAppName() {
			return mAppname;
		}

		public void setAppIcon(Drawable appicon) {
			mAppicon = appicon;
		}

		public String getAppPkgName() {
			return mPkgname;
		}

		public String getAppLauncherClassName() {
			return mLauncherClassname;
		}
	};
	
	 /**
	  * Callbacks that replace the default hide: onReturn for the back button, and onShareDone
	  * after a share activity has been started.
	  */
	 public interface shareDoneListener{
	        void onReturn();
	        void onShareDone();
	    }
}

/*
 * Lists a local or cloud album as a grid of thumbnails drawn in two copies and moves a selection
 * across it with the D-pad. The albumType extra picks the source: local stereo image files read
 * synchronously, or two chained Volley requests, the first for album ids and the second for the
 * chosen album's images. The list is seen through a six-slot window of two rows. mCurrentIndex,
 * always a multiple of 3, is the first visible item and mSelectIndex is the selected slot, so
 * their sum is the selected item. The centre key opens VrImageSelectionActivity, whose result
 * repositions the window.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.album.StereoProvider;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.vrmode.VrImageSelectionActivity;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRAlbumItemActivity extends BaseActivity {

    private static final String TAG = "VRAlbumItemActivity";
    // 获取推荐 相册列表
    private final String ALBUMS_URL = HttpUtil.getHost() + "/v1/albums";
    /**
     * vrItem11 to vrItem16 become list entries 0 to 5 and vrItem21 to vrItem26 become entries 6 to
     * 11; every write goes to entry i and entry i + 6 together.
     */
    VRImageItem vrItem11,vrItem12,vrItem13, vrItem14,vrItem15,vrItem16,
            vrItem21,vrItem22,vrItem23, vrItem24,vrItem25,vrItem26;
    TextView numLeft, numRight;
    private List<VRImageItem> mItemViewList;
    private int albumType;
    protected String mStartFromActivity = "album";
    private List<ImageItem> itemPaths;
    private List<String> itemThumbnailPaths;
    /**
     * mItemSize follows itemPaths.size() and is updated whenever the list is rebuilt; the grid and
     * counter bounds use it.
     */
    private int mCurrentIndex = 0, mSelectIndex = 0, mItemSize = 0;
    /**
     * reSetResource draws the big image only while this is set, which is on the first paint and
     * after returning from the viewer; at all other times refreshResource draws it.
     */
    private boolean isFirst = true;
    private ImageLoader loader;
    private DisplayImageOptions mOptions;
    /**
     * onActivityResult acts only on resultCode RESULT_CODE and does not check requestCode.
     */
    public static final int REQUEST_CODE = 1;
    public static final int RESULT_CODE = 2;

    private RequestQueue mRequestQueue;

    /**
     * Ids taken from the first and second entries of the album-list response.
     */
    private String mUrlRecomendId = null;
    private String mUrlAppreciateId = null;

    /**
     * Set in onStop when no list has been stored yet, so that onResume reloads from scratch.
     */
    private boolean mLoadCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vr_activity_album_item);

       loader = ImageLoader.getInstance();
       mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        // A missing extra falls back to the local album.
        albumType = getIntent().getIntExtra("albumType", VRAlbumActivity.ALBUM_LOCAL);

        // The same placeholder is shown while loading, for an empty URI and on failure. RGB_565
        // uses two bytes per pixel instead of the four used by ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.recommend_upload_default)
                .showImageForEmptyUri(R.drawable.recommend_upload_default)
                .showImageOnFail(R.drawable.recommend_upload_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        initView();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only requests tagged TAG are cancelled, and both album requests carry that tag.
        if(mRequestQueue != null)
            mRequestQueue.cancelAll(TAG);
        // If no list is stored yet, because the request was cancelled or failed, onResume retries.
        // A list that has already loaded is kept.
        mLoadCancelled = itemPaths == null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() halts the queue's dispatch threads once the activity is gone.
        if(mRequestQueue != null)
            mRequestQueue.stop();
    }

    private void initView() {
        vrItem11 = (VRImageItem) findViewById(R.id.vrItem11);
        vrItem12 = (VRImageItem) findViewById(R.id.vrItem12);
        vrItem13 = (VRImageItem) findViewById(R.id.vrItem13);
        vrItem14 = (VRImageItem) findViewById(R.id.vrItem14);
        vrItem15 = (VRImageItem) findViewById(R.id.vrItem15);
        vrItem16 = (VRImageItem) findViewById(R.id.vrItem16);
        vrItem21 = (VRImageItem) findViewById(R.id.vrItem21);
        vrItem22 = (VRImageItem) findViewById(R.id.vrItem22);
        vrItem23 = (VRImageItem) findViewById(R.id.vrItem23);
        vrItem24 = (VRImageItem) findViewById(R.id.vrItem24);
        vrItem25 = (VRImageItem) findViewById(R.id.vrItem25);
        vrItem26 = (VRImageItem) findViewById(R.id.vrItem26);

        numLeft = (TextView)findViewById(R.id.numLeft);
        numRight = (TextView)findViewById(R.id.numRight);

        mItemViewList = new ArrayList<VRImageItem>();
        mItemViewList.add(vrItem11);
        mItemViewList.add(vrItem12);
        mItemViewList.add(vrItem13);
        mItemViewList.add(vrItem14);
        mItemViewList.add(vrItem15);
        mItemViewList.add(vrItem16);
        mItemViewList.add(vrItem21);
        mItemViewList.add(vrItem22);
        mItemViewList.add(vrItem23);
        mItemViewList.add(vrItem24);
        mItemViewList.add(vrItem25);
        mItemViewList.add(vrItem26);
    }

    private void initData() {
        switch (albumType) {
            case VRAlbumActivity.ALBUM_LOCAL:
                // Local files are read synchronously, so reSetResource's counter replaces the
                // loading text at once.
                showInfo(R.string.loading);
                refreshThe3DAlbumList();
                reSetResource();
                break;
            case VRAlbumActivity.ALBUM_RECOMMEND:
            case VRAlbumActivity.ALBUM_APPRECIATE:
                showInfo(R.string.loading);
                // No list is set here; reSetResource runs later, from the second request's
                // response.
                retrieveAlbumList();
                break;
            default:
                break;
        }

    }

    /**
     * Refresh 3d Album List.
     */
    private void refreshThe3DAlbumList() {

        List<File> fileList = null;

        StereoProvider mStereoProvider = new StereoProvider();
        // mStartFromActivity holds "album" unless it is changed, which selects the internal stereo
        // files; any other value lists the image stereo files.
        if(mStartFromActivity != null && mStartFromActivity.equals("album")){
            fileList = mStereoProvider.obtainInternalStereoFile();
        }
        else
            fileList = mStereoProvider.obtainImageStereoFile();

            // Clearing the list instead of replacing it keeps itemPaths non-null, which onStop
            // treats as loaded.
            if (itemPaths == null) {
                itemPaths = new ArrayList<ImageItem>();
            }else
                itemPaths.clear();

            for (int i=0; i < fileList.size(); i++) {
                String path=fileList.get(i).getAbsolutePath();
                // The VR album shows pictures only; the folder's 3D videos are left out.
                if (path.endsWith(".mp4"))
                    continue;

                ImageItem item =new ImageItem();
                item.mImagePath = "file://"+path;

                String thumbnail = null;
                // A cached thumbnail file is reused; otherwise a 300 x 300 thumbnail is generated
                // and its returned path is used.
                File tempFile = Storage.getVR3DPicThumbnailFile(item.mImagePath);
                if (tempFile.exists()) {
                    thumbnail = tempFile.getAbsolutePath();
                } else {
                    thumbnail = VRBitmapUtil.createVR3DPictureThumbnail(item.mImagePath, 300, 300);
                }
                item.mThumbnailPath = "file://"+thumbnail;
                itemPaths.add(item);
            }
            // Only kept images are counted, so .mp4 files appear neither in the grid nor in the
            // counter.
            mItemSize = itemPaths.size();

    }

    /**
     * Refresh Cloud Album List.
     */
    private void refreshCloudAlbumList(String url){

        // Fetches one album; the body is expected to hold data.images, an array of objects each
        // with "thumbnail" and "url" strings.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "response - " + response.toString());

                        JSONArray objs = null;
                        try {
                            objs = response.getJSONObject("data").getJSONArray("images");
                            int size = objs.length();

                            // The list is cleared only after the images array has been found. A
                            // body that is malformed before that point leaves the previous list
                            // untouched, and an error inside the loop keeps the items parsed so
                            // far.
                            if (itemPaths == null) {
                                itemPaths = new ArrayList<ImageItem>();
                            }else
                                itemPaths.clear();

                            for (int i = 0; i < size; ++i) {

                                ImageItem item = new ImageItem();
                                item.mThumbnailPath = objs.getJSONObject(i).getString("thumbnail");
                                item.mImagePath = objs.getJSONObject(i).getString("url");
                                itemPaths.add(item);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Guarantees a list even when parsing failed before one was created.
                        // reSetResource then gets zero items and the counter shows the no-image
                        // text.
                        if (itemPaths == null)
                            itemPaths = new ArrayList<ImageItem>();
                        mItemSize = itemPaths.size();
                        reSetResource();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "onErrorResponse -- ");

                // itemPaths stays null here, so a stop followed by a resume retries the load.
                showInfo(R.string.no_content);
            }
        });
        jsObjRequest.setTag(TAG);
        mRequestQueue.add(jsObjRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when onStop found no list; the flag is reset first so that the next stop
        // decides afresh.
        if (mLoadCancelled) {
            mLoadCancelled = false;
            initData();
        }
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event){

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back is only logged here; like every other key, it is then passed to
                // super.onKeyUp below.
                Log.e(TAG, "KEYCODE_BACK -- 返回");
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                keyUp();
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyDown();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyLeft();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyRight();
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyOK();
                break;

            default:
                break;

        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 方向上键 事件响应
     */
    private void keyUp(){
        refreshResource(KeyEvent.KEYCODE_DPAD_UP);
    }

    /**
     * 方向 下键 事件响应
     */
    private void keyDown(){
        refreshResource(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    /**
     * 方向左键 事件响应
     */
    private void keyLeft(){
        refreshResource(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    /**
     * 方向 右键 事件响应
     */
    private void keyRight(){
        refreshResource(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /**
     * 确定键 事件响应
     */
    private void keyOK() {
        // There is nothing to open on an empty or not-yet-loaded album.
        if (itemPaths == null || itemPaths.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, VrImageSelectionActivity.class);
        // Passes the whole list and the absolute index mCurrentIndex + mSelectIndex; the viewer
        // reports a position back through onActivityResult.
        intent.putExtra("IMG_LIST",(Serializable)itemPaths);
        intent.putExtra("IMG_INDEX",mCurrentIndex+mSelectIndex);
        intent.putExtra("albumType", albumType);

        startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     * 更新资源
     */
    private void refreshResource(int keyCode) {

        // 没有图片时无可选项
        if (itemPaths == null || itemPaths.isEmpty()) {
            return;
        }

        // Repainting the small image of the slot being left, in both copies, restores its
        // unselected look before the indices change.
        String path = itemPaths.get(mCurrentIndex + mSelectIndex).mThumbnailPath;

        ImageView lView = mItemViewList.get(mSelectIndex).getSmallImage();
        ImageView rView = mItemViewList.get(mSelectIndex + 6).getSmallImage();
        loader.displayImage(path, lView, mOptions);
        loader.displayImage(path, rView, mOptions);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                //焦点在第二行时移到第一行；焦点在第一行且前面还有图片时，向上滚动缩略图
                if(mSelectIndex >= 3){
                    mSelectIndex = (mSelectIndex + 3)%6;
                }else if(mCurrentIndex > 0){
                    mCurrentIndex -= 3;
                    reSetResource();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Moves down only if an item exists below. With 5 items, window 0 and slot 2, the
                // test 2 + 3 <= 4 fails, so the selection stays.
                if(mSelectIndex < 3){
                    if(mSelectIndex + 3 <= mItemSize - mCurrentIndex -1)
                        mSelectIndex += 3;
                }else if(mItemSize - mCurrentIndex >= 9){
                    // In row 2, at least 9 items from the window start means the row below is
                    // full. With 20 items, window 0 and slot 4, the window moves to 3 and slot 4
                    // now selects item 7.
                    mCurrentIndex += 3;
                    reSetResource();
                }else if(mItemSize - mCurrentIndex < 9 && mItemSize - mCurrentIndex > 6){
                    mCurrentIndex += 3;
                    reSetResource();
                    if(mSelectIndex > mItemSize - mCurrentIndex -1)
                        mSelectIndex = mItemSize - mCurrentIndex -1;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // From slot 0 with rows above, the window scrolls up and slot 2 is taken, which is
                // the previous item: window 3 slot 0 (item 3) becomes window 0 slot 2 (item 2).
                // Other slots step back by one, so slot 3 goes to slot 2, which is also the
                // previous item.
                if (mSelectIndex == 0) {
                    if (mCurrentIndex != 0) {
                        mCurrentIndex = mCurrentIndex - 3;
                        reSetResource();
                        mSelectIndex = 2;
                    }
                } else
                    mSelectIndex--;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With more than six items from the window start, slot 5 scrolls the window by
                    // one row and takes slot 3. Window w slot 5 is item w + 5, and the new window
                    // w + 3 slot 3 is item w + 6, the next item. Otherwise the selection steps
                    // right only while a later item exists.
                    if(mItemSize - mCurrentIndex -1 > 5){
                        if (mSelectIndex == 5) {
                            mCurrentIndex = mCurrentIndex + 3;
                            reSetResource();
                            mSelectIndex = 3;
                        } else
                            mSelectIndex++;

                    }else if(mItemSize - mCurrentIndex -1 <= 5){
                        if(mSelectIndex < mItemSize - mCurrentIndex -1)
                            mSelectIndex++;
                    }
                break;
            default:
                break;

        }
        // Draws the new selection's big image in both copies, then updates the counter.
        String path2 = itemPaths.get(mCurrentIndex + mSelectIndex).mThumbnailPath;

        loader.displayImage(path2, mItemViewList.get(mSelectIndex).getBigImage(), mOptions);
        loader.displayImage(path2, mItemViewList.get(mSelectIndex + 6).getBigImage(), mOptions);

        updateIndexToast();
    }

    /**
     * 重置小图和大图的资源
     */
    private void reSetResource() {
        // Each copy has six slots, and slots past the end of the list are cleared. For example, 8
        // items with window 3 fill slots 0 to 4 and blank slot 5.
        for(int i=0; i<(mItemViewList.size()/2); i++){
            if((mCurrentIndex + i) <= mItemSize-1){
                String path = itemPaths.get(mCurrentIndex + i).mThumbnailPath;
                loader.displayImage(path, mItemViewList.get(i).getSmallImage(), mOptions);
                loader.displayImage(path, mItemViewList.get(i + 6).getSmallImage(), mOptions);
            }else {
                mItemViewList.get(i).setSmallImage(null);
                mItemViewList.get(i + 6).setSmallImage(null);
            }
        }
        // The size check avoids indexing into an empty list.
        if(isFirst && itemPaths.size() != 0){
            isFirst = false;
            String path = itemPaths.get(mCurrentIndex + mSelectIndex).mThumbnailPath;

            loader.displayImage(path, mItemViewList.get(mSelectIndex).getBigImage(), mOptions);
            loader.displayImage(path, mItemViewList.get(mSelectIndex + 6).getBigImage(), mOptions);
        }

        updateIndexToast();
    }

    private void buildImageThumbnail() {
        itemThumbnailPaths = new ArrayList<>();
        for (int i=0; i<itemPaths.size(); i++) {
            String thumbnail;
            File tempFile = Storage.getVR3DPicThumbnailFile(itemPaths.get(i).mImagePath);
            if (tempFile.exists()) {
                itemThumbnailPaths.add("file://" + tempFile.getAbsolutePath());
                thumbnail = tempFile.getAbsolutePath();
            } else {
                thumbnail = VRBitmapUtil.createVR3DPictureThumbnail(itemPaths.get(i).mImagePath, 300, 300);
                itemThumbnailPaths.add("file://" + thumbnail);
            }
            itemPaths.get(i).mThumbnailPath = "file://" + thumbnail;
        }
    }

    /**
     * 更新index显示
     */
    private void updateIndexToast(){
        // Shows the 1-based position; window 3, slot 4 and 10 items give "8 / 10".
        if(mItemSize == 0){
            numLeft.setText(R.string.vr_no_image_source);
            numRight.setText(R.string.vr_no_image_source);
        }else {
            numLeft.setText((mCurrentIndex+mSelectIndex+1)+" / "+mItemSize);
            numRight.setText((mCurrentIndex+mSelectIndex+1)+" / "+mItemSize);
        }
    }

    /**
     * loading or error.
     */
    private void showInfo(int res_id) {
        numLeft.setText(res_id);
        numRight.setText(res_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_CODE:
                // A deletion in the viewer rebuilds the list from the local stereo files and
                // updates mItemSize.
                boolean isDel = data.getBooleanExtra("isDel", false);
                if(isDel)
                    refreshThe3DAlbumList();

                int currentIndex =  data.getIntExtra("currentIndex", 0);

                // Places the returned position in the window. Index 1 gives window 0 and slot 1.
                // Index 7 gives slot 7 % 3 + 3 = 4 and window 3, so any index from 3 onwards lands
                // in the second row.
                if(currentIndex < 3)
                    mSelectIndex = currentIndex%3;
                else
                    mSelectIndex = currentIndex%3+3;

                mCurrentIndex = currentIndex-mSelectIndex;
                // Makes reSetResource draw the big image for the new selection.
                isFirst = true;
                reSetResource();
                break;

            default:
                break;
        }


    }

    /**
     * 拉取相册列表
     */
    private void retrieveAlbumList(){

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, ALBUMS_URL, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e(TAG, "onResponse:" + response.toString());

                            try {
                                // A nonzero err shows no_content, as does a malformed body; the
                                // album's own request is made only on success.
                                int err = response.getInt("err");
                                if (err == 0) {
                                    JSONArray objs = response.getJSONArray("data");

                                    // The recommend id comes from the first entry and the
                                    // appreciate id from the second. Fewer than two entries raises
                                    // JSONException, which shows no_content.
                                    mUrlRecomendId = objs.getJSONObject(0).getString("id");
                                    mUrlAppreciateId = objs.getJSONObject(1).getString("id");

                                    switch (albumType){
                                        case VRAlbumActivity.ALBUM_RECOMMEND:
                                            String url = ALBUMS_URL+"/"+mUrlRecomendId;
                                            refreshCloudAlbumList(url);
                                            break;
                                        case VRAlbumActivity.ALBUM_APPRECIATE:
                                            url = ALBUMS_URL+"/"+mUrlAppreciateId;
                                            refreshCloudAlbumList(url);
                                            break;
                                    }

                                } else {
                                    showInfo(R.string.no_content);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showInfo(R.string.no_content);
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    showInfo(R.string.no_content);
                }
            });
            // Tagged so that cancelAll(TAG) in onStop drops it.
            jsObjRequest.setTag(TAG);
            mRequestQueue.add(jsObjRequest);
        }
}

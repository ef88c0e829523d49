/*
 * Finds stereo pictures (jps or JPS files) and mp4 videos in a list of directories and turns them
 * into ImageItem lists for album views. The list starts with Storage.S3D_DIRECTORY, and addPath
 * can add more directories. obtainInternalStereoFile scans each listed directory one level deep
 * into the shared internalStereoList and sorts it newest first by modification time. getItemList
 * and getTimeAlbum build their items from that list, and getTimeAlbum also groups them into day
 * buckets. obtainExternalStereoFile walks a directory tree recursively and appends to the same
 * list, so an internal scan must have created the list first.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.net.Uri;

import com.valrador.camera3d.domain.ImageAlbum;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.FileUtils;
import com.valrador.camera3d.utils.XLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StereoProvider implements AlbumProvider {
	static XLog log= new XLog(StereoProvider.class);
	/**
	 * Suffixes accepted by isStereoFile. Matching is exact and case sensitive, which is why jps
	 * and JPS are both listed while mp4 is accepted only in lower case.
	 */
	private final String[] indexs={"jps","JPS","mp4"};
	/**
	 * Suffixes used by getVideoFileList.
	 */
	private final String[] videoIndex={"mp4"};
	/**
	 * Suffixes used by getImageFileList.
	 */
	private final String[] imageIndex={"jps","JPS"};
	/**
	 * Stays null until obtainInternalStereoFile first runs. After that the same list object is
	 * cleared and refilled on each call, and it is returned to callers directly.
	 */
	private List<File> internalStereoList=null;
	
	//请存放到这个数组中
	private List<String> pathList = new ArrayList<String>();
	
	/**
	 * Set only by the Context constructor and passed to BitmapUtil for video thumbnails and media
	 * ids.
	 */
	private Context mcontext;
	
	public  StereoProvider() {
		addPath(Storage.S3D_DIRECTORY);
	}
	
	public  StereoProvider(Context context) {
		addPath(Storage.S3D_DIRECTORY);
		mcontext = context;
	}

	@Override
	public void clear() {
		
	}

	/**
	 * Null paths are ignored. Duplicates are not checked, so a directory added twice has its files
	 * listed twice.
	 */
	public void addPath(String path){
		if(null != path){
			pathList.add(path);
		}
		
	}


	/**
	 * 获取视频文件列表
	 * @return
	 */
	public List<String> getVideoFileList(){
		List<String> videoList = new ArrayList<String>();
		
		for(int i = 0;i < pathList.size();i++){
			String path = pathList.get(i);
	        File f = new File(path);
	        if (!f.exists()) {
	            break;
	        }
	        File[] files=f.listFiles();
	        if (files == null) {
	            break;
	        }
	        
	        for (int j = 0; j < files.length; j++) {
	        	File file = files[j];
	            // Takes only readable regular files directly inside each directory, with no
	            // subdirectory search. Paths come back as absolute strings in listFiles order,
	            // unsorted.
	            if(file!=null && file.isFile() && file.canRead() && isVideoStereoFile(file)){
	            		videoList.add(file.getAbsolutePath());
	            }
	        }
		}
		
		return videoList;
	}
	
	/**
	 * Checks only Storage.S3D_DIRECTORY, not the paths added with addPath.
	 */
	public static boolean hasSteroFileIn3Ddir() {
		File f = new File(Storage.S3D_DIRECTORY);
        if (f == null || !f.exists() || !f.isDirectory()) {
        	return false;
        }
        File[] files=f.listFiles();
        if (files == null) {
        	return false;
        }
        for (int j = 0; j < files.length; j++) {
        	// Matches any path whose last three characters are lower-case jps, so a directory
        	// holding only .JPS or .mp4 files gives false.
        	if(files[j].getPath().endsWith("jps"))
        		return true;
        }

		return false;
	}
	
	private List<File> getImageFileList(){
		List<File> imageList = new ArrayList<File>();
		
		for(int i = 0;i < pathList.size();i++){
			String path = pathList.get(i);
	        File f = new File(path);
	        if (!f.exists()) {
	            break;
	        }
	        File[] files=f.listFiles();
	        if (files == null) {
	            break;
	        }
	        
	        for (int j = 0; j < files.length; j++) {
	        	File file = files[j];
	            if(file!=null && file.isFile() && file.canRead() && isImageStereoFile(file)){
	            		imageList.add(file);
	            }
	        }
		}
		
		return imageList;
	}
	
	/**
	 * 对外调用的方法，取图片的列表并排序
	 * @return
	 */
	public List<File> obtainImageStereoFile(){
		//获取路径中所有3d图片文件
		List<File> imageList = getImageFileList();
			
		//对文件利用修改时间进行排序
		Collections.sort(imageList,new Comparator<File>() {

				@Override
				public int compare(File lhs, File rhs) {
					// Newest first: the file with the later lastModified returns -1 and sorts
					// earlier, and equal times give 0. Comparing the two longs with > keeps the
					// long difference from being cast to int.
					return lhs.lastModified() - rhs.lastModified() == 0 ? 0 : (lhs.lastModified() > rhs.lastModified() ? -1 : 1);
				}
			});
		
		return imageList;
	}
	
	public List<File> obtainInternalStereoFile(){
		// Reusing the list means a list returned by an earlier call is emptied and refilled by
		// this call.
		if (internalStereoList == null) {
			internalStereoList = new ArrayList<File>();
		} else {
			internalStereoList.clear();
		}
		//对所有的路径查找其中的立体文件
		for (int i = 0; i < pathList.size(); i++) {
			// getFiles adds only direct children of each path, not files in subdirectories.
			getFiles(new File(pathList.get(i)));
		}
		
		Collections.sort(internalStereoList,new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				// Same newest-first order, e.g. files modified at 2000 ms and 1000 ms come out as
				// 2000 then 1000.
				return lhs.lastModified() - rhs.lastModified() == 0 ? 0 : (lhs.lastModified() > rhs.lastModified() ? -1 : 1);
			}
		});

		return internalStereoList;
   }
	
	/**
	 * 遍历所有的目录
	 * @param f
	 */
	private void traverseFiles(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        File[] files=f.listFiles();
        if (files == null) {
            return;
        }
        // Readable subdirectories go to isStereoDirectory, which recurses through them; readable
        // files are kept when their suffix matches.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null) {
                if (file.isDirectory() && file.canRead() ) {
                    isStereoDirectory(file);
                } else if (file.isFile() && file.canRead()) {
                    if (isStereoFile(file)) {
                    	internalStereoList.add(file);
                    }
                }
            }
        }
    }
	
	private void getFiles(File f) {
		if (f == null || !f.exists()) {
            return;
        }
        File[] files=f.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
        	File file = files[i];
            // The suffix test is the last check, so only readable regular files are tested.
            if(file!=null && file.isFile() && file.canRead() && isStereoFile(file)){
            		internalStereoList.add(file);
            }
        }
	}
	
	
	/**
	 * Found files are appended to internalStereoList unsorted, and the next
	 * obtainInternalStereoFile clears them. Any exception is printed and swallowed.
	 */
	public void obtainExternalStereoFile(String path) {
        //对外部设备进行操作
		try {
	            File externalSDCard = new File(path); 
	            if(externalSDCard.exists()){
	               traverseFiles(externalSDCard); 
	            }
	            
		}catch(Exception e) {
			e.printStackTrace();
		}
   }
	
	public List<String> getSystemStereoDirPath(){
		// Returns the live pathList, so changes made by the caller affect later scans.
		return pathList;
	}
	
    /**
     * 遍历目录下的立体文件
     * @param file
     */
    private void isStereoDirectory(File file) {
        // Searches depth first, adding a subdirectory's files before the entries that follow it.
        // Any exception, including a null listFiles result, silently ends the scan of that
        // directory, and files already added stay.
        try {
            File[] files=file.listFiles();
            for(int i = 0; i < files.length; i++){
                if(files[i].isDirectory()){
                	isStereoDirectory(files[i]);
                }
                if(isStereoFile(files[i]))
                {
                	internalStereoList.add(files[i]);
                }
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * 根据文件后缀提供判断依据
     */
     private boolean isStereoFile(File file){
    	// The suffix is taken after the last dot and must be exactly jps, JPS or mp4. For "a.b.JPS" the
    	// suffix is "JPS". A name ending in a dot has an empty suffix and is rejected.
    	int start=file.getName().lastIndexOf(".");
		int end=file.getName().length();
		if (start!=-1) {
			String indexName=file.getName().substring(start+1, end);
			if (inIndexs(indexName)) {
				return true;
			}
		}
		return false;
	}
     
     /**
      * Compares with exact, case-sensitive equals against indexs.
      */
     private boolean inIndexs(String index){
    	 boolean result=false;
    	 for (String string : indexs) {
			if(index.equals(string)){
				result=true;
				break;
			}
		}
    	 return result;
     }
     
     /**
      * Uses the same last-dot suffix rule as isStereoFile, with only mp4 accepted.
      */
     private boolean isVideoStereoFile(File file){
     	int start=file.getName().lastIndexOf(".");
 		int end=file.getName().length();
 		if (start!=-1) {
 			String indexName=file.getName().substring(start+1, end);
 			if (inVideoIndexs(indexName)) {
 				return true;
 			}
 		}
 		return false;
 	}
     
     /**
      * Uses the same last-dot suffix rule, with only jps or JPS accepted.
      */
     private boolean isImageStereoFile(File file){
    	 	int start=file.getName().lastIndexOf(".");
    		int end=file.getName().length();
    		if (start!=-1) {
    			String indexName=file.getName().substring(start+1, end);
    			if (inImageIndexs(indexName)) {
    				return true;
    			}
    		}
    		return false;
 	}
     
     private boolean inVideoIndexs(String index){
    	 boolean result=false;
    	 for (String string : videoIndex) {
			if(index.equals(string)){
				result=true;
				break;
			}
		}
    	 return result;
     }
     
     private boolean inImageIndexs(String index){
    	 boolean result=false;
    	 for (String string : imageIndex) {
			if(index.equals(string)){
				result=true;
				break;
			}
		}
    	 return result;
     }

	@Override
	public List<ImageAlbum> getSystemAlbumPath(boolean save) {
		// This provider returns no album list.
		return null;
	}

	@Override
	public List<ImageItem> getItemList(String albumId,HashMap<String,String> selectViewMap) {
		// albumId is not read, and each call does a fresh internal scan.
		List<File> fileList = obtainInternalStereoFile();
		ArrayList<ImageItem> steroItemList=new ArrayList<ImageItem>();
		ImageItem steroItem;
		for (int i = 0; i < fileList.size(); i++) {
			String path=fileList.get(i).getAbsolutePath();
			steroItem=new ImageItem();
			steroItem.mImagePath=path;

			// mp4 items get a thumbnail path and media id from BitmapUtil. Other items keep
			// ImageItem defaults here, whereas buildItem sets a 3D thumbnail path for them.
			if(FileUtils.getFileSuffix(path).equals("mp4")){
				steroItem.mIsVideo = true;
				Uri uri = Uri.parse(steroItem.mImagePath);
				steroItem.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(mcontext, uri);
				steroItem.mImageId = BitmapUtil.getVideoMediaId(mcontext, steroItem.mImagePath);
			}
			
			// An item is selected when its absolute path is a key of selectViewMap. The map values
			// are ignored.
			if(null != selectViewMap){
				Set<Map.Entry<String, String>> set = selectViewMap.entrySet();
				Iterator<Map.Entry<String, String>> it = set.iterator();
				while(it.hasNext()){
					Map.Entry<String, String> map=it.next();
					if(path.equals(map.getKey())){
						steroItem.mIsSelected=true;
						break;
					}
				}
			}
			
			steroItemList.add(steroItem);
		}
		
		return steroItemList;
	}

	@Override
	public List<ImageTimeAlbum> getSystemTimeAlbumPath() {
		return getTimeAlbum(true);
	}


	public List<ImageTimeAlbum> getTimeAlbum(boolean isMerged) {
		List<File> list = null;
		// true uses the jps, JPS and mp4 list, and false uses the jps and JPS list only. Both
		// lists arrive sorted newest first.
		if(isMerged) {
			list = obtainInternalStereoFile();
		} else {
			list = obtainImageStereoFile();
		}

		HashMap<String, ImageTimeAlbum> map = new HashMap<String, ImageTimeAlbum>();
		for (File file : list) {
			// The day key has the form yyyy-MM-dd, so two files modified on the same calendar day
			// share a bucket.
			String dateTag = transDate(file);
			ImageTimeAlbum bucket = map.get(dateTag);
			if (bucket == null) {
				bucket = new ImageTimeAlbum();
				map.put(dateTag, bucket);
				bucket.imageList = new ArrayList<ImageItem>();
				bucket.albumTime = dateTag;
				// Items in a bucket keep the order of the input list, newest first.
				bucket.imageList.add(buildItem(file));
			} else {
				bucket.imageList.add(buildItem(file));
			}
		}

		List<ImageTimeAlbum> resultList = new ArrayList<ImageTimeAlbum>();
		Iterator<Map.Entry<String, ImageTimeAlbum>> itr = map.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, ImageTimeAlbum> entry = itr.next();
			resultList.add(entry.getValue());
		}

        // Sort the bucket
		Collections.sort(resultList, new Comparator<ImageTimeAlbum>() {
			@Override
			public int compare(ImageTimeAlbum lhs, ImageTimeAlbum rhs) {
				// Sorts buckets newest day first. Because the key is fixed-width yyyy-MM-dd,
				// reversed string order matches reversed date order.
				return rhs.albumTime.compareTo(lhs.albumTime);
			}
		});
		return resultList;
	}

	private String transDate(File file) {
		// A new formatter is made on each call. It uses the default locale and time zone, so the
		// bucket a file lands in depends on the device zone.
		SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    	Date date = new Date(file.lastModified());
        return FULL_DATE_FORMAT.format(date);
	}

	/**
	 * Unlike getItemList, this sets mIsVideo explicitly and gives non-video files a thumbnail path
	 * from Storage.get3DPicThumbnailPath.
	 */
	private ImageItem buildItem(File file) {
		ImageItem steroItem = new ImageItem();
		steroItem.mImagePath=file.getAbsolutePath();
		if(FileUtils.getFileSuffix(steroItem.mImagePath).equals("mp4")){
			steroItem.mIsVideo = true;
			Uri uri = Uri.parse(steroItem.mImagePath);
			steroItem.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(mcontext, uri);
			steroItem.mImageId = BitmapUtil.getVideoMediaId(mcontext, steroItem.mImagePath);
		} else {
			steroItem.mIsVideo = false;
			steroItem.mThumbnailPath = Storage.get3DPicThumbnailPath(steroItem.mImagePath);
		}

		return steroItem;
	}
	
}

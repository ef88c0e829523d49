/*
 * Loads, downsamples, splits and saves stereo and plain bitmaps, and looks up MediaStore ids and
 * thumbnail paths for images and videos. A stereo pair exists here in two forms: one side-by-side
 * bitmap, built with ImageUtil.convertLRBitmap2OneBitmap and split with
 * getLeftBitmap/getRightBitmap, or an MPO file written as two JPEG streams back to back, with zero
 * bytes padding the first stream to a 4-byte boundary. revitionImageSize reads either form into a
 * small preview, and the stereo save method picks the form from the target file's suffix. Public
 * static fields hold gallery selection state shared across the app, and the has*Selected checks
 * read that state, so callers must fill it before asking.
 */
package com.valrador.camera3d.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valrador.camera3d.camera.exif.ExifInterface;
import com.valrador.camera3d.camera.exif.ExifTag;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.manager.thrift.CloudImageItem;
import com.valrador.camera3d.saver.Storage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members, so the selection fields below form one app-wide state that every
 * caller reads and writes directly.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	private static final int JPEG_DATA_START_TAG = 0xffd8ffe1; 

	private static final int JPEG_DATA_START_TAG_ADD = 0xe1ffd8ff; 
	private static final int JPEG_DATA_START_TAG_RET = 0xffd8ffe0;

	/**
	 * Padding byte written after the first JPEG of an MPO pair until the file length is a multiple
	 * of 4.
	 */
	private static final byte JPEG_DATA_END_COMPLEMENT = 0x00;
	private static final short TAG_SOI = (short) 0xffd8;

	public static int selectTotal = 0;
	/**
	 * Selected files keyed by path; hasImageSelected and hasVideoSelected look only at the keys'
	 * suffixes, never at the values.
	 */
	public static HashMap<String, String> selectViewMap = new HashMap<String, String>();
	/**
	 * Albums picked in the time-grouped view; hasTimeImageSelected and hasTimeVideoSelected scan
	 * each album's imageList by the mIsVideo flag.
	 */
	public static ArrayList<ImageTimeAlbum> selectTimeAblumList = new ArrayList<ImageTimeAlbum>();
	public static int timeImageItemSelectCount = 0;
	public static ArrayList<Activity> activeList = new ArrayList<Activity>();

	public static ArrayList<ImageItem> localItemList = null;
	public static ArrayList<CloudImageItem> cloudItemList = null;


	/**
	 * For a non-MPO file, decodes at the smallest power-of-two sample size that brings both sides
	 * to 1000 px or less. For an MPO file, takes both views, joins them side by side and shrinks
	 * the result with bitmapZoomOut. Returns null when either MPO view cannot be read, and throws
	 * IOException if a plain file cannot be opened.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {  
		Bitmap bitmap = null;
		String files_Suffix = FileUtils
				.getFileSuffix(path);
		// check whether it is mpo image type 
		if(!ImageUtil.whetherItIsMpoImageType(files_Suffix))
		{	
			BufferedInputStream in = new BufferedInputStream(  
					new FileInputStream(new File(path)));  
			BitmapFactory.Options options = new BitmapFactory.Options();  
			// This first pass fills only outWidth and outHeight and allocates no pixels; it
			// consumes the stream, which is why the file is opened again before the real decode.
			options.inJustDecodeBounds = true;  
			BitmapFactory.decodeStream(in,null,options); 
			in.close(); 
			int i=0;  
			// Example: 4000x3000 fails at i=0 (4000) and i=1 (2000) and passes at i=2 (1000 and
			// 750), giving inSampleSize 4. If the header could not be read, outWidth is -1, and
			// -1>>0 is still <= 1000, so the loop stops at i=0.
			while (true) {  
				if ((options.outWidth>>i<=1000)&&(options.outHeight>>i<=1000)) {  
					break;  
				}  
				i+=1;  
			}  
			in = new BufferedInputStream(  
					new FileInputStream(new File(path)));  
			// Always an exact power of two, so BitmapFactory applies it without rounding it down.
			options.inSampleSize = (int) Math.pow(2.0D, i);  
			options.inJustDecodeBounds = false;  
			bitmap = BitmapFactory.decodeStream(in, null, options);  
		}
		else{
			
			MpoFileParser mp = new MpoFileParser(path,true);
			mp.getNumberOfImages();
			Bitmap l_Bitmap = mp.getBitmap(0);
			Bitmap r_Bitmap = mp.getBitmap(1);
			// Falls back to parsing the whole file whenever the per-index reader misses either
			// view.
			if (null == l_Bitmap || null == r_Bitmap) {
				ArrayList<Bitmap> arr = MpoFileParser.parserMpoFile(
						new File(path));
				l_Bitmap = arr.get(0);
				r_Bitmap = arr.get(1);
			}
			if (null == l_Bitmap || null == r_Bitmap) {
				Log.e(TAG, "mpo file parser Error !!");
				return null;
			}
			Bitmap c_Bitmap = ImageUtil.convertLRBitmap2OneBitmap(
					l_Bitmap, r_Bitmap);
			bitmap = bitmapZoomOut(c_Bitmap);
			// The intermediates are recycled only after bitmapZoomOut has returned its scaled
			// copy; with a scale other than 1 that copy is a new bitmap, so the returned preview
			// keeps no reference to them.
			if (c_Bitmap != null) {
				c_Bitmap.recycle();
			}
			if (l_Bitmap != null) {
				l_Bitmap.recycle();
			}
			if (r_Bitmap != null) {
				r_Bitmap.recycle();
			}
			
		}
		
		
		return bitmap;  
	}  

	/**
	 * Decodes a small preview about 150 px on its longer side. The sample size is the larger of
	 * ceil(height/150) and ceil(width/150). Example: 1200x900 gives 6 and 8, so 8, for about
	 * 150x112. When both ratios are 1 or less, the preset value 2 stays in place, so a 100x100
	 * image comes back as 50x50.
	 */
	public static Bitmap copressImage(String ImgPath) {
		Bitmap bitmap = null;

		File picture = new File(ImgPath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inSampleSize =2;
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		BitmapFactory.decodeFile(picture.getAbsolutePath(), opts);
		float imagew = 150;
		float imageh = 150;
		// imageh is a float, so this divides as floating point before ceil; integer division would
		// round 160/150 down to 1 rather than up to 2.
		int yRatio = (int) Math.ceil(opts.outHeight / imageh);
		int xRatio = (int) Math.ceil(opts.outWidth / imagew);
		if (yRatio > 1 || xRatio > 1) {
			if (yRatio > xRatio)
				opts.inSampleSize = yRatio;
			else
				opts.inSampleSize = xRatio;

		}
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), opts);

		if (bitmap == null) {
			bitmap = null;
		}

		return bitmap;
	}
	
	/**
	 * Left half of a side-by-side frame. Integer halving means that for an odd width such as 1921
	 * both halves are 960 px wide and the last column goes to neither.
	 */
	public static Bitmap getLeftBitmap(Bitmap image) {  
		Log.i("getLeftBitmap", image.getWidth()+" "+image.getHeight());
		int w = image.getWidth();  
		int h = image.getHeight();  
		return Bitmap.createBitmap(image, 0, 0, w / 2, h, null, false); 
	}  

	public static Bitmap getRightBitmap(Bitmap image) {  
		int w = image.getWidth();  
		int h = image.getHeight();  
		// Starts at the same w/2 column where the left half ends, so the two halves never overlap.
		return Bitmap.createBitmap(image, w / 2, 0, w / 2, h, null, false); 
	} 


	/**
	 * The matrix scales y by -1 and leaves x alone, so rows are reversed top to bottom while each
	 * row keeps its left-to-right order; the result is a new bitmap of the same size.
	 */
	public static Bitmap bitmapHorizontalReversal (Bitmap bmp){



		int w = bmp.getWidth();  
		int h = bmp.getHeight();  

		Matrix matrix = new Matrix(); 

		matrix.postScale(1f,-1f);// mirror across the horizontal axis

		Bitmap convertBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true); 

		return convertBmp;
	}

	/*
	 * writes the left bitmap as JPEG, padded to a multiple of 4 bytes, then the right bitmap
	 */
	public static void saveLeftAndRightBitmap2Mpo(String fileName,
			Bitmap l_bitmap, Bitmap r_bitmap) { 

		// Produces the MPO layout described above at JPEG quality 100, always with the left view
		// first.
		File file = new File(fileName);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);  
			l_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			FileChannel chanel = os.getChannel();   
			// After the first compress, the channel size is the number of bytes written so far.
			// Example: 10237 bytes gives a remainder of 1, so 3 zero bytes are added and the
			// second JPEG starts at offset 10240.
			int chanel_size = (int) chanel.size();
			int complement_size = chanel_size % 4;
			if (complement_size != 0) {
				complement_size = 4 - complement_size;
				for(int i = 0; i < complement_size; ++i){
					os.write(JPEG_DATA_END_COMPLEMENT);
				}
			}
			r_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}   
	}  

	/*
	 * converts the left and right bitmaps into a JPS/JPG or MPO file
	 */
	public static void saveLeftAndRightBitmap2StereoImageFile(String fileName,
			Bitmap l_bitmap, Bitmap r_bitmap,boolean isLRChange) { 
		// When the suffix is not MPO, writes one side-by-side JPEG; otherwise writes the padded
		// two-JPEG MPO layout. Both use quality 90. isLRChange swaps the order, putting the right
		// view first or on the left side.
		File file = new File(fileName);
		Bitmap c_bitmap = null;
		String files_Suffix = FileUtils
				.getFileSuffix(fileName);
		if(!ImageUtil.whetherItIsMpoImageType(files_Suffix))
		{	
			if(isLRChange)
				c_bitmap = ImageUtil.convertLRBitmap2OneBitmap(r_bitmap, l_bitmap);
			else
				c_bitmap = ImageUtil.convertLRBitmap2OneBitmap(l_bitmap, r_bitmap);
			FileOutputStream os;
			try {
				// The output stream creates or truncates the file before the null check, so if the
				// two views cannot be joined, an empty file is left in place.
				os = new FileOutputStream(file);
				if (null != c_bitmap) {
					c_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}   

		}else{
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(file);  
				if (isLRChange) {
					r_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
					// Same 4-byte alignment as in saveLeftAndRightBitmap2Mpo, applied after
					// whichever view is written first.
					FileChannel chanel = os.getChannel();   
					int chanel_size = (int) chanel.size();
					int complement_size = chanel_size % 4;
					if (complement_size != 0) {
						complement_size = 4 - complement_size;
						for(int i = 0; i < complement_size; ++i){
							os.write(JPEG_DATA_END_COMPLEMENT);
						}
					}
					l_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}else{
					l_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
					FileChannel chanel = os.getChannel();   
					int chanel_size = (int) chanel.size();
					int complement_size = chanel_size % 4;
					if (complement_size != 0) {
						complement_size = 4 - complement_size;
						for(int i = 0; i < complement_size; ++i){
							os.write(JPEG_DATA_END_COMPLEMENT);
						}
					}

					r_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}   
		}
	}

	/**
	 * Shrinks by a fixed factor rather than to a target size: 5% when the width is at least 800
	 * px, otherwise 40%. Example: a 2000 px side-by-side frame becomes 100 px wide, and a 700 px
	 * frame becomes 280 px.
	 */
	private static Bitmap bitmapZoomOut(Bitmap bitmap){

		Matrix matrix = new Matrix();  


		if(bitmap.getWidth()>=800){
			matrix.postScale( 0.05f, 0.05f ); //长和宽放大缩小的比例
			Bitmap	resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			return resizeBmp;
		}
		else{
			matrix.postScale( 0.4f, 0.4f ); //长和宽放大缩小的比例
			Bitmap	resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			return resizeBmp;
		}
	}  

	/**
	 *  store Bitmap file
	 * @param bitName
	 * @param mBitmap
	 * @throws IOException
	 */
	public static void saveMyBitmap(String bitName,Bitmap mBitmap) throws IOException {  
		// The file name is Constant.STEREO_IMAGE_LIB plus bitName plus ".png". createNewFile
		// throws IOException to the caller when the folder is missing, and the quality value 100
		// has no effect on PNG output.
		File f = new File(Constant.STEREO_IMAGE_LIB+bitName + ".png");  
		f.createNewFile();  
		FileOutputStream fOut = null;  
		try {  
			fOut = new FileOutputStream(f);  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		}  
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
		try {  
			fOut.flush();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		try {  
			fOut.close();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
	} 


	/**
	 * 视频文件缩影图，宽度不超过 150
	 * @param filePath
	 * @return
	 */
	public static Bitmap createVideoThumbnail(String filePath) {
		// Caps the frame width at 150 px and keeps the aspect ratio.
		Bitmap bitmap = null;
		int targetWidth = 150;
		bitmap = createVideoThumbnailBitmap(filePath, targetWidth);

		return bitmap;
	}
	public static Bitmap createVideoThumbnailBitmap(String filePath,
			int targetWidth) {
		Bitmap bitmap = null;
		// Passes a null descriptor, so the private overload always reads from the path.
		bitmap = createVideoThumbnailBitmap(filePath, null, targetWidth);
		return bitmap;
	}
	/**
	 * Reads a file by path or, when the path is null, by descriptor. A time of -1 lets the
	 * retriever choose a representative frame. Any argument or runtime error is treated as an
	 * unreadable video and produces null.
	 */
	private static Bitmap createVideoThumbnailBitmap(String filePath,
			FileDescriptor fd, int targetWidth) {
		Bitmap originalBitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (filePath != null) {
				retriever.setDataSource(filePath);
			} else {
				retriever.setDataSource(fd);
			}
			originalBitmap = retriever.getFrameAtTime(-1);
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				// Releasing in finally frees the retriever's native resources even when reading
				// the frame fails.
				retriever.release();
			} catch (RuntimeException | IOException ex) {
				// Ignore failures while cleaning up.
			}
		}

		if (originalBitmap == null)
			return null;

		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		// Only wider frames are scaled. Example: 1920x1080 with a target of 150 gives scale
		// 0.078125, so w=150 and h=round(84.375)=84. Narrower frames are returned at their own
		// size.
		if (width > targetWidth) {
			float scale = (float) targetWidth / width;
			int w = Math.round(scale * width);
			int h = Math.round(scale * height);
			originalBitmap = Bitmap.createScaledBitmap(originalBitmap, w, h,
					true);
		}
		return originalBitmap;
	}

	/**
	 * 视频文件缩影图
	 * @param videoPath
	 * @param width
	 * @param Height
	 * @param kind
	 * @return
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width,
			int Height, int kind) {
		// Passes only the path and kind to ThumbnailUtils; kind picks the size class, such as
		// MediaStore.Video.Thumbnails.MINI_KIND.
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	/**
	 * Finds the video row whose DATA column equals the path exactly and returns its _ID as a
	 * string from the first row. Returns null for a null path or when no row matches.
	 */
	public static String getVideoMediaId(Context context,String path)
	{
		String video_id = null;
		if(path != null)
		{
			ContentResolver cr = context.getContentResolver();
			String[] video_projection = new String[] { MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA};
			String selection = MediaStore.Video.Media.DATA + "=?";  
			String[] selectionArgs = new String[] { path };  
			Cursor video_cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  
					video_projection, selection, selectionArgs, null);  

			if(video_cursor.moveToFirst())
			{
				int id_colum =  video_cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				video_id = video_cursor.getString(id_colum);
			}
			video_cursor.close();
			return video_id;

		}
		return video_id;
	}

	/**
	 * Same lookup as getVideoMediaId, run against the image table.
	 */
	public static String getImageMediaId(Context context,String path)
	{
		String image_id = null;
		if(path != null)
		{
			ContentResolver cr = context.getContentResolver();
			String[] image_projection = new String[] { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA};
			String selection = MediaStore.Images.Media.DATA + "=?";  
			String[] selectionArgs = new String[] { path };  
			Cursor image_cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
					image_projection, selection, selectionArgs, null);  

			if(image_cursor.moveToFirst())
			{
				int id_colum =  image_cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				image_id = image_cursor.getString(id_colum);
			}
			image_cursor.close();
			return image_id;

		}
		return image_id;
	}
	/**
	 * 视频文件缩影图路径
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getVideoThumbnailPath(Context context,Uri uri) 
	{  
		ContentResolver cr = context.getContentResolver();  
		Cursor thumbCursor;
		String video_id = null;  
		String thumbPath = null;  


		thumbCursor = cr.query(uri, new String[] { MediaStore.Video.Media._ID }, null,  
				null, null);  
		if(thumbCursor==null||thumbCursor.getCount()==0){

		}
		else
		{
			thumbCursor.moveToFirst();  
			video_id = thumbCursor.getString(thumbCursor  
					.getColumnIndex(MediaStore.Video.Media._ID));  

			if (video_id == null)  
			{
				return null;
			}else
			{ 

				thumbCursor.close();  
				String media_id = video_id;  
				// Raw column name matching MediaStore.Video.Thumbnails.VIDEO_ID, used as a bound
				// parameter.
				String thumbnailWhere = "video_id=?";
				String[]thumbnailArg =  new String[] { media_id };

				String[] thumbProjection = new String[] { MediaStore.Video.Thumbnails.DATA,  
						MediaStore.Video.Thumbnails.VIDEO_ID  };  

				thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,  
						thumbProjection, thumbnailWhere,  
						thumbnailArg, null);  

				if (thumbCursor.moveToFirst())
				{  

					int id_colum =  thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
					thumbPath = thumbCursor.getString(id_colum); 
				}
				thumbCursor.close();
			}  
		}


		return thumbPath;  
	}  
	/**
	 * 根据媒体id删除sqlite中的视频缩影图记录
	 * Delete a video thumbnail depending on the media id
	 * @param context
	 * @param media_id
	 */
	public static void deleteVideoThumbnailPath(Context context,String media_id) 
	{  
		// Removes only the thumbnail table rows for the video; any thumbnail files on disk stay
		// where they are.
		if(media_id!=null){
			ContentResolver cr = context.getContentResolver();  
			String thumbnailWhere = "video_id=?";
			String[]thumbnailArg =  new String[] { media_id };
			cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailWhere, thumbnailArg);
		}


	}  
	/**
	 * 根据媒体id删除sqlite中的视频缩影图记录和对应的缩影图文件
	 * @param context
	 * @param media_id
	 */
	public static void deleteVideoThumbnailPathAndFile(Context context,String media_id) 
	{  
		// Deletes the thumbnail file found in the first matching row, then every matching row. If
		// several thumbnails exist for one video, only the first one's file is removed from disk.
		String thumbPath = null;
		if(media_id!=null){
			ContentResolver cr = context.getContentResolver();  
			String thumbnailWhere = "video_id=?";
			String[]thumbnailArg =  new String[] { media_id };

			String[] thumbProjection = new String[] { MediaStore.Video.Thumbnails.DATA,  
					MediaStore.Video.Thumbnails.VIDEO_ID  };  
			Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,  
					thumbProjection, thumbnailWhere,  
					thumbnailArg, null);  
			if (thumbCursor.moveToFirst())
			{ 
				int idColum =  thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
				thumbPath = thumbCursor.getString(idColum); 
			}

			if (thumbPath!=null)
			{	
				File file = new File(thumbPath);
				if(file.exists())
					file.delete();

			}
			thumbCursor.close();
			cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailWhere, thumbnailArg);
		}


	}  
	/**
	 * 根据媒体id删除sqlite中的图片缩影图记录和对应的缩影图文件
	 * @param context
	 * @param media_id
	 */
	public static void deleteImageThumbnailPathAndFile(Context context,String media_id) 
	{  
		// Same sequence as deleteVideoThumbnailPathAndFile, keyed by the image_id column in the
		// image thumbnail table.
		String thumbPath = null;
		if(media_id!=null){
			ContentResolver cr = context.getContentResolver();  
			String thumbnailWhere = "image_id=?";
			String[]thumbnailArg =  new String[] { media_id };

		
			String[] thumbProjection = new String[] { MediaStore.Images.Thumbnails.DATA,  
					MediaStore.Images.Thumbnails.IMAGE_ID  };  
			Cursor thumbCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,  
					thumbProjection, thumbnailWhere,  
					thumbnailArg, null);  
			if (thumbCursor.moveToFirst())
			{ 
				int idColum =  thumbCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
				thumbPath = thumbCursor.getString(idColum); 
			}

			if (thumbPath!=null)
			{	
				File file = new File(thumbPath);
				if(file.exists())
					file.delete();

			}
			thumbCursor.close();
			cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailWhere, thumbnailArg);
		}


	}  

	/**
	 * 根据媒体id查询视频缩影图路径
	 * @param context
	 * @param midiaId
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getVideoThumbnailPath(Context context,String midiaId) 
	{  
		Cursor videoCursor ;
		ContentResolver cr = context.getContentResolver();  
		String path = null;  
		if(midiaId != null)
		{
			String[] video_projection = new String[] {MediaStore.Video.Thumbnails.VIDEO_ID,MediaStore.Video.Thumbnails.DATA};

			String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";  
			String[] selectionArgs = new String[] { midiaId };  
			videoCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,  
					video_projection, selection, selectionArgs, null);  
			if(videoCursor.moveToLast())
			{
				int id_colum =  videoCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
				path = videoCursor.getString(id_colum);
			}
			videoCursor.close();
			return path;
		}else
		{
			return null;
		}


	} 

	/**
	 * Returns the DATA path of the last row returned for this image id, or null. The finally block
	 * closes the cursor even if the column lookup throws.
	 */
	public static String getImageThumbnailPath(Context context,String imageId) {
		String path =null ;
		Cursor imgageCursor;
		final String[] IMAGE_PROJECTION = new String[] {
			MediaStore.Images.Thumbnails._ID,
			MediaStore.Images.Thumbnails.IMAGE_ID,
			MediaStore.Images.Thumbnails.DATA
	   };

		ContentResolver content = context.getContentResolver();

		//――初始化参数――
		 String[] arr = new String[] {
			 imageId
		};
		String[] projection = IMAGE_PROJECTION;
		Uri uri=MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
		String[] selectionArg = arr;
		String sort=MediaStore.Images.Thumbnails.IMAGE_ID+" ASC";

		imgageCursor = content.query(uri, projection, selection, selectionArg, sort);

	  try {
		if(imgageCursor.moveToLast())
		{
			int id_colum =  imgageCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
			path = imgageCursor.getString(id_colum);
		}
	 }finally {
			imgageCursor.close();
		}

		return path;
	}

	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(Context context, Uri uri){
		Cursor thumbCursor;
		Bitmap bitmap = null;
		ContentResolver cr = context.getContentResolver();  
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inDither = false;  
		options.inPreferredConfig = Bitmap.Config.RGB_565;  

		thumbCursor = cr.query(uri, new String[] { MediaStore.Video.Media._ID }, null,  
				null, null);  
		if(thumbCursor==null||thumbCursor.getCount()==0){
		}else{
			thumbCursor.moveToFirst();  
			String video_id = thumbCursor.getString(thumbCursor  
					.getColumnIndex(MediaStore.Video.Media._ID));  

			if (video_id == null)  
			{
			}else
			{  

				thumbCursor.close();  
				long video_Id = Long.parseLong(video_id);  
				bitmap =MediaStore.Video.Thumbnails.getThumbnail(cr,  video_Id,  
						MediaStore.Video.Thumbnails.MINI_KIND ,options);  
			}  

		}

		return bitmap;
	}
	/**
	 * Tags the output with a fixed Make value, and with Model "3D" when the path ends in ".jps"
	 * (case-sensitive) or "2D" otherwise. writeExif then encodes the bitmap into out. IOExceptions
	 * are swallowed, and the caller still owns the stream and must close it.
	 */
	public static void compressImageAndWriteExif(Bitmap image, FileOutputStream out, String path) {
		ExifInterface exif = new ExifInterface();
		ExifTag s3dTag = exif.buildTag(ExifInterface.TAG_MAKE, "ValraDor");
		exif.setTag(s3dTag);
		ExifTag photoTypeTag;
		if(path.endsWith(".jps")){
			photoTypeTag = exif.buildTag(ExifInterface.TAG_MODEL, "3D");
		} else {
			photoTypeTag = exif.buildTag(ExifInterface.TAG_MODEL, "2D");
		}
		exif.setTag(photoTypeTag);

		CamLog.d("devdebug", "compressImageAndWriteExif");
		try{
			exif.writeExif(image, out);
		} catch(IOException ix){
		}
	}
	
	
	
	/**
	 *  生成3D图片缩影图并保存到缩影图文件
	 * @param sourceImageFile
	 * @param targetWidth
	 * @param targetHeight
	 * @param inBitmap
	 * @return
	 */
	public static Bitmap create3DPictureThumbnail(String sourceImageFile,
			int targetWidth, int targetHeight, Bitmap inBitmap) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(sourceImageFile);
			FileDescriptor descriptor = fis.getFD();
			BitmapFactory.Options bOptions = new BitmapFactory.Options();
			bOptions.inSampleSize = 1;
			bOptions.inJustDecodeBounds = true;

			BitmapFactory.decodeFileDescriptor(descriptor, null, bOptions);
			// A cancelled decode or a -1 size means the header could not be decoded; the method
			// returns before any thumbnail file is written.
			if (bOptions.mCancel || bOptions.outWidth == -1
					|| bOptions.outHeight == -1) {
				return null;
			}
			int originalWidth = bOptions.outWidth;
			int originalHeight = bOptions.outHeight;
			// Integer division, then the larger ratio wins. Example: 4000x3000 to 400x300 gives
			// 10; BitmapFactory rounds that down to 8 and decodes 500x375. A source smaller than
			// the target gives 0, which BitmapFactory treats as 1.
			int widthSampleSize = originalWidth / targetWidth;
			int heightSampleSize = originalHeight / targetHeight;
			int sampleSize = widthSampleSize > heightSampleSize ? widthSampleSize
					: heightSampleSize;

			bOptions.inSampleSize = sampleSize;
			bOptions.inJustDecodeBounds = false;
			bOptions.inDither = false;
			bOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bOptions.inBitmap = inBitmap;
			bitmap = BitmapFactory.decodeFileDescriptor(descriptor, null,
					bOptions);

			// Scales and centre-crops to the exact target size; the RECYCLE flag frees the decoded
			// input, so only the returned bitmap is still usable.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth,
					targetHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			// always save the image
			File thumbnailFile = Storage.get3DPicThumbnailFile(sourceImageFile);
			FileOutputStream bos = new FileOutputStream(thumbnailFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();

		} catch (OutOfMemoryError ex) {
			Log.e(TAG, "Unable to decode file " + sourceImageFile
					+ ". OutOfMemoryError.", ex);
		} catch (IOException e) {
			Log.e(TAG, "", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			}
		}
		return bitmap;
	}
	// Extract orientation information from the image file.
	public static int getOrientation(String filepath) {
		if (filepath == null)
			return 0;

		int orientation = 0;
		ExifInterface exif = new ExifInterface();
		try {
			exif.readExif(filepath);
			Integer val = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
			if (val != null) {
				orientation = ExifInterface.getRotationForOrientationValue(val
						.shortValue());
			}
		} catch (IOException e) {
		}
		return orientation;
	}

	/**
	 * Returns true at the first item in any selected album that is not a video, and false when
	 * there are no albums or every item is a video.
	 */
	public static boolean hasTimeImageSelected(){

		if(BitmapUtil.selectTimeAblumList.size() >0)
		{
			for(ImageTimeAlbum item : BitmapUtil.selectTimeAblumList)
			{
				for(ImageItem image :  item.imageList)
				{
					if(!image.mIsVideo)
					{
						return true;
					}
				}
			}
		}

		return false;
	} 

	/**
	 * Mirror of hasTimeImageSelected: returns true at the first video item in any selected album.
	 */
	public static boolean hasTimeVideoSelected(){

		if(BitmapUtil.selectTimeAblumList.size() >0)
		{
			for(ImageTimeAlbum item : BitmapUtil.selectTimeAblumList)
			{
				for(ImageItem image :  item.imageList)
				{
					if(image.mIsVideo)
					{
						return true;
					}
				}
			}
		}

		return false;
	} 

	/**
	 * Counts a key as an image only when its suffix is jpg or jps, ignoring case, so other
	 * suffixes, MPO included, never make this return true.
	 */
	public static boolean hasImageSelected()
	{
		if(BitmapUtil.selectViewMap.size() !=0)
		{
			Set<Map.Entry<String, String>> set = BitmapUtil.selectViewMap.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while(it.hasNext())
			{
				java.util.Map.Entry<String, String> map = (java.util.Map.Entry<String, String>) it
						.next();
				String filepath = (String) map.getKey();
				if(FileUtils.getFileSuffix(filepath).equalsIgnoreCase("jpg")|| FileUtils.getFileSuffix(filepath).equalsIgnoreCase("jps"))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the mp4 suffix, ignoring case, counts as a video here.
	 */
	public static boolean hasVideoSelected()
	{
		if(BitmapUtil.selectViewMap.size() !=0)
		{
			Set<Map.Entry<String, String>> set = BitmapUtil.selectViewMap.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while(it.hasNext())
			{
				java.util.Map.Entry<String, String> map = (java.util.Map.Entry<String, String>) it
						.next();
				String filepath = (String) map.getKey();
				if(FileUtils.getFileSuffix(filepath).equalsIgnoreCase("mp4"))
				{
					return true;
				}
			}
		}
		return false;
	}
}

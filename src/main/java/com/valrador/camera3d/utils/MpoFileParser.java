/*
 * Parses multi-picture JPEG (MPO) files and also reads and writes a simpler two-JPEG layout. init
 * takes orientation, size and date from EXIF. It then walks JPEG segments from SOI to an APP2
 * segment carrying the MPF identifier, reads its IFD and entries, and copies each listed image's
 * bytes into mImageIndexList, which getBitmap decodes later. init must run, through autoLoad or a
 * direct call, before getBitmap or getNumberOfImages, since both read that list. The static writer
 * puts two JPEGs back to back, and parserMpoFile splits such data at the first later JPEG start
 * marker.
 */
package com.valrador.camera3d.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class MpoFileParser {
	private final static String TAG = "MpoFileParser";
	private final static int MP_BIG_ENDIAN = 0x4D4D002A;
	private final static int MP_LITTLE_ENDIAN = 0x49492A00;
	
	private final static String MPO_INDICATE = "MPF\0";
	private final static short APP2_TAG_VERSION = (short) 0xB000;
	private final static short APP2_TAG_IMAGE_NUMBERS = (short) 0xB001;
	private final static short APP2_TAG_MP_ENTRY = (short) 0xB002;
	private final static short APP2_TAG_UID_LISTS = (short) 0xB003;
	private final static short APP2_TAG_TOTAL_FRAME = (short) 0xB004;
	//about mpo structure
	private final static short MARKER_DQT = (short) 0xFFDB;//fixed tag : 0xFFDB 
	private final static short MARKER_DHT = (short) 0xFFC4;//fixed tag : 0xFFC4
	private final static short MARKER_SOS = (short) 0xFFDA;//fixed tag : 0xFFDA
	private final static short MARKER_SOF = (short) 0xFFC0;//fixed tag : 0xFFC0
	private final static short MARKER_DRI = (short) 0xFFDD; //fixed tag 0xFFDD
	private final static short TAG_SOI = (short) 0xFFD8; //JPEG Start image , fixed tag = 0xFFD8
	private final static short TAG_EOI = (short) 0xFFD9; //JPEG end image , fixed tag = 0xFFD9
	private final static short TAG_APP1 = (short) 0xFFE1;//Tag APP1 ,fixed tag value ,EXIF info
	private final static short TAG_APP2 = (short) 0xFFE2;//Tag APP2,fixed tag value , MPO struct info
	
	/**
	 * These two ints are the SOI marker followed by an APP1 (0xFFE1) or APP0 (0xFFE0) marker, read
	 * as one big-endian int; parserMpoFile searches for them to find where the second image
	 * begins.
	 */
	private final static int JPEG_DATA_START_TAG = 0xFFD8FFE1;
	private final static int JPEG_DATA_START_TAG_RET = 0xFFD8FFE0;
	private final static int JPEG_DATA_START_TAG_ADD = 0xE1FFD8FF;
	private final static byte JPEG_DATA_END_COMPLEMENT = 0;
	
	private String mSimpleName;
	
	/**
	 * One image found through the MP entries: its byte range in the file as [mHead, mTail) and a
	 * copy of those bytes, which getBitmap decodes.
	 */
	private class ImageIndex{
		private int mHead = 0,mTail = 0;
		private byte[] rawDatas;
		public ImageIndex(int head ,int tail,byte[] rawDatas){
			mHead = head;
			mTail = tail;
			this.rawDatas = rawDatas;
		}
	}
	//Field
	private String mFileName;
	/**
	 * After init this holds 0, 90, 180 or 270 for the plain rotation codes; any other EXIF
	 * orientation value, such as a flip, is kept as the raw EXIF number.
	 */
	private int mOrientation = 0;
	/**
	 * Taken from the EXIF width and length tags, each defaulting to 100 when the tag is absent.
	 */
	private Point mImageSize = new Point();
	
	private String mFileDateTaken;
	private List<ImageIndex> mImageIndexList;
	/**
	 * Becomes true only when init finishes its segment walk; a non-MPF APP2 segment or an
	 * exception leaves it false.
	 */
	private boolean mLoaded = false;
	private Bitmap mBitmap;
	private BitmapFactory.Options mOptions;
	
	private String mVersion;
	private int mNumberOfImages;
	private int mMpEntry;
	private int mImageUIDList;
	private int mTotalFrames;

	public MpoFileParser(String fileName ,boolean autoLoad) throws FileNotFoundException,IOException{
		mFileName = fileName;
		if(autoLoad)
			init();
	}
	//Read head
	public int init() throws IOException,FileNotFoundException{
		ExifInterface exifInterface = null;
		File file = new File(mFileName);
		mSimpleName = file.getName();
		mImageIndexList = new ArrayList<ImageIndex>();
		exifInterface = new ExifInterface(mFileName);
		
		if(exifInterface != null){
			mOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(mOrientation){
			case ExifInterface.ORIENTATION_NORMAL: mOrientation = 0;break;
			case ExifInterface.ORIENTATION_ROTATE_90: mOrientation = 90;break;
			case ExifInterface.ORIENTATION_ROTATE_180: mOrientation = 180;break;
			case ExifInterface.ORIENTATION_ROTATE_270: mOrientation = 270;break; 
			default: break;
			}
			mImageSize.x = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 100);
			mImageSize.y = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 100);
			mFileDateTaken = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
		}
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
		FileChannelReader reader =  new FileChannelReader(raf.getChannel());
		//determine it is the first two byte
		short tag = reader.readShort();
		if(tag != TAG_SOI){
			raf.close();
			throw new IOException();
		}
		long curPos = reader.position();
		long maxSize = reader.size();
		// Each pass reads a marker and a segment length that counts its own 2 bytes but not the
		// marker's, so the next marker lies at curPos + 2 + length: from curPos 2 with length 4096
		// the walk moves to 4100.
		while(curPos < maxSize){
			short marker = reader.readShort();
			// Masking keeps lengths from 32768 to 65535 positive.
			int length = reader.readShort()&0xffff;
			if(marker == TAG_APP2){
				Log.e(TAG,"marker = TAG_APP2");
				String indicate = reader.readString();
				Log.i(TAG,"indicate :"+indicate);
				// The 4 bytes of the identifier are taken off here and added back when the walk
				// moves past this segment.
				length -= 4;
				if(MPO_INDICATE.equals(indicate)){
					// MP offsets are relative to this spot, the byte-order word just after the
					// identifier; the IFD offset and every image offset after the first are added
					// to it.
					int IFDBase = (int) reader.position();
					int mp_endian = reader.readInt();
					boolean littleEndian = mp_endian == MP_LITTLE_ENDIAN;
					
					int offsetToIFD = reader.readInt(littleEndian);
					long IFDPos = (long) IFDBase + offsetToIFD;
					// The sum is a long so a large offset cannot wrap; base 40 plus offset 8 gives
					// 48, which must lie inside the file.
					if(IFDPos < 0 || IFDPos >= maxSize){
						raf.close();
						throw new IOException();
					}
					//read mpo struct version info.
					reader.position(IFDPos);
					// Each entry is read as tag, type and count, then the case for a recognised
					// tag reads its value.
					int count = reader.readShort(littleEndian);
					for(int i = 0 ;i < count;i++){
						short IFDTag = reader.readShort(littleEndian);
						// skip the entry type and count
						reader.readShort(littleEndian);
						reader.readInt(littleEndian);
						switch(IFDTag){
						case APP2_TAG_VERSION:
							mVersion = reader.readString();
							break;
						case APP2_TAG_IMAGE_NUMBERS:
							mNumberOfImages = reader.readInt(littleEndian);
							break;
						case APP2_TAG_MP_ENTRY:
							mMpEntry = reader.readInt(littleEndian);
							break;
						case APP2_TAG_UID_LISTS:
							mImageUIDList = reader.readInt(littleEndian);
							break;
						case APP2_TAG_TOTAL_FRAME:
							mTotalFrames = reader.readInt(littleEndian);
							break;
						default:
							break;
						}
					}
					// skip the offset to the next IFD
					reader.readInt(littleEndian);
					// No more than file size / 16 entries can fit; the long product stops a huge
					// count from overflowing, e.g. 2 images need 32 bytes.
					if((long) mNumberOfImages * 16 > maxSize){
						raf.close();
						throw new IOException();
					}
					//parser image index.
					for(int index = 0;index<mNumberOfImages;index++){
						//mp entry info: attribute flag is skipped
						reader.readInt(littleEndian);
						int imageDataLen = reader.readInt(littleEndian);
						final int dataOffset = reader.readInt(littleEndian);

						// skip the dependent image entries
						reader.readShort(littleEndian);
						reader.readShort(littleEndian);
						
						// The first image is taken from the start of the file whatever its entry
						// says; the others add their offset to IFDBase, e.g. base 60 and offset
						// 30000 give 30060.
						long jpegStart = index == 0 ? 0 : ((long) dataOffset + IFDBase);
						if(imageDataLen < 0 || jpegStart < 0 || jpegStart + imageDataLen > maxSize){
							raf.close();
							throw new IOException();
						}
						int jpegHead = (int) jpegStart;
						// The bookmark lets the copy jump to the image and return to the next MP
						// entry.
						long bookMarked = reader.position();
						reader.position(jpegHead);
						byte[] bytes = reader.readBytes(imageDataLen);
						ImageIndex imageIndex = new ImageIndex(jpegHead ,jpegHead+imageDataLen,bytes);
						reader.position(bookMarked);
						mImageIndexList.add(imageIndex);
					}
						
					// Adding back the 4 identifier bytes steps past the whole APP2 segment like
					// any other: a length field of 100 becomes 96 and the step is 2 + 96 + 4 =
					// 102.
					curPos += 2 + length + 4;
					reader.position(curPos);
					curPos = reader.position();
				}else{
					Log.e(TAG, "that is a invalid mpo file or that's a other mpo format");
					raf.close();
					return 0;
				}
			}else if(length + curPos + 2 < maxSize){
				curPos += 2+length;
				reader.position(curPos);
				curPos = reader.position();
			}else break;
				
		}
		raf.close();
		mLoaded = true;
		return mImageIndexList.size();
		} finally {
			raf.close();
		}
	}

	public void readByTagFPXT(){
	}
	
	/**
	 * Returns null for an index outside the list. The previous Options gets a cancel request
	 * before fresh Options are made, so a decode still using it can stop early. RGB_565 takes 2
	 * bytes per pixel instead of 4.
	 */
	public Bitmap getBitmap(int index){
		if(index >=mImageIndexList.size() || index < 0){
			return null;
		}
		
		if(mOptions != null)
			mOptions.requestCancelDecode();
		
		mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mOptions.inPreferQualityOverSpeed = false;
		mOptions.inPurgeable = true;
		ImageIndex imageIndex = mImageIndexList.get(index);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageIndex.rawDatas, 0, imageIndex.rawDatas.length , mOptions);
		return bitmap;
	}
	
	public int getOrientation() {
		return mOrientation;
	}

	public Point getImageSize() {
		return mImageSize;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getSimpleName(){
		return mSimpleName;
	}
	
	public boolean isLoaded() {
		return mLoaded;
	}

	public String getFileDateTaken() {
		return mFileDateTaken;
	}

	public String getVersion() {
		return mVersion;
	}

	/**
	 * Counts copied images, not the IFD's declared count in mNumberOfImages.
	 */
	public int getNumberOfImages() {
		return mImageIndexList.size();
	}

	public int getMpEntry() {
		return mMpEntry;
	}

	public int getImageUIDList() {
		return mImageUIDList;
	}

	public int getTotalFrames() {
		return mTotalFrames;
	}
	
	/**
	split a two-image mpo file into its left and right bitmaps.
	param file source mpo file.
	return the list holding the left and the right bitmap.
*/

	public static ArrayList<Bitmap> parserMpoFile(File file){
	  // Returns an empty list when reading throws, otherwise two entries, either of which may be
	  // null when decoding fails.
	  ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	  InputStream stream = null;
	  try {
	   stream = new FileInputStream(file);
	   
	   byte[] datas= new byte[stream.available()];
	   stream.read(datas);
	   
	   ByteBuffer buffer = ByteBuffer.wrap(datas);
	   // ByteBuffer is big-endian by default, so each int matches four file bytes in order. Every
	   // byte offset with four bytes left is scanned.
	   
	   int leftOffset = 0;
	   int leftSize = 0;
	   
	   int rightOffset = 0,rightSize = 0;
	   int intTag = 0;
	   int intSize = 0;
	   intSize = datas.length - 3;
	   // look for the start of the second jpeg image
	   for(int i = 0 ; i < intSize;i++){
		   intTag  = buffer.getInt(i);
		   // i != 0 skips the first image's own start marker; only the first later match counts,
		   // so data after a second image stays in the right part.
		   if((intTag == JPEG_DATA_START_TAG || intTag == JPEG_DATA_START_TAG_RET)&& i != 0){
			   leftOffset = 0; 
			   // A match at byte 4000 splits the data at byte 4000.
			   leftSize = i;
			   rightOffset = leftSize;
			   rightSize = datas.length - rightOffset;
			   break;
		   }
	   }
 
	   Bitmap l_bitmap = BitmapFactory.decodeByteArray(datas, leftOffset, leftSize );
	   Bitmap r_bitmap = BitmapFactory.decodeByteArray(datas, rightOffset ,rightSize );
	   if(l_bitmap == null || r_bitmap == null){
		   Log.e(TAG, "mpo file parser to Bitmap failed ,that's not a mpo format file");
	   }
	   bitmapList.add(l_bitmap);
	   bitmapList.add(r_bitmap);
	   
	  } catch (Exception e) {
	   e.printStackTrace();
	   Log.e("MpoFileParser", "mpo file parser error !");
	  }finally{
	   if(null != stream){
	    try {
	     stream.close();
	    } catch (IOException e) {
	     e.printStackTrace();
	    }
	   }
	   
	  }
	  return bitmapList;
	}

	/**
	 * Writes l_bitmap as a quality-100 JPEG and pads it with zero bytes to a 4-byte boundary, so
	 * that r_bitmap, written next, starts where parserMpoFile scans.
	 */
	public static void saveLeftAndRightBitmap2Mpo(String fileName,Bitmap l_bitmap,Bitmap r_bitmap){
		File file = new File(fileName);
		
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		 	FileOutputStream fos = null;
		 	
			try {
				fos = new FileOutputStream(file);
				l_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				final FileChannel channel = fos.getChannel();
				final int jpegDataEnd = (int) channel.size();
				// pad the jpeg data to a 4 byte boundary
				int remain = jpegDataEnd%4;
				if(remain != 0){
					remain = 4-remain;
					for(int i = 0 ;i<remain ;i++)
					fos.write(JPEG_DATA_END_COMPLEMENT);
				}
				r_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fos == null){
				return;
			}
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Little-endian order, low byte first: 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
	 */
	public static byte[] int2Bytes(int res){
		byte[] targets = new byte[4];
		
		targets[0] = (byte) (res & 0xff);
		targets[1] = (byte) (res >> 8 & 0xff);
		targets[2] = (byte) (res >> 16 & 0xff);
		targets[3] = (byte) (res >>> 24);
		
		return targets;
	}
	
}

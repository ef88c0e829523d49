/*
 * Turns a list of image files into an H.264 MP4 video. For each image path a mask bitmap is
 * derived and given to an OutputSurface, and then each bitmap in the frame list is drawn over it
 * onto the encoder's input surface. The encoded buffers are written to a MediaMuxer. videoEncode
 * must be called first, because prepareMuxer creates the muxer that editVideoData writes to and
 * that editVideoFile's finally block stops and releases. The muxer track is added only when the
 * encoder reports its output format, and output timestamps are recomputed from a running frame
 * count at FRAME_RATE frames per second.
 */
package com.valrador.camera3d.photoeditor.videoprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.valrador.camera3d.photoeditor.BitmapUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoEncodeMuxer {
      private static final String TAG = "VideoEncodeMuxer";
      private static final boolean VERBOSE = true;           // lots of logging
      /**
       * Used both as the encoder's KEY_FRAME_RATE and as the spacing of timestamps: at 11 fps
       * frame n is placed at 1000000*n/11 microseconds, so frame 11 lands at exactly one second.
       */
      private static final int FRAME_RATE = 11;
      // parameters for the encoder
      private static final int IFRAME_INTERVAL = 1;        // 1 second between I-frames
      private static final boolean WORK_AROUND_BUGS = false;  // avoid fatal codec bugs
      /**
       * The default size is 1920x1080 landscape; the portrait constructors swap it to 1080x1920,
       * and setParameters can replace it.
       */
      private int mWidth = 1920;
      private int mHeight = 1080;
      private int mBitRate = 2000000;
      private static final boolean DEBUG_SAVE_FILE = false;   // save copy of encoded movie

      private String mPath;
      /**
       * Records whether mMuxer.start() ran, so that cleanup calls stop() only on a started muxer;
       * MediaMuxer throws IllegalStateException when stop is called before start.
       */
      private boolean mMuxerStarted;
      /**
       * Bitmaps drawn per frame, indexed by inputFrameIndex, so the list must hold at least
       * mFrameIdList.length entries.
       */
      private ArrayList<Bitmap> mFrameList;
      MediaFormat mInFormat;
      private MediaExtractor mExtractor;
      private MediaMuxer mMuxer;
      /**
       * Stays -1 until the encoder's output format arrives and the track is added.
       */
      private int mTrackIndex;
      /**
       * Image file paths; each one yields one mask bitmap and a run of mFrameIdList.length frames.
       */
      private String[] mImgList;
      private int mCurrentImageIndex;
      /**
       * Only its length is read, and that length sets how many frames each image contributes.
       */
      private int[] mFrameIdList;
      private Context mCxt;
      private String mOutPath;
      private Bitmap mMaskBmp;
      private boolean mPortrait = false;
      /**
       * Holds the largest difference isColorClose has seen so far.
       */
      private int mLargestColorDelta;

      /**
       * Static and non-final, so a reassignment in editVideoFile affects every instance.
       */
      private static String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC; // H.264 Advanced Video
      /**
       * Sets only the input path and context; all other fields keep their defaults.
       */
      public VideoEncodeMuxer(String path, Context cxt){
              mPath = path;
              mCxt = cxt;
      }
      
      public VideoEncodeMuxer(String path, String outPath, Context cxt, Bitmap maskBmp){
          mPath = path;
          mCxt = cxt;
          mOutPath = outPath;
          mMaskBmp = maskBmp;
      }
      
      /**
       * Portrait here swaps the frame size but leaves mPortrait false, so editVideoFile takes the
       * 3D mask branch.
       */
      public VideoEncodeMuxer(String path, String outPath, Context cxt, 
              Bitmap maskBmp,  int[] frameIdList, boolean portrait){
          mPath = path;
          mCxt = cxt;
          mOutPath = outPath;
          mMaskBmp = maskBmp;
          mFrameIdList = frameIdList;
          if (portrait) {
              mWidth = 1080;
              mHeight = 1920;
          }
      }
      
      /**
       * The only constructor that sets the image list and frame list read by editVideoFile and
       * editVideoData; portrait both swaps the size and selects the 2D portrait mask generator.
       */
      public VideoEncodeMuxer(String path, String outPath, Context cxt, 
              String[] bmpList,  int[] frameIdList, boolean portrait, ArrayList<Bitmap> frameList){
          mPath = path;
          mCxt = cxt;
          mOutPath = outPath;
          mImgList = bmpList;
          mFrameIdList = frameIdList;
          mPortrait = portrait;
          if (portrait) {
              mWidth = 1080;
              mHeight = 1920;
          }
          mFrameList = frameList;
      }

        /**
         * Sets the desired frame size and bit rate.
         */
        public void setParameters(int width, int height, int bitRate) {
            // H.264 codes 16x16 macroblocks, so sizes that are not multiples of 16 only log a
            // warning and are still used; 1080 gives 1080/16 = 67.5 and would warn.
            if ((width % 16) != 0 || (height % 16) != 0) {
                Log.w(TAG, "WARNING: width or height not multiple of 16");
            }
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
        }

        /**
         * Decodes the resource to full ARGB_8888 pixels; with inJustDecodeBounds false, pixels are
         * returned rather than only the dimensions.
         */
        private Bitmap getOneBitmap2(int resId) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap out = BitmapFactory.decodeResource(mCxt.getResources(), resId, options);
            return out;
        }

        /**
         * Encodes the frames of the image list into a video and writes it to the output path.
         */
        public void videoEncode() throws IOException {
            // The muxer has to exist before editVideoFile runs, since the encode loop writes to
            // mMuxer and the finally block releases it.
            prepareMuxer(mOutPath);
            editVideoFile(mPath);
        }
        
        /**
         * Returns the first codec capable of encoding the specified MIME type, or null if no
         * match was found.
         */
        private static String selectCodec(String mimeType) 
        {
            // Walks MediaCodecList in order, skips decoders and compares types without regard to
            // case, so the first matching encoder wins.
            int numCodecs = MediaCodecList.getCodecCount();
            
            for (int i = 0; i < numCodecs; i++) 
            {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) 
                {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) 
                {
                    if (types[j].equalsIgnoreCase(mimeType)) 
                    {
                        return codecInfo.getName();
                    }
                }
            }
            // Reached when no encoder advertises the type.
            return null;
        }


        private void editVideoFile(String path) throws IOException {
            Log.d(TAG, "editVideoFile " + mWidth + "x" + mHeight);
            // These are declared outside the try so that the finally block releases only the
            // objects actually created.
            MediaCodec encoder = null;
            InputSurface inputSurface = null;
            OutputSurface outputSurface = null;
            try {
                // A device-model check that reassigns the shared static MIME type before the
                // format is built.
                if(Build.MODEL.equals("PE-TL00M")) {
                    MIME_TYPE = "video/avc";
                }
                MediaFormat outputVideoFormat =  MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);

                // Set some properties.  Failing to specify some of these can cause the MediaCodec
                // configure() call to throw an unhelpful exception.
                outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
                outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
                outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
                // The encoder is chosen by type through MediaCodec, not through selectCodec.
                encoder = MediaCodec.createEncoderByType(MIME_TYPE);
                
                // createInputSurface must come after configure and before start, which is the
                // order used here.
                encoder.configure(outputVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                inputSurface = new InputSurface(encoder.createInputSurface());
                // The input surface's GL context must be current so that drawImage renders into
                // the encoder's surface.
                inputSurface.makeCurrent();

                encoder.start();

                mCurrentImageIndex = 0;
                // The first image is decoded here so the OutputSurface can be built with its mask;
                // editVideoData swaps in later images through setPhotoBmp.
                Bitmap temp = BitmapFactory.decodeFile(mImgList[mCurrentImageIndex]);
                if (mPortrait) {
                    mMaskBmp = BitmapUtils.generate2DPortBmp4Effect(temp);
                } else {
                    mMaskBmp = BitmapUtils.generate3DBmp4EffectNew(temp);
                }
                temp.recycle();
                outputSurface = new OutputSurface(mMaskBmp);
                outputSurface.getSurface();

                editVideoData(mPath, outputSurface, inputSurface, encoder, mOutPath);
            } finally {
                if (VERBOSE)	Log.d(TAG, "shutting down encoder, decoder");
                if (outputSurface != null) {
                    outputSurface.release();
                }
                if (inputSurface != null) {
                    inputSurface.release();
                }
                if (encoder != null) {
                    encoder.stop();
                    encoder.release();
                }
                
                if (mMuxer != null) {
                    if (mMuxerStarted) {
                        mMuxer.stop();
                    }
                    mMuxer.release();
                    // Clearing the field prevents a later cleanup from releasing the same muxer
                    // twice.
                    mMuxer = null;
                }
                
                if (mExtractor != null) {
                    mExtractor.release();
                    mExtractor = null;
                }
            }
        }


        private void prepareMuxer(String outpPath) {
            try {
                // Writes an MPEG-4 container; the IOException is rethrown unchecked, so
                // videoEncode fails before any encoding starts.
                mMuxer = new MediaMuxer(outpPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException ioe) {
                throw new RuntimeException("MediaMuxer creation failed", ioe);
            }
            
            // -1 marks that no track has been added yet.
            mTrackIndex = -1;
            mMuxerStarted = false;
        }

        private static long computePresentationTime(int frameIndex) {
            // Uses int arithmetic plus an offset of 123: frame 11 gives 123 + 1000000 = 1000123,
            // and frameIndex * 1000000 exceeds the int range from frame 2148 on.
            return 123 + frameIndex * 1000000 / FRAME_RATE;
        }

        // presentation time for muxer
        private static long computePresentationTimeUs(int frameIndex) {
        	// The long arithmetic avoids overflow, and integer division truncates: frame 5 gives
        	// 5000000 / 11 = 454545 microseconds.
        	return 1000000L  * frameIndex / ((long)FRAME_RATE);
        }

        /**
         * Draws each frame into the encoder's input surface and writes the encoded output to the muxer.
         */
        private void editVideoData(String inPath, OutputSurface outputSurface, InputSurface inputSurface,
                MediaCodec encoder, String outPath) {

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Each dequeueOutputBuffer call waits at most 10 ms.
            final int TIMEOUT_USEC = 10000;
            // Indexed by the buffer index that dequeueOutputBuffer returns, and refreshed on
            // INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
            int inputChunk = 0;
            int outputCount = 0;
            int outputFrameIndex = 0;
            int inputFrameIndex = 0;
            boolean outputDone = false;
            boolean inputDone = false;
            // Gates drawing, so a new frame is submitted only after the encoder has produced a
            // frame's output or has reported that nothing is ready.
            boolean  isOutputSurfaceFree = true;
            
            while (!outputDone) {
                if (VERBOSE)	Log.d(TAG, "edit loop");

                // Check for output from the encoder.  If there's no output yet, we either need to
                // provide more input, or we need to wait for the encoder to work its magic.  We
                // can't actually tell which is the case, so if we can't get an output buffer right
                // away we loop around and see if it wants more input.
                //
                // If we do find output, drain it all before supplying more input.
                if(!inputDone){
                    // After the current image's frames are used up, the loop moves to the next
                    // image. With 3 images and 10 ids, the run on image 2 ends at index 10,
                    // mCurrentImageIndex becomes 3, which equals the length, and input ends after
                    // 30 frames.
                    if(inputFrameIndex >= mFrameIdList.length) {
                        mCurrentImageIndex++;
                        if(mCurrentImageIndex  ==  mImgList.length) {
                            inputDone = true;
                            // Surface input has no input buffers to flag, so end of stream is
                            // signalled to the encoder directly.
                            encoder.signalEndOfInputStream();
                        } else {
                            Bitmap temp = BitmapFactory.decodeFile(mImgList[mCurrentImageIndex]);
                            if (mPortrait) {
                                mMaskBmp = BitmapUtils.generate2DPortBmp4Effect(temp);
                            } else {
                                mMaskBmp = BitmapUtils.generate3DBmp4EffectNew(temp);

                            }
                            temp.recycle();
                            // Replaces the mask without rebuilding the surface; no frame is drawn
                            // in this pass, and drawing resumes on the next loop iteration.
                            outputSurface.setPhotoBmp(mMaskBmp);
                            inputFrameIndex = 0;
                        }
                    } else if(isOutputSurfaceFree) {
                        // The next frame is drawn after the encoder returns a non-empty buffer,
                        // or when the encoder has no output ready.
                        isOutputSurfaceFree = false;
                        Log.d(TAG, "inputFrameIndex :" + inputFrameIndex); 
                        // The postfix increment leaves inputFrameIndex one past the drawn frame,
                        // which is why the time below subtracts 1.
                        outputSurface.setBmp(mFrameList.get(inputFrameIndex++));
                        outputSurface.drawImage();
                        // Uses the evenly spaced time of this frame across all images, scaled from
                        // microseconds to nanoseconds. The muxer timestamp is recomputed on output anyway.
                        inputSurface.setPresentationTime(computePresentationTimeUs(
                                mCurrentImageIndex * mFrameIdList.length + inputFrameIndex - 1) * 1000);
                    	if (VERBOSE)	Log.d(TAG, "swapBuffers");
                    	inputSurface.swapBuffers();
                    }
                    
                    
                }
                boolean doLoop = true;

                while (doLoop) {
                    int encoderStatus = encoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                    Log.d(TAG, "encoderStatus "+encoderStatus);
                    if (encoderStatus ==  MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        if (VERBOSE)	
                        	Log.d(TAG, "no output from encoder available");
                        // Frees the surface so the next frame can be drawn even though earlier
                        // frames may still be inside the encoder.
                        isOutputSurfaceFree = true;
                        doLoop = false;
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // not expected for an encoder
                        encoderOutputBuffers = encoder.getOutputBuffers();
                        if (VERBOSE)	
                        	Log.d(TAG, "encoder output buffers changed");
                    } else if (encoderStatus ==  MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = encoder.getOutputFormat();
                        // should happen before receiving buffers, and should only happen once
                        // update our format and start the output file
                        mTrackIndex = mMuxer.addTrack(newFormat);
                        mMuxer.start();
                        mMuxerStarted = true;
                        // Reset so that the first written sample gets time zero.
                        outputFrameIndex = 0;
                        if (VERBOSE) 
                        	Log.d(TAG, "encoder output format changed: " + newFormat);
                    } else if (encoderStatus < 0) {
                        if (VERBOSE)	
                        	Log.d(TAG, "unexpected result from encoder.dequeueOutputBuffer: "  +  encoderStatus);
                        // let's ignore it
                    } else {
                        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                        if (encodedData ==  null) {
                            if (VERBOSE)	
                            	Log.d(TAG, "encoderOutputBuffer " + encoderStatus +  " was null");
                        }
                        
                        // Empty buffers and codec-config buffers are not written and do not
                        // release the surface for the next frame.
                        if (info.size !=  0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            // adjust the ByteBuffer values to match BufferInfo
                            encodedData.position(info.offset);
                            encodedData.limit(info.offset + info.size);
                            isOutputSurfaceFree = true;
                            // Replaces the encoder's timestamp with one derived from the output
                            // count, which keeps samples evenly spaced at FRAME_RATE.
                            info.presentationTimeUs = computePresentationTimeUs(outputFrameIndex);
                            Log.d(TAG, " frame index " + outputFrameIndex + " new presentationTimeUs " + computePresentationTimeUs(outputFrameIndex));
                            mMuxer.writeSampleData(mTrackIndex, encodedData, info);
                            if (VERBOSE)  Log.d(TAG, "sent to encoder"+info.size + " bytes to muxer " +  
                            		" presentationTimeUs " + info.presentationTimeUs);
                            outputFrameIndex++;
                        }

                        // The end-of-stream flag can arrive on an empty buffer, so it is checked
                        // separately from the write.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) 
                        {
                            outputDone = true;
                        } else {
                            outputDone = false;
                        }
                        if (VERBOSE)	Log.d(TAG, "outputDone " + outputDone);
                        // Every dequeued buffer is returned to the codec, whether or not it was
                        // written.
                        encoder.releaseOutputBuffer(encoderStatus, false);
                        if (outputDone) {

                            // Leaves the drain loop; because outputDone is now true, the outer
                            // loop ends as well.
                            break;
                        }
                    }
                    
                    if (encoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER){
                        Log.d(TAG, "encoder continue ");
                    }
                }  
            }

            if (inputChunk != outputCount) {
                throw new RuntimeException("frame lost: " + inputChunk + " in, " + outputCount + " out");
            }
        }

      

        /**
         * Compares the packed ARGB ints as whole numbers, not per channel: 0xFF000008 and
         * 0xFF000000 differ by 8 and count as close, while a change of 1 in red differs by 65536
         * and does not.
         */
        boolean isColorClose(int color1, int color2) {
            final int MAX_DELTA = 8;
            int delta = Math.abs(color1 - color2);
            if (delta > mLargestColorDelta) {
                mLargestColorDelta = delta;
            }
            return (delta <= MAX_DELTA);
        }

        

}

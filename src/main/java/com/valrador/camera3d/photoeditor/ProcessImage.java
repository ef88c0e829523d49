/*
 * Runs one ImageProcessor job on a worker thread started by the constructor. The worker stores the
 * bitmap, clears the processing flag, then posts a done message. Callers wait for that message or
 * for isProcessing to turn false before reading the result.
 */
package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;

import com.valrador.camera3d.photoeditor.imageprocess.ImageProcessor;
import com.valrador.camera3d.utils.CamLog;

public class ProcessImage {

    private ProcessorThread mProcessorThread;
    private Bitmap mOutBm;
    /**
     * Starts true so early polls see work pending; the volatile false write also makes the earlier
     * mOutBm write visible to readers.
     */
    private volatile Boolean mIsProcessing = true;

    public ProcessImage(ImageProcessor mProcessor) {
        mProcessorThread = new ProcessorThread(mProcessor);
        mProcessorThread.start();
    }

    private class ProcessorThread extends Thread {
        private ImageProcessor mProcessor;

        ProcessorThread(ImageProcessor processor) {
            mProcessor = processor;
        }

        @Override
        public void run() {
            CamLog.d(" ProcessImage ", " start processor");

            boolean failed = false;
            try {
                // If process throws, this assignment never happens and mOutBm stays null.
                mOutBm = mProcessor.process();
            } catch (Throwable t) {
                failed = true;
                CamLog.d(" ProcessImage ", " processor failed: " + t);
            }
            // Cleared only after process() returns or fails; check isProcessing before calling getOutBM.
            mIsProcessing = false;

            CamLog.d(" ProcessImage ", " end processor");

            // Notify the editor that processing has finished; arg 1 means it failed
            EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PROCESS_IMAGE_DONE, failed ? 1 : 0);
        }
    }

    public Bitmap getOutBM() {
        // Null while processing is under way or after a failure.
        return mOutBm;
    }

    public boolean isProcessing() {
        return mIsProcessing;
    }
}

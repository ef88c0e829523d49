package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;

import com.valrador.camera3d.photoeditor.imageprocess.ImageProcessor;
import com.valrador.camera3d.utils.CamLog;

public class ProcessImage {

    private ProcessorThread mProcessorThread;
    private Bitmap mOutBm;
    /**
     * Starts true so isProcessing reports true right after construction, before the thread runs.
     */
    private Boolean mIsProcessing = true;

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

            mOutBm = mProcessor.process();
            // Cleared only after mOutBm is assigned; check isProcessing before calling getOutBM.
            mIsProcessing = false;

            CamLog.d(" ProcessImage ", " end processor");

            // Notify the editor that processing has finished
            EditorMsgManager.sendMsgWithArg1(12, 0);
        }
    }

    /**
     * Null until process() has returned.
     */
    public Bitmap getOutBM() {
        return mOutBm;
    }

    public boolean isProcessing() {
        return mIsProcessing;
    }
}

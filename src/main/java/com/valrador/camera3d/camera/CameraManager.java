package com.valrador.camera3d.camera;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import com.valrador.camera3d.utils.CamLog;

/**
 * Opens android.hardware.Camera devices and hands them out wrapped in a CameraProxy. One camera is
 * open at a time; a proxy is no longer usable after release().
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    private static final CameraManager sInstance = new CameraManager();

    /** Delivers a captured picture together with the proxy that took it. */
    public interface CameraPictureCallback {
        void onPictureTaken(byte[] data, CameraProxy camera);
    }

    public static CameraManager instance() {
        return sInstance;
    }

    private CameraManager() {
    }

    /** Opens the camera; null when the device has no such camera or it is in use. */
    public CameraProxy cameraOpen(int cameraId) {
        try {
            Camera camera = Camera.open(cameraId);
            if (camera == null) {
                return null;
            }
            return new CameraProxy(camera, cameraId);
        } catch (RuntimeException e) {
            CamLog.e(TAG, "fail to connect Camera " + cameraId + ": " + e);
            return null;
        }
    }

    public class CameraProxy {
        private Camera mCamera;
        private final int mCameraId;

        private CameraProxy(Camera camera, int cameraId) {
            mCamera = camera;
            mCameraId = cameraId;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public int getCameraId() {
            return mCameraId;
        }

        public void release() {
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }

        public void startPreview() {
            mCamera.startPreview();
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Parameters params) {
            mCamera.setParameters(params);
        }

        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        /** Takes a picture; the JPEG arrives in jpeg with this proxy. */
        public void takePicture(Camera.ShutterCallback shutter, final CameraPictureCallback jpeg) {
            mCamera.takePicture(shutter, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    jpeg.onPictureTaken(data, CameraProxy.this);
                }
            });
        }
    }
}

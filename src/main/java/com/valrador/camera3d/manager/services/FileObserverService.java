/*
 * Started service that watches the external storage root, recursively, for file changes from
 * creation until destruction. onBind returns null, so clients can start it but cannot bind to it.
 */
package com.valrador.camera3d.manager.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.valrador.camera3d.utils.CamLog;

/**
 * @description 用于监听文件的状态
 */
public class FileObserverService extends Service {
    private final String TAG = "FileObserverService.class";
    private RecursiveFileObserver mFileObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CamLog.d(TAG, "3D文件流程 服务已创建");
        // The null check keeps this instance from building a second set of directory watchers.
        if (mFileObserver == null) {
            mFileObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory()
                    .getPath(), FileObserverService.this);
            mFileObserver.startWatching();
            CamLog.d(TAG, "3D文件流程 开始监听SD卡");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CamLog.d(TAG, "3D文件流程 服务已销毁");
        if (mFileObserver != null)
            mFileObserver.stopWatching();
    }
}

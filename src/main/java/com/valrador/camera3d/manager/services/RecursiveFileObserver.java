/*
 * Watches a directory tree for creates, deletes and moves by putting one SingleFileObserver on
 * each non-hidden directory found under the root when watching starts. Each child observer drops
 * some temporary-looking names, prefixes its own directory to the relative path and forwards the
 * event to the outer onEvent, which only logs it. The tree is scanned once, so directories made
 * later are watched only after stopWatching and startWatching run again.
 */
package com.valrador.camera3d.manager.services;

import android.content.Context;
import android.os.FileObserver;

import com.valrador.camera3d.utils.CamLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A simple extension to FileObserver that will recursively observe all
 * subdirectories under the root path given in the constructor.
 */
public class RecursiveFileObserver extends FileObserver {
    /**
     * Mask of structural changes only, so writes, opens and attribute changes are not reported.
     * Every child observer uses this same mask.
     */
    public static int CHANGES_ONLY = MOVED_FROM | MOVED_TO | CREATE | DELETE
            | DELETE_SELF | MOVE_SELF;

    List<SingleFileObserver> mObservers;
    String mPath;
    private final String TAG = "RecursiveFileObserver";

    Context mContext;

    public RecursiveFileObserver(String path,Context context) {
        super(path, CHANGES_ONLY);
        mPath = path;
        mContext = context;
    }

    /**
     * Overrides the base method without calling it, so the outer observer watches nothing itself
     * and the root gets its own child observer. Does nothing while the observer list already
     * exists.
     */
    public void startWatching() {
        if (mObservers == null) {
            mObservers = new ArrayList<SingleFileObserver>();
            Stack<String> stack = new Stack<String>();
            stack.push(mPath);
            // Depth-first walk with an explicit stack. Example: a root /sdcard holding DCIM and
            // .thumbnails yields observers for /sdcard, /sdcard/DCIM and DCIM's own subfolders,
            // while .thumbnails is skipped.
            while (!stack.isEmpty()) {
                String parent = stack.pop();
                mObservers.add(new SingleFileObserver(parent, CHANGES_ONLY));
                File path = new File(parent);
                File[] files = path.listFiles();
                // listFiles returns null for unreadable paths and non-directories. Such a path
                // keeps its observer but is not descended into.
                if (null == files)
                    continue;
                for (File f : files) {
                    if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")
                            && !f.getName().startsWith(".")) {
                        stack.push(f.getPath());
                    }
                }
            }
            // Observers start only after the whole tree has been scanned.
            for (SingleFileObserver sfo : mObservers) {
                sfo.startWatching();
            }
        }
    }

    public void stopWatching() {
        try {
            if (mObservers != null) {
                for (SingleFileObserver sfo : mObservers) {
                    sfo.stopWatching();
                }
                mObservers.clear();
                // Setting the list to null lets the next startWatching rescan the tree.
                mObservers = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String[] indexs = new String[] {
            ".jpg", ".jps", ".mp4", ".bmp",".gif",".png"
    };
    
    /**
     * Exact, case-sensitive match against a whole extension: ".jpg" matches, while ".JPG" and
     * "photo.jpg" do not.
     */
    public static boolean inIndexs(String s) {
        for (String value : indexs) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static final String[] xiaomisuffix = new String[] {
        ".mpo.tmp", ".jps.tmp", ".MPO.tmp", ".JPS.tmp"
    };

    /**
     * A substring test, so a listed suffix anywhere in the path counts, not only at the end.
     */
    private boolean isContain(String path) {
        for (String s : xiaomisuffix) {
            if (path.contains(s)) {
                CamLog.d(TAG, "3D文件流程 小米相关");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(int event, String path) {
        // Serialises the calls forwarded from the many child observers.
        synchronized (this) {
            // Events are matched by exact value, and any other code falls through without logging.
            switch (event) {
                case FileObserver.DELETE:
                    CamLog.d(TAG, "文件或目录被删除, path: " + path);
                    break;
                case FileObserver.DELETE_SELF:
                    CamLog.d(TAG, " 文件或目录被移动或删除, path: " + path);
                    break;
                case FileObserver.CREATE:
                    CamLog.d(TAG, " 文件或目录被创建, path: " + path);
                    break;
                case FileObserver.MOVE_SELF:
                case FileObserver.MOVED_FROM:
                case FileObserver.MOVED_TO:
                    CamLog.d(TAG, " 文件或目录被移动或删除, path: " + path);
                    break;
            }
        }
    }

    class SingleFileObserver extends FileObserver {
        String mPath;

        public SingleFileObserver(String path) {
            this(path, RecursiveFileObserver.CHANGES_ONLY);
            mPath = path;
        }

        /**
         * Both constructors watch with CHANGES_ONLY.
         */
        public SingleFileObserver(String path, int mask) {
            super(path, RecursiveFileObserver.CHANGES_ONLY);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // Events without a path, as self events can be, are dropped, as are names ending in .0
            // or .tmp. Example: creating IMG.jpg in /sdcard/DCIM forwards /sdcard/DCIM/IMG.jpg.
            if (path != null && !path.endsWith(".0") && !path.endsWith(".tmp")) {
                String newPath = mPath + "/" + path;
                RecursiveFileObserver.this.onEvent(event, newPath);
            }
        }
    }
}

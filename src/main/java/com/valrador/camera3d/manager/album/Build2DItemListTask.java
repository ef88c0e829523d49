/*
 * Given one media file path, lists the jpg, JPG and mp4 files under that file's directory and its
 * subdirectories, newest first, as ImageItems flagged as video when FileUtils reports an mp4
 * suffix. doInBackground calls obtainFileList, which fills the fileList field through
 * traverseFiles and the recursive addFileFromDirectory, and records the starting file's index in
 * position. onPostExecute toasts on a null result and then always passes the list and position to
 * the callback.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Build2DItemListTask extends AsyncTask<String, Void, List<ImageItem>> {
	private final Context context;
	private final Callback callback;
	private StereoProvider mProvider;
	private List<File> fileList = new ArrayList<File>();

	/**
	 * Index of the requested file in the sorted list; stays -1 when it is absent or loading stops
	 * early.
	 */
	private int position;
	/**
	 * Matched case-sensitively, so names ending in .Jpg or .MP4 are not listed.
	 */
	private static final String[] indexs = { "JPG", "jpg", "mp4" };

	public Build2DItemListTask(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
		this.position = -1;
	}

	public interface Callback {
		public void onComplete(List<ImageItem> result, int position);
	}

	@Override
	protected List<ImageItem> doInBackground(String... params) {
		String filePath = params[0];
		if (filePath == null) {
			return null;
		}
		File file = new File(filePath);
		// A missing path or a directory yields null, which makes onPostExecute show the load-fail
		// toast.
		if (file == null || !file.exists() || file.isDirectory()) {
			return null;
		}
		String dirPath = file.getParent();
		if (dirPath == null) {
			return null;
		}
		List<File> fileList = obtainFileList(dirPath);
		List<ImageItem> mAllFiles = new ArrayList<ImageItem>();
		for (int index = 0; index < fileList.size(); index++) {
			String filePathtemp = fileList.get(index).getAbsolutePath();
			if (filePath.equals(filePathtemp)) {
				position = index;
			}
			ImageItem item = new ImageItem();
			item.mImagePath = filePathtemp;
			if (FileUtils.getFileSuffix(filePathtemp).equals("mp4")) {
				item.mIsVideo = true;
				item.mImageId = null;
				mAllFiles.add(item);
			} else {
				item.mImageId = null;
				mAllFiles.add(item);
			}
		}
		return mAllFiles;
	}

	@Override
	protected void onPostExecute(List<ImageItem> result) {
		if (result == null) {
			Toast toast = Toast.makeText(context, "load fail", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		callback.onComplete(result, position);

	}

	private List<File> obtainFileList(String aPath) {
		File path = new File(aPath);

		traverseFiles(path);

		// newest first
		Collections.sort(fileList, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				// lhs newer gives -1: a file modified at 2000 ms sorts ahead of one modified at
				// 1000 ms.
				return (lhs.lastModified() - rhs.lastModified() == 0 ? 0 : (lhs.lastModified() > rhs.lastModified() ? -1 : 1));
			}

		});
		return fileList;

	}

	private void traverseFiles(File f) {
		if (null == f)
			return;
		if ((f.exists()) == true) {
			File files[] = f.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] == null)
						continue;
					if (files[i].isDirectory() && files[i].canRead()) {
						addFileFromDirectory(files[i]);
					} else if (files[i].isFile() && files[i].canRead()) {
						if (isMediaFile(files[i]) == true) {
							fileList.add(files[i]);
						}
					}
				}
			}
		}
	}

	private void addFileFromDirectory(File Dirfile) {
		try {
			// listFiles returns null for an unreadable directory; the resulting exception is
			// caught and that directory is skipped, keeping the files already added.
			File files[] = Dirfile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					addFileFromDirectory(files[i]);
				}
				if (isMediaFile(files[i]) == true)
					fileList.add(files[i]);
			}
		} catch (Exception e) {
			return;
		}
	}

	private boolean isMediaFile(File file) {
		int start;
		int end;

		// The extension is the text after the last dot: a.tar.jpg yields jpg, and a name with no
		// dot is rejected.
		start = file.getName().lastIndexOf(".");
		end = file.getName().length();

		boolean inJpeg = false;
		if (start != -1) {
			String indexName = file.getName().substring(start + 1, end);
			inJpeg = inIndexs(indexName);
		}
		return inJpeg;
	}

	private boolean inIndexs(String index) {
		boolean result = false;
		for (String string : indexs) {
			if (index.equals(string)) {
				result = true;
				break;
			}
		}
		return result;
	}
}

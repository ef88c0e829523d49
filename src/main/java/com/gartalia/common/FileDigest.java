/*
 * Builds MD5 signatures for files and directory trees and records them in fastjson objects.
 * buildTree walks each root with buildLeafTree, which recurses into subdirectories and hashes each
 * file through getFileMd5. Each level's sign is derived from its children's signs plus a name, so
 * a change to any file's content or name changes every sign above it.
 */
package com.gartalia.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class FileDigest {

	/**
	 * 取得文件Md5
	 *
	 * @param maxSize 文件大小上限，超过后取文件中5个1M区域
	 */
	public static String getFileMd5(String filePath, long maxSize) throws Exception {
		RandomAccessFile rf = new RandomAccessFile(filePath, "r");
		try {
		long fileLen = rf.length();
		// 文件大小小于上限，全部读取
		if (fileLen <= maxSize || fileLen < 4L * 1024 * 1024) {
			int bsize = (int) fileLen;
			byte[] bf = new byte[bsize];
			MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, bsize);
			mbb.get(bf, 0, bsize);
			rf.close();
			return DigestUtils.md5Hex(bf);
		} else {
			// 取文件中5个点1M数据进行MD5
			int bsize = 1024 * 1024;
			// Files over maxSize and at least 4 MiB are hashed from five 1 MiB samples in a fixed order: start, end,
			// middle, quarter and three-quarter. For 10 MiB the offsets are 0, 9 MiB, 5 MiB, 2.5
			// MiB and 7.5 MiB. Changing the order or the offsets changes every digest.
			byte[] bf = new byte[bsize * 5];

			// 第一块
			MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, bsize);
			mbb.get(bf, 0, bsize);

			// 第二块(最后1M)
			mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, fileLen - bsize, bsize);
			mbb.get(bf, bsize, bsize);

			// 第三块(中间1M)
			mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, fileLen / 2, bsize);
			mbb.get(bf, bsize * 2, bsize);

			// 第四块(1/4处)
			mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, fileLen / 4, bsize);
			mbb.get(bf, bsize * 3, bsize);

			// 第五块(3/4处)
			mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, fileLen / 4 * 3, bsize);
			mbb.get(bf, bsize * 4, bsize);

			rf.close();
			return DigestUtils.md5Hex(bf);

		}
		} finally {
			rf.close();
		}

	}

	/**
	 * 建立签名树
	 * @param rootPathList : 根路径列表
	 */
	public static JSONObject buildTree(int appId, String appName, List<String> rootPathList, long maxSize) throws Exception {
		JSONObject tree = new JSONObject();
		// The root sign is the MD5 of each root's sign, concatenated in list order, followed by
		// appName. Reordering roots or renaming the app therefore changes it.
		tree.put("appId", appId);
		tree.put("type",  1);
		JSONArray leaves = new JSONArray();
		tree.put("leaves", leaves);
		StringBuilder sign = new StringBuilder();
		for(String path: rootPathList){
			// A root that does not exist adds an empty leaf object and contributes an empty string
			// to the sign.
			JSONObject leaf = new JSONObject();
			sign.append(buildLeafTree(path, leaf, maxSize));
			leaves.add(leaf);
		}
		sign.append(appName);
		tree.put("sign", DigestUtils.md5Hex(sign.toString()));
		return tree;
	}

	/**
	 * 建立path下的树，存放在tree对象中
	 */
	public static String buildLeafTree(String path, JSONObject tree, long maxSize) throws Exception {
		File dir = new File(path);
		if (!dir.exists()) {
			return "";
		}
		File[] fileList = dir.listFiles();
		// listFiles returns null for a regular file or on an I/O error. An empty array then yields
		// signs built from the name alone.
		if (fileList == null) {
			fileList = new File[0];
		}
		JSONArray leaves = new JSONArray();
		tree.put("leaves", leaves);
		tree.put("name", dir.getName());
		tree.put("path", path);
		tree.put("type", dir.isDirectory() ? 1 : 0);
		StringBuilder sign = new StringBuilder();

		for (File file : fileList) {
			// Hidden entries are skipped entirely, so they affect neither leaves nor signs.
			if (file.isHidden()) {
				continue;
			}

			JSONObject leaf = new JSONObject();
			leaf.put("name", file.getName());
			leaf.put("type", file.isDirectory() ? 1 : 0);
			// A file leaf stores its parent directory as its path, while a directory leaf stores
			// its own absolute path.
			leaf.put("path", file.isDirectory() ? file.getAbsoluteFile() : file.getParentFile().getAbsoluteFile());

			if (!file.isDirectory()) {
				String fsign = getFileMd5(file.getAbsolutePath(), maxSize);
				leaf.put("fileSign", fsign);
				// A file's sign is the MD5 of its content digest followed by its name, so renaming
				// a file changes the sign even when its content is identical.
				String signTemp = DigestUtils.md5Hex(fsign + file.getName());
				leaf.put("sign", signTemp);
				sign.append(signTemp);

			} else {
				String signTemp = buildLeafTree(file.getAbsolutePath(), leaf, maxSize);
				sign.append(signTemp);
				leaf.put("sign", signTemp);
			}

			leaves.add(leaf);
		}

		// filesign covers only the children's signs, while sign also appends the directory name.
		// Children follow listFiles order, and any change in that order changes both digests.
		tree.put("filesign", DigestUtils.md5Hex(sign.toString()));
		
		sign.append(dir.getName());
		String tempsign = DigestUtils.md5Hex(sign.toString());
		tree.put("sign", tempsign);

		return tempsign;
	}

}

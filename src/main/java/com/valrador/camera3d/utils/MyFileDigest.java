/*
 * Fingerprints files and directory trees with MD5 and records them as fastjson objects. buildTree
 * calls buildLeafTree per root path, which walks directories in name order, hashes each non-hidden
 * file with getFileMd5 and folds child signatures into the parent's. A directory's sign is the MD5
 * of its children's signs concatenated plus its name, so a change to hashed content, a name or the
 * tree shape alters every ancestor's sign. Files larger than maxSize are hashed from five samples
 * rather than in full.
 */
package com.valrador.camera3d.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class MyFileDigest {

	/**
	 * 计算大文件的MD5值
	 * 
	 * @param path 文件路径
	 * @param MaxSize 文件不大于MaxSize时，计算完整文件的md5，
	 * 文件大于MaxSize时，计算5段不大于1M的文件信息生成md5
	 */
	public static String getFileMd5(String path,long MaxSize) throws Exception {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		String md5 = "";
		try {
		long fileLength = file.length();
		if(fileLength <= MaxSize){
			 int length = (int) fileLength;
			 byte[] ds = new byte[length];
			 FileChannel fc = file.getChannel();
			 MappedByteBuffer out = fc.map(FileChannel.MapMode.READ_ONLY, 0, length);
			 out.get(ds, 0, length);
			 file.close();
			 md5 = DigestUtils.md5Hex(ds);
		}else{
			// Segments are a quarter of the file, capped at 1 MiB: a 10 MiB file gives 1 MiB
			// samples at 0, 9 MiB, 5 MiB, 2.5 MiB and 7.5 MiB, stored in ds in that order, which
			// the digest depends on.
			int length = (int) Math.min(0x100000, fileLength/4);// at most 1M per segment
			byte[] ds = new byte[length*5];
			FileChannel fc = file.getChannel();
			MappedByteBuffer out = fc.map(FileChannel.MapMode.READ_ONLY, 0, length);
			out.get(ds, 0, length);
			out = fc.map(FileChannel.MapMode.READ_ONLY, fileLength-length, length);
			out.get(ds, length, length);
			out = fc.map(FileChannel.MapMode.READ_ONLY, fileLength/2, length);
			out.get(ds, length*2, length);
			out = fc.map(FileChannel.MapMode.READ_ONLY, fileLength/4, length);
			out.get(ds, length*3, length);
			out = fc.map(FileChannel.MapMode.READ_ONLY, fileLength/4*3, length);
			out.get(ds, length*4, length);
			file.close();
			md5 = DigestUtils.md5Hex(ds);
		}
		} finally {
			file.close();
		}
		return md5;
	}
	
	/**
	 * build tree, total signature, total fileSignature
	 * @param appId application id.
	 * @param appName application name
	 * @param rootPathList library list to build.
	 */
	public static JSONObject buildTree(int appId, String appName, List<String> rootPathList, long maxSize) throws Exception{
		JSONObject result = new JSONObject();
		result.put("appId", appId);
		result.put("type", 1);
		JSONArray leaves = new JSONArray();
		result.put("leaves", leaves);
		StringBuilder totalSign = new StringBuilder();
		for(String path: rootPathList) {
			JSONObject leaf = new JSONObject();
			// Root signs are concatenated in list order, then appName is appended before hashing.
			totalSign.append(buildLeafTree(path, leaf, maxSize));
			leaves.add(leaf);
		}
		totalSign.append(appName);
		result.put("sign", DigestUtils.md5Hex(totalSign.toString()));
		return result;
	}
	/**
	 * build leaf tree, not contain build tree info
	 * @param path build path
	 * @param result result leaf tree
	 */
	public static String buildLeafTree(String path, JSONObject result, long maxSize) throws Exception{
		File file = new File(path);
		if(!file.exists()){
			return "";
		}
		// listFiles gives null for a plain file, so a file root gets no leaves and its sign is the
		// MD5 of its name alone.
		File[] files = file.listFiles();
		if(files == null)
			files = new File[0];
		// Sorting by name makes the signature independent of listing order.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.getName().compareTo(b.getName());
			}
		});
		JSONArray leaves = new JSONArray();
		result.put("leaves", leaves);
		result.put("name", file.getName());
		result.put("path", path);
		result.put("type", file.isDirectory()? 1 : 0);
		StringBuilder sign = new StringBuilder();
		for(File f: files) {
			if(f.isHidden())
				continue;
			JSONObject leaf = new JSONObject();
			leaf.put("name", f.getName());
			leaf.put("type", f.isDirectory() ? 1 : 0);
			// Directories store their own absolute path, files their parent directory's.
			leaf.put("path", f.isDirectory() ? f.getAbsoluteFile() : f.getParentFile().getAbsoluteFile());
			if(!f.isDirectory()){
				String filesign = MyFileDigest.getFileMd5(f.getAbsolutePath(), maxSize);
				leaf.put("fileSign", filesign);
				// Including the name means renaming a file changes its sign.
				String sign1 = DigestUtils.md5Hex(filesign+f.getName());
				leaf.put("sign", sign1);
				sign.append(sign1);
			}else{
				String sign1 = buildLeafTree(f.getAbsolutePath(), leaf, maxSize);
				sign.append(sign1);
				leaf.put("sign", sign1);
			}
			leaves.add(leaf);
		}
		// This covers children only and is stored as filesign, while file leaves use fileSign;
		// sign also adds the directory's name.
		result.put("filesign", DigestUtils.md5Hex(sign.toString()));
		sign.append(file.getName());
		String signStr = DigestUtils.md5Hex(sign.toString());
		result.put("sign", signStr);
		return signStr;
	}
}

/*
 * Serializable bean for one upload job: source path, destination directory and file name, and a
 * serial number, all exposed by plain unchecked getters and setters.
 */
package com.valrador.camera3d.domain;

import java.io.Serializable;

public class UploadFileInfo implements Serializable {
	/**
	 * Fixed stream version id; changing it stops previously serialized copies from being read.
	 */
	private static final long serialVersionUID = 1L;
	private String sourceFilePath;
	private String desDir;
	private String desFileName;
	private int serialNum;

	public String getDesDir() {
		return desDir;
	}

	public void setDesDir(String desDir) {
		this.desDir = desDir;
	}

	public String getDesFileName() {
		return desFileName;
	}

	public void setDesFileName(String desFileName) {
		this.desFileName = desFileName;
	}

	public int getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(int serialNum) {
		this.serialNum = serialNum;
	}

	public String getSourceFilePath() {
		return sourceFilePath;
	}

	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}

}

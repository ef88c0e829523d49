// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// one entry of a searchDirectory listing, sent as a JSON array in ResMsg.msg. fileType 1 is a
// picture; filePath is the address the file is served at.
package com.gartalia.superdcloud.entity.thrift;

import java.util.List;

public class FileDetail {
	private int id;
	private int fileType;
	private String filePath;
	private String updatetime;
	private List<Thumbnail> thumbnails;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getFileType() { return fileType; }
	public void setFileType(int fileType) { this.fileType = fileType; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getUpdatetime() { return updatetime; }
	public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
	public List<Thumbnail> getThumbnails() { return thumbnails; }
	public void setThumbnails(List<Thumbnail> thumbnails) { this.thumbnails = thumbnails; }

	@Override
	public String toString() {
		return "FileDetail(id:" + id + ", fileType:" + fileType + ", filePath:" + filePath
				+ ", updatetime:" + updatetime + ", thumbnails:" + thumbnails + ")";
	}
}

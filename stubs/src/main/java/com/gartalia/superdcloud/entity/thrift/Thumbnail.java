// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// a thumbnail of a listed file, by its address.
package com.gartalia.superdcloud.entity.thrift;

public class Thumbnail {
	private String filePath;

	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }

	@Override
	public String toString() { return "Thumbnail(filePath:" + filePath + ")"; }
}

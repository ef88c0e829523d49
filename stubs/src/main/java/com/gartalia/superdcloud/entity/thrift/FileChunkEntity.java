// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// one chunk of a file created with createFile. The serial number setter is spelled setSernalNum, as
// the app calls it.
package com.gartalia.superdcloud.entity.thrift;

import java.io.Serializable;

public class FileChunkEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@ThriftCodec.Id(1) private int fileId;
	@ThriftCodec.Id(2) private String fileName;
	@ThriftCodec.Id(3) private int sernalNum;
	@ThriftCodec.Id(4) private int size;
	@ThriftCodec.Id(5) private String sign;
	@ThriftCodec.Id(6) private byte[] data;

	public int getFileId() { return fileId; }
	public void setFileId(int fileId) { this.fileId = fileId; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public int getSernalNum() { return sernalNum; }
	public void setSernalNum(int sernalNum) { this.sernalNum = sernalNum; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }

	@Override
	public String toString() { return ThriftCodec.toString(this); }
}

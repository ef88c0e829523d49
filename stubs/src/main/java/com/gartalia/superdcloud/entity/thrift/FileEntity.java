// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// a file announced with createFile before its chunks are sent.
package com.gartalia.superdcloud.entity.thrift;

import java.io.Serializable;

/**
 * Unlike a thrift-generated struct, this class has no field-by-field equals or hashCode and no
 * isSet methods, so equal fields do not make two instances equal.
 */
public class FileEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@ThriftCodec.Id(1) private int appId;
	@ThriftCodec.Id(2) private String dirPath;
	@ThriftCodec.Id(3) private String name;
	@ThriftCodec.Id(4) private int serialNum;
	@ThriftCodec.Id(5) private long size;
	@ThriftCodec.Id(6) private String sign;
	@ThriftCodec.Id(7) private long updatetime;
	@ThriftCodec.Id(8) private int chunkTotalNum;

	public int getAppId() { return appId; }
	public void setAppId(int appId) { this.appId = appId; }
	public String getDirPath() { return dirPath; }
	public void setDirPath(String dirPath) { this.dirPath = dirPath; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getSerialNum() { return serialNum; }
	public void setSerialNum(int serialNum) { this.serialNum = serialNum; }
	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public long getUpdatetime() { return updatetime; }
	public void setUpdatetime(long updatetime) { this.updatetime = updatetime; }
	public int getChunkTotalNum() { return chunkTotalNum; }
	public void setChunkTotalNum(int chunkTotalNum) { this.chunkTotalNum = chunkTotalNum; }

	@Override
	public String toString() { return ThriftCodec.toString(this); }
}

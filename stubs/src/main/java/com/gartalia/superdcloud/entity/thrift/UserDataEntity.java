// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// what getUser answers: the cloud token for later calls and the largest chunk (and whole-file
// signature window) the cloud accepts.
package com.gartalia.superdcloud.entity.thrift;

import java.io.Serializable;

public class UserDataEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@ThriftCodec.Id(1) private String cloudToken;
	@ThriftCodec.Id(2) private long chunkMaxSize;

	public String getCloudToken() { return cloudToken; }
	public void setCloudToken(String cloudToken) { this.cloudToken = cloudToken; }
	public long getChunkMaxSize() { return chunkMaxSize; }
	public void setChunkMaxSize(long chunkMaxSize) { this.chunkMaxSize = chunkMaxSize; }

	@Override
	public String toString() { return ThriftCodec.toString(this); }
}

// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// who calls the cloud: the sign-in user id and token, the client and project ids, and the cloud
// token the cloud hands out in getUser.
package com.gartalia.superdcloud.entity.thrift;

import java.io.Serializable;

public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@ThriftCodec.Id(1) private int id;
	@ThriftCodec.Id(2) private String token;
	@ThriftCodec.Id(3) private String clientId;
	@ThriftCodec.Id(4) private String superProjectId;
	@ThriftCodec.Id(5) private String cloudToken;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getClientId() { return clientId; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public String getSuperProjectId() { return superProjectId; }
	public void setSuperProjectId(String superProjectId) { this.superProjectId = superProjectId; }
	public String getCloudToken() { return cloudToken; }
	public void setCloudToken(String cloudToken) { this.cloudToken = cloudToken; }

	@Override
	public String toString() { return ThriftCodec.toString(this); }
}

package com.valrador.camera3d.manager.thrift;

/**
 * The login a launcher shares through its user login provider, as UserObserver reads it: user id,
 * user-centre token, super project id and client id.
 */
public class LoginInfo {
	private int userId;
	private String ucToken;
	private String projectId;
	private String clientId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUcToken() {
		return ucToken;
	}

	public void setUcToken(String ucToken) {
		this.ucToken = ucToken;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}

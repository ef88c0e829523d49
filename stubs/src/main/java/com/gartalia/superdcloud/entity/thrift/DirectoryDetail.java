// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// findDirectoryDetail sends it as JSON in ResMsg.msg; its sign changes whenever the directory does.
package com.gartalia.superdcloud.entity.thrift;

public class DirectoryDetail {
	private String sign;

	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }

	@Override
	public String toString() { return "DirectoryDetail(sign:" + sign + ")"; }
}

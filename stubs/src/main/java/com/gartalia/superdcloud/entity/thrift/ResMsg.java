// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// the reply of most cloud calls: rtn 0 is success, msg carries JSON text, obj a number (an app or
// file id).
package com.gartalia.superdcloud.entity.thrift;

import java.io.Serializable;

public class ResMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	@ThriftCodec.Id(1) private int rtn;
	@ThriftCodec.Id(2) private String msg;
	@ThriftCodec.Id(3) private int obj;

	public ResMsg() {
	}

	public ResMsg(int rtn, String msg, int obj) {
		this.rtn = rtn;
		this.msg = msg;
		this.obj = obj;
	}

	public int getRtn() { return rtn; }
	public void setRtn(int rtn) { this.rtn = rtn; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public int getObj() { return obj; }
	public void setObj(int obj) { this.obj = obj; }

	@Override
	public String toString() { return ThriftCodec.toString(this); }
}

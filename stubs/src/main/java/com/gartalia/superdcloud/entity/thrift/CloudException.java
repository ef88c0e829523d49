// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// the error every cloud call may throw; it travels as result field 1.
package com.gartalia.superdcloud.entity.thrift;

import org.apache.thrift.TException;

public class CloudException extends TException {
	private static final long serialVersionUID = 1L;
	@ThriftCodec.Id(1) private int code;
	@ThriftCodec.Id(2) private String msg;

	public CloudException() {
	}

	public CloudException(int code, String msg) {
		super(msg);
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String getMessage() { return msg; }

	@Override
	public String toString() { return ThriftCodec.toString(this); }
}

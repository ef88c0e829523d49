// A stand-in for the cloud vendor's thrift entity (com.gartalia.superdcloud), written from its callers:
// the order searchDirectory lists a directory in.
package com.gartalia.superdcloud.entity.thrift;

import org.apache.thrift.TEnum;

public enum OrderType implements TEnum {
	TIME_DESC(1);

	private final int value;

	OrderType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() { return value; }
}

// A stand-in for the cloud vendor's thrift service library (com.gartalia.superdcloud), which is not served.
// The base of the four service clients: a call sends the method's arguments as the usual args
// struct (fields 1..n) in a CALL message and reads the REPLY's result struct (field 0 the value,
// field 1 a CloudException), over whatever protocol it is given (the app's TMultiplexedProtocol).
package com.gartalia.superdcloud.service.thrift;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.ThriftCodec;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public abstract class ThriftServiceClient {
	private final Class<?> iface;
	private final TProtocol prot;
	private int seqid;

	protected ThriftServiceClient(Class<?> iface, TProtocol prot) {
		this.iface = iface;
		this.prot = prot;
	}

	static Method method(Class<?> iface, String name) {
		for (Method m : iface.getMethods()) {
			if (m.getName().equals(name)) return m;
		}
		throw new IllegalArgumentException(name);
	}

	protected Object call(String name, Object... args) throws TException {
		Method m = method(iface, name);
		Type[] types = m.getGenericParameterTypes();
		prot.writeMessageBegin(new TMessage(name, TMessageType.CALL, ++seqid));
		prot.writeStructBegin(new TStruct(name + "_args"));
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) continue;
			prot.writeFieldBegin(new TField("arg" + (i + 1), ThriftCodec.typeOf(types[i]), (short) (i + 1)));
			ThriftCodec.writeValue(prot, types[i], args[i]);
			prot.writeFieldEnd();
		}
		prot.writeFieldStop();
		prot.writeStructEnd();
		prot.writeMessageEnd();
		prot.getTransport().flush();

		TMessage reply = prot.readMessageBegin();
		if (reply.type == TMessageType.EXCEPTION) {
			TApplicationException x = new TApplicationException();
			x.read(prot);
			prot.readMessageEnd();
			throw x;
		}
		if (reply.seqid != seqid) {
			throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, name
					+ " failed: out of sequence response");
		}
		Object success = null;
		CloudException error = null;
		prot.readStructBegin();
		while (true) {
			TField f = prot.readFieldBegin();
			if (f.type == TType.STOP) break;
			if (f.id == 0 && f.type == ThriftCodec.typeOf(m.getGenericReturnType())) {
				success = ThriftCodec.readValue(prot, m.getGenericReturnType());
			} else if (f.id == 1 && f.type == TType.STRUCT) {
				error = new CloudException();
				ThriftCodec.readStruct(prot, error);
			} else {
				TProtocolUtil.skip(prot, f.type);
			}
			prot.readFieldEnd();
		}
		prot.readStructEnd();
		prot.readMessageEnd();
		if (error != null) throw error;
		if (success == null && m.getReturnType() != void.class) {
			throw new TApplicationException(TApplicationException.MISSING_RESULT, name
					+ " failed: unknown result");
		}
		return success;
	}
}

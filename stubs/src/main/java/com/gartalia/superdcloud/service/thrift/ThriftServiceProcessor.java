// A stand-in for the cloud vendor's thrift service library (com.gartalia.superdcloud), which is not served.
// The server side of ThriftServiceClient: reads a CALL's args struct, calls the handler's method of
// the same name and writes the REPLY (value as field 0, CloudException as field 1), or an
// EXCEPTION message for an unknown method or any other failure. Register it with a
// TMultiplexedProcessor under the service name the app uses.
package com.gartalia.superdcloud.service.thrift;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.ThriftCodec;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class ThriftServiceProcessor implements TProcessor {
	private final Class<?> iface;
	private final Object handler;

	protected ThriftServiceProcessor(Class<?> iface, Object handler) {
		this.iface = iface;
		this.handler = handler;
	}

	@Override
	public boolean process(TProtocol in, TProtocol out) throws TException {
		TMessage call = in.readMessageBegin();
		Method m;
		try {
			m = ThriftServiceClient.method(iface, call.name);
		} catch (IllegalArgumentException e) {
			TProtocolUtil.skip(in, TType.STRUCT);
			in.readMessageEnd();
			fail(out, call, new TApplicationException(TApplicationException.UNKNOWN_METHOD,
					"Invalid method name: '" + call.name + "'"));
			return true;
		}
		Type[] types = m.getGenericParameterTypes();
		Object[] args = new Object[types.length];
		// A TProtocolException while reading the args leaves process without writing any reply,
		// whereas libthrift's generated processors answer it with a PROTOCOL_ERROR exception
		// message.
		in.readStructBegin();
		while (true) {
			TField f = in.readFieldBegin();
			if (f.type == TType.STOP) break;
			if (f.id >= 1 && f.id <= types.length && f.type == ThriftCodec.typeOf(types[f.id - 1])) {
				args[f.id - 1] = ThriftCodec.readValue(in, types[f.id - 1]);
			} else {
				TProtocolUtil.skip(in, f.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
		in.readMessageEnd();
		for (int i = 0; i < types.length; i++) {
			if (args[i] == null && types[i] == int.class) args[i] = 0;
			if (args[i] == null && types[i] == long.class) args[i] = 0L;
			if (args[i] == null && types[i] == boolean.class) args[i] = false;
		}

		Object result = null;
		CloudException error = null;
		try {
			result = m.invoke(handler, args);
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof CloudException)) {
				// The text here ends with the handler's exception, which libthrift's generated
				// processors leave out of their INTERNAL_ERROR message.
				fail(out, call, new TApplicationException(TApplicationException.INTERNAL_ERROR,
						"Internal error processing " + call.name + ": " + e.getCause()));
				return true;
			}
			error = (CloudException) e.getCause();
		} catch (IllegalAccessException e) {
			fail(out, call, new TApplicationException(TApplicationException.INTERNAL_ERROR, e.toString()));
			return true;
		}
		out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
		out.writeStructBegin(new TStruct(call.name + "_result"));
		if (error != null) {
			out.writeFieldBegin(new TField("e", TType.STRUCT, (short) 1));
			ThriftCodec.writeStruct(out, error);
			out.writeFieldEnd();
		} else if (result != null) {
			out.writeFieldBegin(new TField("success", ThriftCodec.typeOf(m.getGenericReturnType()), (short) 0));
			ThriftCodec.writeValue(out, m.getGenericReturnType(), result);
			out.writeFieldEnd();
		}
		out.writeFieldStop();
		out.writeStructEnd();
		out.writeMessageEnd();
		out.getTransport().flush();
		return true;
	}

	private static void fail(TProtocol out, TMessage call, TApplicationException x) throws TException {
		out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
		x.write(out);
		out.writeMessageEnd();
		out.getTransport().flush();
	}
}

// A stand-in for the cloud vendor's thrift service (com.gartalia.superdcloud), written from its callers:
// multiplexed as "basicApiServiceHandler"; ping answers a short text.
package com.gartalia.superdcloud.service.thrift;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

public class BasicAPIService {
	public interface Iface {
		String ping() throws TException;
	}

	public static class Client extends ThriftServiceClient implements Iface {
		public Client(TProtocol prot) {
			super(Iface.class, prot);
		}

		@Override
		public String ping() throws TException {
			return (String) call("ping");
		}
	}

	public static class Processor extends ThriftServiceProcessor {
		public Processor(Iface handler) {
			super(Iface.class, handler);
		}
	}
}

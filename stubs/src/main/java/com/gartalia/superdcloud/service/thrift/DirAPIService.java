// A stand-in for the cloud vendor's thrift service (com.gartalia.superdcloud), written from its callers:
// multiplexed as "dirApiServiceHandler"; a directory's detail and its listing, as JSON in ResMsg.msg.
package com.gartalia.superdcloud.service.thrift;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.OrderType;
import com.gartalia.superdcloud.entity.thrift.ResMsg;
import com.gartalia.superdcloud.entity.thrift.UserEntity;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

public class DirAPIService {
	public interface Iface {
		ResMsg findDirectoryDetail(String dirPath, String appName, UserEntity user)
				throws CloudException, TException;

		ResMsg searchDirectory(String dirPath, OrderType order, String appName, UserEntity user)
				throws CloudException, TException;
	}

	/**
	 * Unlike a thrift-generated service client, this one has no send_ and recv_ methods, no
	 * Factory and no AsyncClient, so each call sends its request and blocks for the reply.
	 */
	public static class Client extends ThriftServiceClient implements Iface {
		public Client(TProtocol prot) {
			super(Iface.class, prot);
		}

		@Override
		public ResMsg findDirectoryDetail(String dirPath, String appName, UserEntity user)
				throws CloudException, TException {
			return (ResMsg) call("findDirectoryDetail", dirPath, appName, user);
		}

		@Override
		public ResMsg searchDirectory(String dirPath, OrderType order, String appName,
				UserEntity user) throws CloudException, TException {
			return (ResMsg) call("searchDirectory", dirPath, order, appName, user);
		}
	}

	public static class Processor extends ThriftServiceProcessor {
		public Processor(Iface handler) {
			super(Iface.class, handler);
		}
	}
}

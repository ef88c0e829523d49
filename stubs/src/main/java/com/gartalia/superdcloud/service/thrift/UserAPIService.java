// A stand-in for the cloud vendor's thrift service (com.gartalia.superdcloud), written from its callers:
// multiplexed as "userApiServiceHandler"; getUser trades the sign-in token for a cloud token.
package com.gartalia.superdcloud.service.thrift;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

public class UserAPIService {
	public interface Iface {
		UserDataEntity getUser(UserEntity user) throws CloudException, TException;
	}

	public static class Client extends ThriftServiceClient implements Iface {
		public Client(TProtocol prot) {
			super(Iface.class, prot);
		}

		@Override
		public UserDataEntity getUser(UserEntity user) throws CloudException, TException {
			return (UserDataEntity) call("getUser", user);
		}
	}

	public static class Processor extends ThriftServiceProcessor {
		public Processor(Iface handler) {
			super(Iface.class, handler);
		}
	}
}

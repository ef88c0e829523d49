// A stand-in for the cloud vendor's thrift service (com.gartalia.superdcloud), written from its callers:
// multiplexed as "fileApiServiceHandler"; apps by name, files created then sent in chunks, batch
// delete.
package com.gartalia.superdcloud.service.thrift;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.FileChunkEntity;
import com.gartalia.superdcloud.entity.thrift.FileEntity;
import com.gartalia.superdcloud.entity.thrift.ResMsg;
import com.gartalia.superdcloud.entity.thrift.UserEntity;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

import java.util.List;

public class FileAPIService {
	public interface Iface {
		ResMsg getOrCreateApp(String appName, UserEntity user) throws CloudException, TException;

		ResMsg createFile(FileEntity file, UserEntity user, int flag) throws CloudException, TException;

		ResMsg uploadChunkFile(FileChunkEntity chunk, UserEntity user) throws CloudException, TException;

		ResMsg deleteFileBatch(List<Integer> fileIds, UserEntity user) throws CloudException, TException;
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
		public ResMsg getOrCreateApp(String appName, UserEntity user) throws CloudException, TException {
			return (ResMsg) call("getOrCreateApp", appName, user);
		}

		@Override
		public ResMsg createFile(FileEntity file, UserEntity user, int flag) throws CloudException, TException {
			return (ResMsg) call("createFile", file, user, flag);
		}

		@Override
		public ResMsg uploadChunkFile(FileChunkEntity chunk, UserEntity user) throws CloudException, TException {
			return (ResMsg) call("uploadChunkFile", chunk, user);
		}

		@Override
		public ResMsg deleteFileBatch(List<Integer> fileIds, UserEntity user) throws CloudException, TException {
			return (ResMsg) call("deleteFileBatch", fileIds, user);
		}
	}

	public static class Processor extends ThriftServiceProcessor {
		public Processor(Iface handler) {
			super(Iface.class, handler);
		}
	}
}

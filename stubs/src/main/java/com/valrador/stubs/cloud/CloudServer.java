// A stand-in for the cloud storage service the app reaches through ThriftClient (the vendor's
// superdcloud servers). It speaks thrift over TFramedTransport + TCompactProtocol with the four
// multiplexed services the app uses, keeps users, apps and files in memory, and serves the stored
// files and their thumbnails over HTTP, at the addresses its listings give.
// Start it with CloudServer.start(port) (0 picks a free port; the port is returned) and point the
// app at it with -Dvrcamera.cloud.thrift=127.0.0.1:<port> (ThriftClient.HOST_PROPERTY).
// Any non-empty sign-in token is accepted; the user is the sign-in user id (or the token when the
// id is 0).
package com.valrador.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.DirectoryDetail;
import com.gartalia.superdcloud.entity.thrift.FileChunkEntity;
import com.gartalia.superdcloud.entity.thrift.FileDetail;
import com.gartalia.superdcloud.entity.thrift.FileEntity;
import com.gartalia.superdcloud.entity.thrift.OrderType;
import com.gartalia.superdcloud.entity.thrift.ResMsg;
import com.gartalia.superdcloud.entity.thrift.Thumbnail;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.BasicAPIService;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.gartalia.superdcloud.service.thrift.UserAPIService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CloudServer implements BasicAPIService.Iface, UserAPIService.Iface,
		DirAPIService.Iface, FileAPIService.Iface {

	/** Largest chunk, and the window MyFileDigest signs whole, that the cloud hands out. */
	public static final long CHUNK_MAX_SIZE = 4 * 1024 * 1024;
	static final int OK = 0;
	static final int ALREADY_THERE = 1;
	static final int NOT_FOUND = 2;
	static final int BAD_SIGN = 3;
	static final int BAD_CHUNK = 4;
	static final int THUMB_WIDTH = 240;

	static class User {
		String key;
		int id;
		final Map<String, Integer> apps = new HashMap<String, Integer>();
	}

	static class StoredFile {
		int id;
		User owner;
		int appId;
		String dirPath;
		String name;
		long size;
		String sign;
		long updatetime;
		int chunkTotalNum;
		final Map<Integer, byte[]> chunks = new HashMap<Integer, byte[]>();
		boolean complete;
		byte[] data;
		byte[] thumbnail;
	}

	private static TServer server;
	private static ServerSocket socket;
	private static HttpServer http;
	private static ExecutorService workers;
	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<String, User> cloudTokens = new HashMap<String, User>();
	private static final Map<Integer, StoredFile> files = new LinkedHashMap<Integer, StoredFile>();
	private static int nextAppId = 1;
	private static int nextFileId = 32760;

	/** Starts the thrift service on 127.0.0.1:port (0 picks one) and the file server; returns the port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", CloudServer::serve);
		http.start();

		CloudServer handler = new CloudServer();
		TMultiplexedProcessor processor = new TMultiplexedProcessor();
		processor.registerProcessor("basicApiServiceHandler", new BasicAPIService.Processor(handler));
		processor.registerProcessor("userApiServiceHandler", new UserAPIService.Processor(handler));
		processor.registerProcessor("dirApiServiceHandler", new DirAPIService.Processor(handler));
		processor.registerProcessor("fileApiServiceHandler", new FileAPIService.Processor(handler));
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", port));
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "CloudServer-worker");
			t.setDaemon(true);
			return t;
		});
		final TServer s;
		try {
			s = new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(socket))
					.processor(processor).transportFactory(new TFramedTransport.Factory())
					.protocolFactory(new TCompactProtocol.Factory()).executorService(workers));
		} catch (TTransportException e) {
			throw new IOException(e);
		}
		server = s;
		Thread serving = new Thread(s::serve, "CloudServer");
		serving.setDaemon(true);
		serving.start();
		int bound = socket.getLocalPort();
		System.out.println("[CloudServer] thrift on 127.0.0.1:" + bound + ", files on http://127.0.0.1:"
				+ http.getAddress().getPort());
		return bound;
	}

	/** Stops both servers, drops open connections and forgets all users, apps and files. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		if (workers != null) {
			workers.shutdownNow();
			workers = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
		}
		if (http != null) {
			http.stop(0);
			http = null;
		}
		users.clear();
		cloudTokens.clear();
		files.clear();
	}

	/** The bytes stored under this name for this sign-in user id, or null. */
	public static synchronized byte[] storedFile(int userId, String name) {
		for (StoredFile f : files.values()) {
			if (f.complete && f.owner.id == userId && f.name.equals(name)) return f.data;
		}
		return null;
	}

	/** How many complete files the cloud holds for this sign-in user id. */
	public static synchronized int fileCount(int userId) {
		int n = 0;
		for (StoredFile f : files.values()) {
			if (f.complete && f.owner.id == userId) n++;
		}
		return n;
	}

	/** The address a file is served at. */
	public static synchronized String fileAddress(int fileId) {
		StoredFile f = files.get(fileId);
		return f == null ? null : address() + "/files/" + f.id + "/" + f.name;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
	}

	// ---- BasicAPIService ----

	@Override
	public String ping() {
		return "pong";
	}

	// ---- UserAPIService ----

	@Override
	public UserDataEntity getUser(UserEntity entity) throws CloudException {
		if (entity == null || entity.getToken() == null || entity.getToken().isEmpty()) {
			throw new CloudException(401, "no sign-in token");
		}
		String key = entity.getId() != 0 ? "id:" + entity.getId() : "token:" + entity.getToken();
		synchronized (CloudServer.class) {
			User u = users.get(key);
			if (u == null) {
				u = new User();
				u.key = key;
				u.id = entity.getId();
				users.put(key, u);
			}
			String cloudToken = UUID.randomUUID().toString().replace("-", "");
			cloudTokens.put(cloudToken, u);
			UserDataEntity data = new UserDataEntity();
			data.setCloudToken(cloudToken);
			data.setChunkMaxSize(CHUNK_MAX_SIZE);
			return data;
		}
	}

	private static User user(UserEntity entity) throws CloudException {
		User u = entity == null || entity.getCloudToken() == null ? null : cloudTokens.get(entity.getCloudToken());
		if (u == null) throw new CloudException(401, "unknown cloud token");
		return u;
	}

	// ---- DirAPIService ----

	@Override
	public ResMsg findDirectoryDetail(String dirPath, String appName, UserEntity entity) throws CloudException {
		synchronized (CloudServer.class) {
			User u = user(entity);
			Integer appId = u.apps.get(appName);
			if (appId == null) return new ResMsg(NOT_FOUND, "no app " + appName, 0);
			StringBuilder signs = new StringBuilder(appName).append(dirPath);
			for (StoredFile f : listing(appId, dirPath)) {
				signs.append(f.id).append(f.sign);
			}
			DirectoryDetail detail = new DirectoryDetail();
			detail.setSign(DigestUtils.md5Hex(signs.toString()));
			return new ResMsg(OK, JSON.toJSONString(detail), 0);
		}
	}

	@Override
	public ResMsg searchDirectory(String dirPath, OrderType order, String appName, UserEntity entity)
			throws CloudException {
		synchronized (CloudServer.class) {
			User u = user(entity);
			Integer appId = u.apps.get(appName);
			if (appId == null) return new ResMsg(NOT_FOUND, "no app " + appName, 0);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			List<FileDetail> details = new ArrayList<FileDetail>();
			for (StoredFile f : listing(appId, dirPath)) {
				FileDetail d = new FileDetail();
				d.setId(f.id);
				d.setFilePath(address() + "/files/" + f.id + "/" + f.name);
				d.setUpdatetime(format.format(new Date(f.updatetime)));
				List<Thumbnail> thumbs = new ArrayList<Thumbnail>();
				if (f.thumbnail != null) {
					Thumbnail t = new Thumbnail();
					t.setFilePath(address() + "/thumbs/" + f.id + ".jpg");
					thumbs.add(t);
				}
				d.setFileType(f.thumbnail != null ? 1 : 0);
				d.setThumbnails(thumbs);
				details.add(d);
			}
			return new ResMsg(OK, JSON.toJSONString(details), 0);
		}
	}

	/** Complete files of the app in this directory, newest first (the only order the app asks for). */
	private static List<StoredFile> listing(int appId, String dirPath) {
		List<StoredFile> list = new ArrayList<StoredFile>();
		for (StoredFile f : files.values()) {
			if (f.complete && f.appId == appId && f.dirPath.equals(dirPath == null ? "" : dirPath)) list.add(f);
		}
		list.sort((a, b) -> a.updatetime != b.updatetime ? Long.compare(b.updatetime, a.updatetime)
				: Integer.compare(b.id, a.id));
		return list;
	}

	// ---- FileAPIService ----

	@Override
	public ResMsg getOrCreateApp(String appName, UserEntity entity) throws CloudException {
		synchronized (CloudServer.class) {
			User u = user(entity);
			Integer appId = u.apps.get(appName);
			if (appId == null) {
				appId = nextAppId++;
				u.apps.put(appName, appId);
			}
			return new ResMsg(OK, appName, appId);
		}
	}

	@Override
	public ResMsg createFile(FileEntity file, UserEntity entity, int flag) throws CloudException {
		synchronized (CloudServer.class) {
			User u = user(entity);
			if (file == null || file.getName() == null || !u.apps.containsValue(file.getAppId())) {
				return new ResMsg(NOT_FOUND, "no such app", 0);
			}
			String dir = file.getDirPath() == null ? "" : file.getDirPath();
			for (StoredFile f : files.values()) {
				if (f.complete && f.owner == u && f.appId == file.getAppId() && f.dirPath.equals(dir)
						&& f.size == file.getSize() && f.sign.equals(file.getSign())) {
					return new ResMsg(ALREADY_THERE, "{\"fileUrl\":\"" + address() + "/files/" + f.id
							+ "/" + f.name + "\"}", f.id);
				}
			}
			StoredFile f = new StoredFile();
			f.id = nextFileId++;
			f.owner = u;
			f.appId = file.getAppId();
			f.dirPath = dir;
			f.name = file.getName();
			f.size = file.getSize();
			f.sign = file.getSign();
			f.updatetime = file.getUpdatetime();
			f.chunkTotalNum = file.getChunkTotalNum();
			files.put(f.id, f);
			if (f.chunkTotalNum == 0) {
				assemble(f);
			}
			return new ResMsg(OK, "created", f.id);
		}
	}

	@Override
	public ResMsg uploadChunkFile(FileChunkEntity chunk, UserEntity entity) throws CloudException {
		synchronized (CloudServer.class) {
			User u = user(entity);
			StoredFile f = chunk == null ? null : files.get(chunk.getFileId());
			if (f == null || f.owner != u || f.complete) return new ResMsg(NOT_FOUND, "no file waiting for chunks", 0);
			byte[] data = chunk.getData() == null ? new byte[0] : chunk.getData();
			if (chunk.getSernalNum() < 0 || chunk.getSernalNum() >= f.chunkTotalNum
					|| data.length != chunk.getSize() || data.length > CHUNK_MAX_SIZE) {
				return new ResMsg(BAD_CHUNK, "bad chunk " + chunk.getSernalNum(), f.id);
			}
			if (!DigestUtils.md5Hex(data).equals(chunk.getSign())) {
				return new ResMsg(BAD_SIGN, "chunk " + chunk.getSernalNum() + " does not match its sign", f.id);
			}
			f.chunks.put(chunk.getSernalNum(), data);
			if (f.chunks.size() == f.chunkTotalNum) {
				if (!assemble(f)) {
					files.remove(f.id);
					return new ResMsg(BAD_SIGN, "file does not match its sign", f.id);
				}
			}
			return new ResMsg(OK, "chunk " + chunk.getSernalNum() + " stored", f.id);
		}
	}

	@Override
	public ResMsg deleteFileBatch(List<Integer> fileIds, UserEntity entity) throws CloudException {
		synchronized (CloudServer.class) {
			User u = user(entity);
			List<Integer> missing = new ArrayList<Integer>();
			int deleted = 0;
			for (Integer id : fileIds == null ? new ArrayList<Integer>() : fileIds) {
				StoredFile f = files.get(id);
				if (f == null || f.owner != u) {
					missing.add(id);
				} else {
					files.remove(id);
					deleted++;
				}
			}
			if (!missing.isEmpty()) return new ResMsg(NOT_FOUND, "not found: " + missing, deleted);
			return new ResMsg(OK, "deleted", deleted);
		}
	}

	/** Joins the chunks in order, checks size and sign, and makes the thumbnail of a picture. */
	private static boolean assemble(StoredFile f) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < f.chunkTotalNum; i++) {
			byte[] c = f.chunks.get(i);
			out.write(c, 0, c.length);
		}
		byte[] data = out.toByteArray();
		if (data.length != f.size || !sign(data).equals(f.sign)) return false;
		f.data = data;
		f.chunks.clear();
		f.thumbnail = thumbnail(data);
		f.complete = true;
		return true;
	}

	/** The file sign as the app makes it: MD5 of the whole file, or of five 1 MB windows when larger. */
	static String sign(byte[] data) {
		long length = data.length;
		if (length <= CHUNK_MAX_SIZE) return DigestUtils.md5Hex(data);
		int seg = 0x100000;
		byte[] ds = new byte[seg * 5];
		long[] starts = { 0, length - seg, length / 2, length / 4, length / 4 * 3 };
		for (int i = 0; i < 5; i++) {
			System.arraycopy(data, (int) starts[i], ds, seg * i, seg);
		}
		return DigestUtils.md5Hex(ds);
	}

	/** A JPEG THUMB_WIDTH wide, or null when the bytes are not a picture. */
	static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null) return null;
			int h = Math.max(1, image.getHeight() * THUMB_WIDTH / image.getWidth());
			BufferedImage thumb = new BufferedImage(THUMB_WIDTH, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.drawImage(image, 0, 0, THUMB_WIDTH, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "jpg", out);
			return out.toByteArray();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** GET /files/<id>/<name> gives the stored bytes, GET /thumbs/<id>.jpg the thumbnail. */
	private static void serve(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		byte[] body = null;
		synchronized (CloudServer.class) {
			try {
				if (parts.length == 4 && parts[1].equals("files")) {
					StoredFile f = files.get(Integer.parseInt(parts[2]));
					body = f == null || !f.name.equals(parts[3]) ? null : f.data;
				} else if (parts.length == 3 && parts[1].equals("thumbs") && parts[2].endsWith(".jpg")) {
					StoredFile f = files.get(Integer.parseInt(parts[2].substring(0, parts[2].length() - 4)));
					body = f == null ? null : f.thumbnail;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		if (body == null) body = new byte[0];
		ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}

// A stand-in for the app's content server ("http://api.example"): picture topics and their
// pages, topic picture uploads and contributions, the weekly banner, feedback, the update check
// and the VR area's remote albums. It keeps its data as files in one folder and answers on
// 127.0.0.1. Start it with ContentServer.start(port) and point the app at it with the system
// property vrcamera.api.host = "http://127.0.0.1:<port>".
package com.valrador.stubs.content;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ContentServer {

	/** The property the app reads for its content host. */
	public static final String HOST_PROPERTY = "vrcamera.api.host";
	/** Folder to keep the data in; a new temporary folder when unset. */
	public static final String DIR_PROPERTY = "vrcamera.content.dir";

	private static HttpServer server;
	private static File dataDir;
	private static final Set<String> uploadTokens = new HashSet<String>();
	private static final Gson GSON = new Gson();

	/**
	 * Starts the server on 127.0.0.1:port (0 picks a free port) and returns the port. Data
	 * missing from the folder (topics, banner, version file, albums) is written first.
	 */
	public static synchronized int start(int port) throws IOException {
		if (server != null) {
			return server.getAddress().getPort();
		}
		String dir = System.getProperty(DIR_PROPERTY);
		dataDir = dir != null ? new File(dir) : Files.createTempDirectory("content-server").toFile();
		Seed.write(dataDir);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new Router());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The folder the server keeps its data in. */
	public static File dataDir() {
		return dataDir;
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
		System.out.println("content server on http://127.0.0.1:" + port + " data " + dataDir);
	}

	private static class Router implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				String method = ex.getRequestMethod();
				if (path.equals("/v1/topics")) {
					topics(ex, q);
				} else if (path.equals("/v1/uploadTopicImage")) {
					uploadUrl(ex);
				} else if (path.equals("/v1/upload") && method.equals("POST")) {
					upload(ex, q);
				} else if (path.equals("/v1/userSubmit") && method.equals("POST")) {
					userSubmit(ex);
				} else if (path.equals("/v1/pictureWeekly")) {
					banner(ex, q);
				} else if (path.equals("/v1/feedback") && method.equals("POST")) {
					feedback(ex);
				} else if (path.equals("/v1/update")) {
					update(ex, q);
				} else if (path.equals("/v1/albums")) {
					albums(ex);
				} else if (path.startsWith("/v1/albums/")) {
					album(ex, path.substring("/v1/albums/".length()));
				} else if (path.startsWith("/topics/")) {
					topicPage(ex, path.substring("/topics/".length()));
				} else if (path.startsWith("/files/")) {
					file(ex, path.substring("/files/".length()));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}
	}

	// ---- topics ----

	/** start is the first row, rows the end of the range (the app sends start and start + 10). */
	private static void topics(HttpExchange ex, Map<String, String> q) throws IOException {
		int start;
		int end;
		try {
			start = Integer.parseInt(q.get("start"));
			end = Integer.parseInt(q.get("rows"));
		} catch (RuntimeException e) {
			json(ex, error("err", 400, "start and rows must be numbers"));
			return;
		}
		JsonArray all = readArray("topics.json");
		JsonArray page = new JsonArray();
		String base = base(ex);
		for (int i = Math.max(start, 0); i < Math.min(end, all.size()); i++) {
			JsonObject t = all.get(i).getAsJsonObject().deepCopy();
			String id = t.get("id").getAsString();
			t.addProperty("poster", base + "/files/" + t.get("poster").getAsString());
			t.addProperty("url", base + "/topics/" + id + ".html");
			t.addProperty("ref", base + "/topics/" + id + "/samples.html");
			t.remove("description");
			page.add(t);
		}
		JsonObject out = new JsonObject();
		out.addProperty("err", 0);
		out.add("data", page);
		json(ex, out);
	}

	/** /topics/<id>.html: the topic's page; /topics/<id>/samples.html: its contributed pictures. */
	private static void topicPage(HttpExchange ex, String rest) throws IOException {
		boolean samples = rest.endsWith("/samples.html");
		String id = samples ? rest.substring(0, rest.length() - "/samples.html".length())
				: rest.replaceAll("\\.html$", "");
		JsonObject topic = null;
		for (JsonElement e : readArray("topics.json")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				topic = e.getAsJsonObject();
			}
		}
		if (topic == null) {
			send(ex, 404, "text/plain", "no such topic".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String base = base(ex);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(topic.get("title").getAsString())).append("</title></head><body><h1>")
				.append(esc(topic.get("title").getAsString())).append("</h1>");
		if (!samples) {
			html.append("<img style=\"width:100%\" src=\"").append(base).append("/files/")
					.append(topic.get("poster").getAsString()).append("\"><p>")
					.append(esc(topic.get("description").getAsString())).append("</p>");
		} else {
			for (JsonElement e : readArray("submissions.json")) {
				JsonObject s = e.getAsJsonObject();
				if (id.equals(str(s, "topicId")) && s.has("file")) {
					String url = base + "/files/" + s.get("file").getAsString();
					html.append("<figure><img style=\"width:100%\" src=\"").append(url)
							.append("\" onclick=\"jsObj.HtmlcallJava2('").append(url).append("')\"><figcaption>")
							.append(esc(str(s, "title"))).append(" — ").append(esc(str(s, "userName")))
							.append("</figcaption></figure>");
				}
			}
		}
		html.append("</body></html>");
		send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- contributions ----

	private static void uploadUrl(HttpExchange ex) throws IOException {
		String token = UUID.randomUUID().toString();
		synchronized (uploadTokens) {
			uploadTokens.add(token);
		}
		JsonObject out = new JsonObject();
		out.addProperty("err", 0);
		out.addProperty("data", base(ex) + "/v1/upload?token=" + token);
		json(ex, out);
	}

	/** Stores the multipart part "file" and answers its key and its real width, height, format. */
	private static void upload(HttpExchange ex, Map<String, String> q) throws IOException {
		synchronized (uploadTokens) {
			if (!uploadTokens.remove(q.get("token"))) {
				send(ex, 403, "application/json", error("err", 403, "unknown upload token").toString()
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		byte[] data = Multipart.part(body, type, "file");
		if (data == null) {
			json(ex, error("err", 400, "no part named file"));
			return;
		}
		int[] size = new int[2];
		String format = imageFormat(data, size);
		if (format == null) {
			json(ex, error("err", 415, "not an image"));
			return;
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		String file = "uploads/" + key + "." + (format.equals("jpeg") ? "jpg" : format);
		JsonObject image = new JsonObject();
		image.addProperty("width", size[0]);
		image.addProperty("height", size[1]);
		image.addProperty("format", format);
		synchronized (ContentServer.class) {
			File f = new File(dataDir, file);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), data);
			JsonObject uploads = readObject("uploads.json");
			JsonObject entry = image.deepCopy();
			entry.addProperty("file", file);
			entry.addProperty("bytes", data.length);
			uploads.add(key, entry);
			write("uploads.json", uploads);
		}
		JsonObject out = new JsonObject();
		out.addProperty("err", 0);
		out.addProperty("fileKey", key);
		// The app reads "image" as text and parses it again.
		out.addProperty("image", image.toString());
		json(ex, out);
	}

	/** Stores a contribution; its fileKey must name an upload. */
	private static void userSubmit(HttpExchange ex) throws IOException {
		JsonObject entry;
		try {
			entry = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (RuntimeException e) {
			json(ex, error("err", 400, "body is not a JSON object"));
			return;
		}
		synchronized (ContentServer.class) {
			JsonObject upload = readObject("uploads.json").getAsJsonObject(str(entry, "fileKey"));
			if (upload == null) {
				json(ex, error("err", 404, "unknown fileKey"));
				return;
			}
			JsonArray all = readArray("submissions.json");
			entry.addProperty("id", all.size() + 1);
			entry.addProperty("file", upload.get("file").getAsString());
			all.add(entry);
			write("submissions.json", all);
			JsonObject out = new JsonObject();
			out.addProperty("err", 0);
			JsonObject data = new JsonObject();
			data.addProperty("id", all.size());
			out.add("data", data);
			json(ex, out);
		}
	}

	// ---- banner, feedback, update ----

	private static void banner(HttpExchange ex, Map<String, String> q) throws IOException {
		JsonObject all = readObject("banner.json");
		String lang = q.get("lang");
		JsonObject b = all.getAsJsonObject(lang != null && all.has(lang) ? lang : "en");
		String base = base(ex);
		JsonObject data = new JsonObject();
		data.addProperty("url", base + "/files/" + b.get("url").getAsString());
		data.addProperty("bigImgUrl", base + "/files/" + b.get("bigImgUrl").getAsString());
		data.addProperty("linkout", base + b.get("linkout").getAsString());
		JsonObject out = new JsonObject();
		out.addProperty("rtn", 0);
		out.add("data", data);
		json(ex, out);
	}

	/** Stores the feedback as received. */
	private static void feedback(HttpExchange ex) throws IOException {
		JsonElement fb;
		try {
			fb = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			if (!fb.isJsonObject()) {
				throw new IllegalStateException();
			}
		} catch (RuntimeException e) {
			json(ex, error("rtn", 400, "body is not a JSON object"));
			return;
		}
		synchronized (ContentServer.class) {
			JsonArray all = readArray("feedback.json");
			all.add(fb);
			write("feedback.json", all);
		}
		JsonObject out = new JsonObject();
		out.addProperty("rtn", 0);
		json(ex, out);
	}

	/**
	 * Answers from version.json, which holds per client id the newest versionCode, versionName,
	 * info and the apk's file name under update/.
	 */
	private static void update(HttpExchange ex, Map<String, String> q) throws IOException {
		JsonObject v = readObject("version.json").getAsJsonObject(String.valueOf(q.get("clientId")));
		if (v == null) {
			json(ex, error("rtn", 404, "no version for this client"));
			return;
		}
		String apk = v.get("apk").getAsString();
		JsonObject data = new JsonObject();
		data.addProperty("versionCode", v.get("versionCode").getAsInt());
		data.addProperty("versionName", v.get("versionName").getAsString());
		data.addProperty("info", v.get("info").getAsString());
		data.addProperty("fileSize", new File(dataDir, "update/" + apk).length());
		data.addProperty("url", base(ex) + "/files/update/" + apk);
		JsonObject out = new JsonObject();
		out.addProperty("rtn", 0);
		out.add("data", data);
		json(ex, out);
	}

	// ---- remote albums ----

	private static void albums(HttpExchange ex) throws IOException {
		JsonObject out = new JsonObject();
		out.addProperty("err", 0);
		out.add("data", readArray("albums.json"));
		json(ex, out);
	}

	/** The pictures in albums/<id>/, each with a thumbnail made on first request. */
	private static void album(HttpExchange ex, String id) throws IOException {
		File dir = new File(dataDir, "albums/" + id);
		if (id.contains("/") || id.contains("..") || !dir.isDirectory()) {
			json(ex, error("err", 404, "no such album"));
			return;
		}
		String base = base(ex);
		JsonArray images = new JsonArray();
		String[] names = dir.list();
		Arrays.sort(names);
		for (String name : names) {
			File f = new File(dir, name);
			if (!f.isFile()) {
				continue;
			}
			File thumb = new File(dir, "thumbs/" + name);
			if (!thumb.exists()) {
				Seed.thumbnail(f, thumb, 300);
			}
			JsonObject img = new JsonObject();
			img.addProperty("thumbnail", base + "/files/albums/" + id + "/thumbs/" + name);
			img.addProperty("url", base + "/files/albums/" + id + "/" + name);
			images.add(img);
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", id);
		data.add("images", images);
		JsonObject out = new JsonObject();
		out.addProperty("err", 0);
		out.add("data", data);
		json(ex, out);
	}

	// ---- files ----

	private static void file(HttpExchange ex, String rel) throws IOException {
		File f = new File(dataDir, URLDecoder.decode(rel, "UTF-8")).getCanonicalFile();
		if (!f.getPath().startsWith(dataDir.getCanonicalPath()) || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = f.getName().toLowerCase();
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	// ---- helpers ----

	/** The image format ("jpeg", "png", ...) and its size in size[0], size[1]; null if no image. */
	static String imageFormat(byte[] data, int[] size) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				size[0] = reader.getWidth(0);
				size[1] = reader.getHeight(0);
				return reader.getFormatName().toLowerCase();
			} finally {
				reader.dispose();
			}
		} finally {
			in.close();
		}
	}

	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
	}

	private static JsonObject error(String codeName, int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty(codeName, code);
		o.addProperty("msg", msg);
		return o;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static synchronized JsonArray readArray(String name) throws IOException {
		File f = new File(dataDir, name);
		return f.exists() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
				StandardCharsets.UTF_8)).getAsJsonArray() : new JsonArray();
	}

	static synchronized JsonObject readObject(String name) throws IOException {
		File f = new File(dataDir, name);
		return f.exists() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
	}

	static synchronized void write(String name, JsonElement json) throws IOException {
		Files.write(new File(dataDir, name).toPath(), GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, JsonObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Multipart/form-data parsing: the bytes of one named part. */
	static class Multipart {
		static byte[] part(byte[] body, String contentType, String name) {
			if (contentType == null || !contentType.contains("boundary=")) {
				return null;
			}
			String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int headStart = pos + delim.length + 2;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
				if (headEnd < 0) {
					return null;
				}
				String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
				int next = indexOf(body, delim, headEnd);
				if (next < 0) {
					return null;
				}
				if (head.contains("name=\"" + name + "\"")) {
					// The part's data ends with the CRLF before the next delimiter.
					return Arrays.copyOfRange(body, headEnd + 4, next - 2);
				}
				pos = next;
			}
			return null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/** Writes the data a new folder starts with; files already there are kept. */
	static class Seed {
		private static final String[] TITLES = {"Autumn leaves", "City at night", "Mirror lakes",
				"Street portraits", "Close-up flowers", "Old bridges", "Rainy windows", "Snow peaks",
				"Market colours", "Morning fog", "Stairways", "Shadows and light", "Boats",
				"Neon signs", "Desert lines", "Garden paths", "Clock towers", "Cats of the city",
				"Sea spray", "Bicycles", "Lanterns", "Forest floor", "Skylines"};
		private static final int[] TIME_LEFT = {7, 3, 0, -1, -2};

		static void write(File dir) throws IOException {
			dir.mkdirs();
			File topics = new File(dir, "topics.json");
			if (!topics.exists()) {
				JsonArray all = new JsonArray();
				for (int i = 0; i < TITLES.length; i++) {
					String id = String.valueOf(i + 1);
					JsonObject t = new JsonObject();
					t.addProperty("id", id);
					t.addProperty("title", TITLES[i]);
					// Mostly open calls (category 0) with selections and general topics between.
					t.addProperty("category", String.valueOf(i % 7 == 5 ? 1 : i % 7 == 6 ? 2 : 0));
					t.addProperty("timeLeft", TIME_LEFT[i % TIME_LEFT.length]);
					t.addProperty("poster", "posters/" + id + ".png");
					t.addProperty("description", "Show us your 3D pictures of " + TITLES[i].toLowerCase() + ".");
					all.add(t);
					picture(new File(dir, "posters/" + id + ".png"), 640, 320, i, "png");
				}
				Files.write(topics.toPath(), GSON.toJson(all).getBytes(StandardCharsets.UTF_8));
			}
			File banner = new File(dir, "banner.json");
			if (!banner.exists()) {
				JsonObject all = new JsonObject();
				for (String lang : new String[] {"zh", "zh_tw", "en"}) {
					JsonObject b = new JsonObject();
					b.addProperty("url", "banner/small_" + lang + ".png");
					b.addProperty("bigImgUrl", "banner/big_" + lang + ".png");
					b.addProperty("linkout", "/topics/1.html");
					all.add(lang, b);
					picture(new File(dir, "banner/small_" + lang + ".png"), 720, 240, lang.length(), "png");
					picture(new File(dir, "banner/big_" + lang + ".png"), 1080, 1920, lang.length(), "png");
				}
				Files.write(banner.toPath(), GSON.toJson(all).getBytes(StandardCharsets.UTF_8));
			}
			File version = new File(dir, "version.json");
			if (!version.exists()) {
				JsonObject all = new JsonObject();
				// Client 8 is the phone app's settings check, 38 the VR home's check.
				for (String client : new String[] {"8", "38"}) {
					JsonObject v = new JsonObject();
					v.addProperty("versionCode", 1);
					v.addProperty("versionName", "1.0");
					v.addProperty("info", "First release.");
					v.addProperty("apk", "vrcamera-1.0.apk");
					all.add(client, v);
				}
				Files.write(version.toPath(), GSON.toJson(all).getBytes(StandardCharsets.UTF_8));
			}
			File albums = new File(dir, "albums.json");
			if (!albums.exists()) {
				JsonArray all = new JsonArray();
				String[] ids = {"recommend", "appreciate"};
				for (int a = 0; a < ids.length; a++) {
					JsonObject o = new JsonObject();
					o.addProperty("id", ids[a]);
					all.add(o);
					for (int i = 0; i < 8; i++) {
						// Side-by-side stereo pictures: the right half is the left shifted a little.
						stereo(new File(dir, "albums/" + ids[a] + "/" + (i + 1) + ".jpg"), a * 8 + i);
					}
				}
				Files.write(albums.toPath(), GSON.toJson(all).getBytes(StandardCharsets.UTF_8));
			}
		}

		private static Color colour(int i) {
			return Color.getHSBColor((i * 0.137f) % 1f, 0.55f, 0.85f);
		}

		static void picture(File f, int w, int h, int i, String format) throws IOException {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setPaint(new GradientPaint(0, 0, colour(i), w, h, colour(i + 3)));
			g.fillRect(0, 0, w, h);
			g.setColor(new Color(255, 255, 255, 160));
			g.fillOval(w / 3, h / 4, Math.min(w, h) / 2, Math.min(w, h) / 2);
			g.dispose();
			f.getParentFile().mkdirs();
			ImageIO.write(img, format, f);
		}

		static void stereo(File f, int i) throws IOException {
			int w = 1280;
			int h = 480;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			for (int eye = 0; eye < 2; eye++) {
				int x0 = eye * w / 2;
				g.setPaint(new GradientPaint(x0, 0, colour(i), x0, h, colour(i + 5)));
				g.fillRect(x0, 0, w / 2, h);
				g.setColor(colour(i + 2).darker());
				g.fillOval(x0 + 200 - eye * 16, 140, 220, 220);
			}
			g.dispose();
			f.getParentFile().mkdirs();
			ImageIO.write(img, "jpg", f);
		}

		static void thumbnail(File src, File dst, int size) throws IOException {
			BufferedImage in = ImageIO.read(src);
			if (in == null) {
				return;
			}
			double scale = Math.min(1.0, size / (double) Math.max(in.getWidth(), in.getHeight()));
			int w = Math.max(1, (int) (in.getWidth() * scale));
			int h = Math.max(1, (int) (in.getHeight() * scale));
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(in, 0, 0, w, h, null);
			g.dispose();
			dst.getParentFile().mkdirs();
			ImageIO.write(out, "jpg", dst);
		}
	}
}

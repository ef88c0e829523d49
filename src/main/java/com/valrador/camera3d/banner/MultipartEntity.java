package com.valrador.camera3d.banner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body built from file parts. Files are read when the body is written, so
 * the parts can be added before the request runs.
 */
public class MultipartEntity {

	private static final String CRLF = "\r\n";
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final List<String> names = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();

	/** Adds the file as form field name, sent under its own file name. */
	public void addFilePart(String name, File file) {
		names.add(name);
		files.add(file);
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			String head = "--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + names.get(i) + "\"; filename=\""
					+ file.getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF
					+ "Content-Transfer-Encoding: binary" + CRLF + CRLF;
			out.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(CRLF.getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
	}

	public byte[] getBody() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		writeTo(bos);
		return bos.toByteArray();
	}
}

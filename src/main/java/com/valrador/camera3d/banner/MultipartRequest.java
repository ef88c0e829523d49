/*
 * Volley POST whose body and content type both come from the MultipartEntity that callers fill
 * through getMultiPartEntity before queueing the request. The body is built when Volley asks for
 * it, reading the files at that point. The reply bytes are decoded with the charset from the
 * response headers, falling back to the platform default, and handed to the listener.
 */
package com.valrador.camera3d.banner;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A Volley POST whose body is the MultipartEntity the caller fills; the reply is handed over as
 * text.
 */
public class MultipartRequest extends Request<String> {

	private final Response.Listener<String> mListener;
	private final MultipartEntity mMultiPartEntity = new MultipartEntity();

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	public MultipartEntity getMultiPartEntity() {
		return mMultiPartEntity;
	}

	@Override
	public String getBodyContentType() {
		return mMultiPartEntity.getContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return mMultiPartEntity.getBody();
		} catch (IOException e) {
			// Volley's getBody only allows AuthFailureError, so a file that cannot be read is
			// rethrown as that type and ends at the error listener.
			throw new AuthFailureError("cannot read the upload file", e);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}

package com.solrania.cuptime.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

	/**
	 * Posts the entity (a multipart form) to url.
	 * @return the entity of the answer, or null when the server cannot be reached
	 */
	public static HttpEntity post(String url, HttpEntity entity) {
		try {
			HttpPost request = new HttpPost(url);
			request.setEntity(entity);
			return new DefaultHttpClient().execute(request).getEntity();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}

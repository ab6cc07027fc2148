/*
 * One helper that moves a HttpTaskRequest's URL and parameters onto an Apache request: into the
 * query string or into a form body, depending on whether the request type can carry an entity.
 */
package com.garvotro.lib.httpBase;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

class HttpTaskUtil {

	/**
	 * Puts the request's URL and parameters on the HTTP request that HttpTask made for it: a GET
	 * gets them in its query, any other method as a form body.
	 */
	static void setDataToHttpUriRequest(HttpTaskRequest request, HttpUriRequest httpUriRequest) throws Exception {
		String url = request.getUrl();
		List<NameValuePair> params = request.getParams();
		boolean hasParams = params != null && !params.isEmpty();
		if (httpUriRequest instanceof HttpEntityEnclosingRequestBase) {
			// Without parameters, an entity request gets no body at all.
			if (hasParams) {
				((HttpEntityEnclosingRequestBase) httpUriRequest)
						.setEntity(new UrlEncodedFormEntity(params, HttpBase.KEncoding_utf8));
			}
		} else if (hasParams) {
			// Joins with & when the URL already has a query: "/a?x=1" with y=2 becomes
			// "/a?x=1&y=2". Without parameters the URL stays as given.
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, HttpBase.KEncoding_utf8);
		}
		((HttpRequestBase) httpUriRequest).setURI(new URI(url));
	}
}

package com.zaldara.epic.yixin.data.rest;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;

/**
 * Adds an HTTP Basic Authorization header to every request once credentials are set through
 * setCredentials; without credentials requests pass through unchanged.
 */
public class HttpBasicAuthenticatorInterceptor implements ClientHttpRequestInterceptor {

	private static String sUserName;
	private static String sPassword;

	public static void setCredentials(String userName, String password) {
		sUserName = userName;
		sPassword = password;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		if (sUserName != null && sPassword != null) {
			request.getHeaders().setAuthorization(new HttpBasicAuthentication(sUserName, sPassword));
		}
		return execution.execute(request, body);
	}
}

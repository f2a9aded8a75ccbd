package com.zaldara.epic.yixin.data.rest;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;

/**
 * The interceptor named in the @Rest annotations of Appmsgsrv8094 and OperationRest. The app sets
 * no HTTP Basic credentials, so every request passes through unchanged.
 */
public class HttpBasicAuthenticatorInterceptor implements ClientHttpRequestInterceptor {

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		return execution.execute(request, body);
	}
}

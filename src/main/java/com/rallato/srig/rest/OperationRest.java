/*
 * Declares a REST client whose implementation is generated by AndroidAnnotations. Both calls go to
 * the root URL itself with an empty path, expect JSON decoded by Jackson into a Response, and pass
 * through the basic-auth interceptor. The root URL, RestTemplate and error handler come from the
 * extended interfaces.
 */
package com.rallato.srig.rest;

import com.zaldara.epic.yixin.data.dto.response.Response;
import com.zaldara.epic.yixin.data.rest.HttpBasicAuthenticatorInterceptor;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(converters = { MappingJackson2HttpMessageConverter.class }, interceptors = { HttpBasicAuthenticatorInterceptor.class })
public interface OperationRest extends RestClientErrorHandling, RestClientRootUrl, RestClientSupport {

	@Accept("application/json")
	@Post("")
	Response post(Object object);

	@Accept("application/json")
	@Get("")
	Response get();
}

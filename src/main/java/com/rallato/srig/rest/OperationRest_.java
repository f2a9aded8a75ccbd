/*
 * Implements OperationRest on Spring's RestTemplate. The constructor wires a Jackson converter and
 * the basic-auth interceptor, and callers then set the root URL and optionally an error handler.
 * get and post each send one request to that URL with a JSON Accept header. A failure either goes
 * to the error handler, which makes the call return null, or propagates as a RestClientException.
 */
package com.rallato.srig.rest;

import com.zaldara.epic.yixin.data.dto.response.Response;
import com.zaldara.epic.yixin.data.rest.HttpBasicAuthenticatorInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class OperationRest_ implements OperationRest {

    private RestTemplate restTemplate;

    /**
     * Starts empty, so setRootUrl must be called before get or post; it is concatenated directly,
     * so a null value would fail when the call is made.
     */
    private String rootUrl;

    public OperationRest_() {
        restTemplate = new RestTemplate();
        rootUrl = "";
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Replaces the template's interceptor list with a new one that holds only the basic-auth
        // interceptor.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new HttpBasicAuthenticatorInterceptor());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate value) {
        // Swapping the template discards the converter and interceptor set up in the constructor,
        // so the caller must configure the new one.
        restTemplate = value;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String value) {
        rootUrl = value;
    }

    /**
     * Null by default, in which case client errors are rethrown to the caller instead of being
     * reported.
     */
    private RestErrorHandler restErrorHandler;

    @Override
    public void setRestErrorHandler(RestErrorHandler value) {
        restErrorHandler = value;
    }

    @Override
    public Response get() {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
        MediaType acceptMediaType_ = MediaType.parseMediaType("application/json");
        acceptableMediaTypes_.add(acceptMediaType_);
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity<Object> httpEntity_ = new HttpEntity<Object>(httpHeaders_);
        ResponseEntity<Response> responseEntity_;
        try {
            // Response.class gives the Jackson converter its target type; getBody below is null if
            // the reply had no body.
            responseEntity_ = restTemplate.exchange(rootUrl.concat(""), HttpMethod.GET, httpEntity_, Response.class);
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                // When a handler is present the exception is reported and null is returned, so
                // callers must check for null.
                return null;
            } else {
                throw (e);
            }
        }
        return responseEntity_.getBody();
    }

    @Override
    public Response post(Object object) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
        MediaType acceptMediaType_ = MediaType.parseMediaType("application/json");
        acceptableMediaTypes_.add(acceptMediaType_);
        httpHeaders_.setAccept(acceptableMediaTypes_);
        // Unlike get, the argument becomes the request body and is serialized by the registered
        // converters.
        HttpEntity<Object> httpEntity_ = new HttpEntity<Object>(object, httpHeaders_);
        ResponseEntity<Response> responseEntity_;
        try {
            responseEntity_ = restTemplate.exchange(rootUrl.concat(""), HttpMethod.POST, httpEntity_, Response.class);
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw (e);
            }
        }
        return responseEntity_.getBody();
    }
}

/*
 * Concrete REST client behind Appmsgsrv8094, built on a Spring RestTemplate. Each call builds its
 * headers, wraps the request and exchanges it at rootUrl plus a fixed path, then returns the
 * decoded body. Failures go to the optional error handler, which turns them into a null result;
 * without a handler they propagate to the caller. While rootUrl is empty, each URL is only the
 * bare path.
 */
package com.zaldara.epic.yixin.data.rest;

import com.zaldara.epic.yixin.data.dto.request.AddOrRemoveContactRequest;
import com.zaldara.epic.yixin.data.dto.request.CheckUpdateRequest;
import com.zaldara.epic.yixin.data.dto.request.GetMemberRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;
import com.zaldara.epic.yixin.data.dto.response.CheckUpdateResponse;
import com.zaldara.epic.yixin.data.dto.response.GetMemberResponse;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * REST client for Appmsgsrv8094: every call posts its request as JSON to rootUrl + "/methodName".
 * The root URL starts empty; callers set it (see com.rallato.srig.rest.Appmsgsrv8094Proxy).
 */
public final class Appmsgsrv8094_ implements Appmsgsrv8094 {

    /**
     * Holds the converter and interceptor added in the constructor; replacing it through
     * setRestTemplate loses both unless the new template has its own.
     */
    private RestTemplate restTemplate;

    /**
     * Joined to each path by plain concat, so a root ending in a slash turns /login into //login.
     */
    private String rootUrl;

    /**
     * Null by default, which makes every call rethrow RestClientException instead of returning
     * null.
     */
    private RestErrorHandler restErrorHandler;

    public Appmsgsrv8094_() {
        restTemplate = new RestTemplate();
        rootUrl = "";
        // Adds Jackson so request and response objects can be converted to and from JSON.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Installing a new ArrayList first means the list returned by getInterceptors accepts the
        // add below.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        // From here on, each request sent by this template runs through
        // HttpBasicAuthenticatorInterceptor.
        restTemplate.getInterceptors().add(new HttpBasicAuthenticatorInterceptor());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate value) {
        restTemplate = value;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String value) {
        // Takes effect on the next call, because every method reads rootUrl when it builds its
        // URL.
        rootUrl = value;
    }

    /**
     * With a handler set, request failures are passed to it and the call returns null; with none,
     * the exception is rethrown.
     */
    @Override
    public void setRestErrorHandler(RestErrorHandler value) {
        restErrorHandler = value;
    }

    /**
     * Example: with root R, this posts the request as JSON to R/getTenantList with Accept:
     * application/json and returns the decoded GetTenantListResponse.
     */
    @Override
    public GetTenantListResponse getTenantList(GetTenantListRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
        acceptableMediaTypes_.add(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity<GetTenantListRequest> httpEntity_ = new HttpEntity<GetTenantListRequest>(request, httpHeaders_);
        try {
            // Spring's default error handling raises a non-2xx status as a RestClientException
            // subtype, which lands in the catch below.
            return restTemplate.exchange(rootUrl.concat("/getTenantList"), HttpMethod.POST, httpEntity_, GetTenantListResponse.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                // Callers cannot tell this null from an empty reply body, which also makes getBody
                // return null.
                return null;
            } else {
                // With no handler, the original exception reaches the caller unchanged.
                throw (e);
            }
        }
    }

    /**
     * Same flow as getTenantList, posting to /login and decoding a LoginResponse.
     */
    @Override
    public LoginResponse login(LoginRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
        acceptableMediaTypes_.add(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity<LoginRequest> httpEntity_ = new HttpEntity<LoginRequest>(request, httpHeaders_);
        try {
            return restTemplate.exchange(rootUrl.concat("/login"), HttpMethod.POST, httpEntity_, LoginResponse.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw (e);
            }
        }
    }

    /**
     * Same flow, posting to /getMember and decoding a GetMemberResponse.
     */
    @Override
    public GetMemberResponse getMember(GetMemberRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
        acceptableMediaTypes_.add(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity<GetMemberRequest> httpEntity_ = new HttpEntity<GetMemberRequest>(request, httpHeaders_);
        try {
            return restTemplate.exchange(rootUrl.concat("/getMember"), HttpMethod.POST, httpEntity_, GetMemberResponse.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw (e);
            }
        }
    }

    /**
     * Same flow, posting to /checkUpdate and decoding a CheckUpdateResponse.
     */
    @Override
    public CheckUpdateResponse checkUpdate(CheckUpdateRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
        acceptableMediaTypes_.add(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity<CheckUpdateRequest> httpEntity_ = new HttpEntity<CheckUpdateRequest>(request, httpHeaders_);
        try {
            return restTemplate.exchange(rootUrl.concat("/checkUpdate"), HttpMethod.POST, httpEntity_, CheckUpdateResponse.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw (e);
            }
        }
    }

    /**
     * Same flow, posting to /addOrRemoveContact and decoding an AddOrRemoveContactResponse.
     */
    @Override
    public AddOrRemoveContactResponse addOrRemoveContact(AddOrRemoveContactRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
        acceptableMediaTypes_.add(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity<AddOrRemoveContactRequest> httpEntity_ = new HttpEntity<AddOrRemoveContactRequest>(request, httpHeaders_);
        try {
            return restTemplate.exchange(rootUrl.concat("/addOrRemoveContact"), HttpMethod.POST, httpEntity_, AddOrRemoveContactResponse.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw (e);
            }
        }
    }

    /**
     * Sends a GET with empty headers and no body; the reply is read as a String rather than mapped
     * to a class.
     */
    @Override
    public String getWelcomeImg() {
        HttpEntity<Object> httpEntity_ = new HttpEntity<Object>(new HttpHeaders());
        try {
            // Failures follow the same handler-or-rethrow rule as the POST methods.
            return restTemplate.exchange(rootUrl.concat("/getWelcomeImg"), HttpMethod.GET, httpEntity_, String.class).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw (e);
            }
        }
    }
}

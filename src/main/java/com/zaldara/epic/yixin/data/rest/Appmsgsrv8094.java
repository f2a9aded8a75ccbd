/*
 * AndroidAnnotations REST interface for the message service, from which Appmsgsrv8094_ is built.
 * Each JSON method posts its request body to the path shown under the current root URL, and
 * Jackson maps the JSON reply to its response class. Every request passes through
 * HttpBasicAuthenticatorInterceptor. The extended interfaces let callers set the root URL, an
 * error handler and the RestTemplate.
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

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * 消息服务接口（appmsgsrv）：请求与响应均为 JSON，路径为 "/方法名"，根地址由调用方设置
 */
@Rest(converters = { MappingJackson2HttpMessageConverter.class }, interceptors = { HttpBasicAuthenticatorInterceptor.class })
public interface Appmsgsrv8094 extends RestClientErrorHandling, RestClientRootUrl, RestClientSupport {

	// Each of the five POST methods sends Accept: application/json, asking the server for a JSON
	// reply.
	@Accept("application/json")
	@Post("/getTenantList")
	GetTenantListResponse getTenantList(GetTenantListRequest request);

	@Accept("application/json")
	@Post("/login")
	LoginResponse login(LoginRequest request);

	@Accept("application/json")
	@Post("/getMember")
	GetMemberResponse getMember(GetMemberRequest request);

	@Accept("application/json")
	@Post("/checkUpdate")
	CheckUpdateResponse checkUpdate(CheckUpdateRequest request);

	@Accept("application/json")
	@Post("/addOrRemoveContact")
	AddOrRemoveContactResponse addOrRemoveContact(AddOrRemoveContactRequest request);

	// The only GET: it has no request body and no Accept header, and the reply comes back as a raw
	// string.
	@Get("/getWelcomeImg")
	String getWelcomeImg();
}

/*
 * Plain data holder pairing a Long mid with a BaseRequest.
 */
package com.rallato.srig.rest;

import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

public class ServiceRequest{
	
	
	public Long mid;
	public BaseRequest baseRequest;

}

/*
 * Empty subclass of the shared Request DTO, adding nothing of its own.
 */
package com.rallato.srig.custom.comm.okhttp.request;

import com.zaldara.epic.yixin.data.dto.request.Request;

public class MyBaseRequest extends Request {
}

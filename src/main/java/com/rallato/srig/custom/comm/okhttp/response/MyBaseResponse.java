/*
 * Empty subclass of the shared Response DTO that only sets a serialization id.
 */
package com.rallato.srig.custom.comm.okhttp.response;

import com.zaldara.epic.yixin.data.dto.response.Response;

public class MyBaseResponse extends Response {

    private static final long serialVersionUID = -8480251819167112503L;
}

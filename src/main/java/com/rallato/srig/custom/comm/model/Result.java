/*
 * Carries one request's status text and parsed map from a worker thread to a Handler.
 */
package com.rallato.srig.custom.comm.model;

import java.util.HashMap;

/**
 * 自定义的消息返回对象
 */
public class Result
{
    public	String	result	= null;//请求结果，为“SUCCESS”是服务器成功响应，为“FAIL”时请求出现异常，其他值为失败提示
    public HashMap<String, Object> map	=	null;//服务器响应为空时，map为空。服务器成功响应时，结果为转换后的json格式内容

}

/*
 * A name/value pair fixed at construction, with no setters; the urlconn post skips any pair whose
 * value is null.
 */
package com.rallato.srig.custom.comm.model;

import java.io.Serializable;

/**
 * 名称/值参数（请求参数、cookie）
 */
public class Param implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public Param(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}

/*
 * Holds a response's status code, status text and headers; HttpLog reads the status code to decide
 * whether an exchange failed.
 */
package com.pelvotia.lib;

import java.util.HashMap;

/*
 * HTTP响应
 */
public class HttpResponse {
	/**
	 * 0 until setStatusCode is called.
	 */
	protected int m_statusCode;
	protected String m_description;
	/**
	 * One value per header name; adding a name again replaces its value.
	 */
	protected HashMap<String, String> m_allHeaders;
	
	// 构造函数
	public HttpResponse() {
		m_allHeaders = new HashMap<String, String>();
	}
	
	// 设置和获得状态码
	public void setStatusCode(int statusCode) {
		m_statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return m_statusCode;
	}
	
	// 获得状态描述
	public String getDescription() {
		return m_description;
	}
	
	// 设置状态描述
	public void setDescription(String description) {
		m_description = description;
	}
	
	// 根据Key返回响应头
	public String getHttpHeader(String key) {
		return m_allHeaders.get(key);
	}
	
	// 添加响应头
	public void addHttpHader(String key, String value) {
		m_allHeaders.put(key, value);
	}
	
	// 返回所有HTTP响应头
	public HashMap<String, String> allHeaders() {
		return m_allHeaders;
	}
	
}

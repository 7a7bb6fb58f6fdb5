/*
 * Holds one request: base URL, optional current URL override, headers, method (GET by default), a
 * timeout in seconds (30 by default), an optional body, and URL-encoded parameters. getFinalURL
 * merges the parameters into the request: for a POST without a body they become a form-encoded
 * body, otherwise they are appended to the URL as a query string. A '#'-separated candidate string
 * supplies fallback hosts, read through currentCandidate and nextCandidate. The body setters also
 * set Content-Length, and the typed variants set Content-Type.
 */
package com.pelvotia.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*
 * Http请求
 */
public class HttpRequest {
	
	/**
	 * getFinalURL falls back to this only while m_currentURL is null.
	 */
	protected String m_URL;
	/**
	 * Kept as the raw '#'-separated string it was given; the parsed list is m_candidateArray.
	 */
	protected String m_candidateHost;
	protected ArrayList<String> m_candidateArray;
	/**
	 * Position in m_candidateArray; reset to 0 each time setCandidateURL is called.
	 */
	protected int m_candidateIndex = 0;
	protected String m_currentURL;
	protected HashMap<String, String> m_headers;
	protected String m_httpMethod;
	protected byte[] m_httpBody;
    protected int m_timeout;
    /**
     * Names and values are stored already URL-encoded; as a HashMap, the query order is not the
     * order of addParam calls.
     */
    protected HashMap<String, String> m_mapParams;
	
	public static HttpRequest create(String url, String candicateUrl) {
		HttpRequest request = new HttpRequest(url);
		request.setCandidateURL(candicateUrl);
		return request;
	}
	
	// 构造函数，用于初始化请求所需要的变量
	public HttpRequest(String url) {
		// URL为请求的地址
		m_URL = url;
		// HTTP头
		m_headers = new HashMap<String, String>();
		// HTTP参数列表
		m_mapParams = new HashMap<String, String>();
		// HTTP方法
		m_httpMethod = "GET";
		//超时时间 单位秒
		m_timeout = 30;
	}
	
	//添加URL参数
	public void addParam(String param, String v) {
		
		// A null name or value adds nothing.
		if(param == null || v == null) {
			return;
		}
		
		 try {
	            // Both parts are encoded, so "a b" is stored as "a+b"; adding the same name again
	            // replaces the earlier value, and an encoding failure drops the parameter.
	            param = URLEncoder.encode( param, "UTF8" );
	            v = URLEncoder.encode(v, "UTF8");
	            m_mapParams.put(param, v);
	        } catch (UnsupportedEncodingException e) {
	        }
	}
	
	public void addParam(String param, int v) {
		
		if(param == null) {
			return;
		}
		
		// The numeric overloads convert the value to text and then go through the String overload,
		// which does the encoding.
		addParam(param, Integer.toString(v));
	}

	public void addParam(String param, double v) {
		
		if(param == null) {
			return;
		}
		
		addParam(param, Double.toString(v));
	}
	
	public void addParam(String param, float v) {
		
		if(param == null) {
			return;
		}
		
		addParam(param, Float.toString(v));
	}
	
	public void addParam(String param, long v) {
		
		if(param == null) {
			return;
		}
		
		addParam(param, Long.toString(v));
	}
	
	// 获得/设置超时时间
	public void setTimeout(int timeout) {
		m_timeout = timeout;
	}
	
	public int getTimeout() {
		return m_timeout;
	}
		
	// 获得/设置URL地址
	public void setURL(String URL) {
		m_URL = URL;
		// The current URL is reset as well, so getFinalURL builds from the new address and not
		// from an earlier override.
		setCurrentURL(URL);
	}
	
	public String getURL() {
		return m_URL;
	}
	
	
	// 设置备选URL
	public void setCandidateURL(String candidateURL) {
		m_candidateHost = candidateURL;
		
		// 解析候选域名
		String[] candidateArray = candidateURL.split("#");
		
		m_candidateArray = new ArrayList<String>();
		for (int i = 0; i < candidateArray.length; i++) {
			String candidate = candidateArray[i];
			if (!candidate.isEmpty()) {
				m_candidateArray.add(candidate);
			}
		}
		m_candidateIndex = 0;
	}
	
	public String getCandidateHost() {
		return m_candidateHost;
	}
	
	public String currentCandidate() {
		// Null when no candidate string was set or the index is past the end.
		if (m_candidateArray != null && m_candidateIndex < m_candidateArray.size()) {
			return m_candidateArray.get(m_candidateIndex);
		}		
		return null;
	}
	
	public String nextCandidate() {
		// Advances only when another candidate follows, so the index never passes the last one;
		// with [a, b] the first call returns b and later calls return null.
		if (m_candidateArray != null && m_candidateIndex < m_candidateArray.size() - 1) {
			return m_candidateArray.get(++m_candidateIndex);
		}
		
		return null;
	}
	
	public void setCurrentURL(String currentURL) {
		m_currentURL = currentURL;
	}
	
	public String getCurrentURL() {
		return m_currentURL;
	}
	
	public String getFinalURL() {
		
		String currentURL = m_currentURL;
		if (currentURL == null) {
			currentURL = m_URL;
		}
		
		boolean isAdd = true;
		String urlParam = toParamsUrl();
		
		// Parameters move into the body only when none was set, so an explicit body is never
		// replaced.
		if(m_httpMethod.equals("POST") && m_httpBody==null){
			
			if(urlParam.length()!=0){
				isAdd = false;
				setHttpHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				// The parameters are already URL-encoded, so their bytes are plain ASCII whatever
				// the default charset.
				setHttpBody(urlParam.getBytes());
			}
		}
		
		//追加url
		if(isAdd){
			// With an existing "?" the params follow an "&", e.g. "a?x=1" plus "y=2" gives
			// "a?x=1&y=2".
			if(currentURL.indexOf("?") != -1){
				currentURL += (urlParam.length() != 0 ? "&" : "") + urlParam;
			}else{
				// Without an existing "?" the query starts with one; for example "a" plus "x=1"
				// gives "a?x=1".
				currentURL += "?" + urlParam;
			}
		}
		
		return currentURL;
	}
	
	// 获得/设置HTTP方法
	public void setHttpMethod(String method) {
		m_httpMethod = method;
	}
	
	public String getHttpMethod() {
		return m_httpMethod;
	}
	
	// 获得/设置HTTP头
	public void setHttpHeader(String header, String value) {
		
		if (header == null || value == null) {
			return ;
		}
		
		m_headers.put(header, value);
	}
	
	public String getHttpHeader(String header) {
		return m_headers.get(header);
	}
	
	// 设置HTTP Body
	public void setHttpBody(byte[] body) {
		
		m_httpBody = body;
		// 设置请求的内容长度
		setHttpHeader("Content-Length", String.valueOf(body.length));
	}
	
	// 设置HTTP Body
	public void setXmlHttpBody(byte[] body) {
		
		// 设置请求内容格式为XML
		setHttpHeader("Content-Type", "text/xml");
		
		// 设置请求的内容
		setHttpBody(body);		
	}
	
	// 设置HTTP Body
	public void setJsonHttpBody(byte[] body) {
		
		// 设置请求内容格式为Json
		setHttpHeader("Content-Type", "application/json;charset=utf-8"); 
		
		// 设置请求的内容
		setHttpBody(body);
	}
	
	// 设置HTTP Body
	public void setPlainHttpBody(byte[] body) {
		
		// 设置请求内容格式为纯文本
		setHttpHeader("Content-Type", "text/plain"); 
		
		// 设置请求的内容
		setHttpBody(body);
	}
	
	public byte[] getHttpBody() {
		return m_httpBody;
	}
	
	// 返回所有请求头
	public HashMap<String, String> allHeaders() {
		return m_headers;
	}
	
	/**
	 * Joins pairs as key=value with "&" between them; for example two entries give "a=1&b=2", and
	 * an empty map gives "".
	 */
	protected String toParamsUrl() {
		String url = "";
        boolean first = true;
        
        Iterator<String> iterator = m_mapParams.keySet().iterator();
        while ( iterator.hasNext() ) {
            if ( first ) {
                first = false;
            } else {
                url += "&";
            }
            String key = iterator.next();
            String v = m_mapParams.get(key);          
            url += key + "=" + v;
        }
        return url;
	}
	
} // end of HttpRequest

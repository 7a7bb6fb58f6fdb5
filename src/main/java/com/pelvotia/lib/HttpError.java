/*
 * Holds one HTTP failure as a code, a description and an optional exception. The negative
 * constants name failure kinds, and setException fills all three fields by mapping the exception's
 * type to one of them.
 */
package com.pelvotia.lib;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class HttpError {

	public	static final int			HttpBadUrl						= -1000;
	public	static final int			HttpTimeout						= -1001;
	public	static final int			HttpUnsupportURL				= -1002;
	public	static final int			HttpCannotFindHost				= -1003;
	public	static final int			HttpCannotConnectToHost			= -1004;
	public	static final int			HttpNetworkConnectionLost		= -1005;
	public	static final int			HttpDNSLookupFailed				= -1006;
	public	static final int			HttpSecureConnectionFailed		= -1200;
	public	static final int			HttpServerCertificateUntrusted	= -1202;
	public	static final int			HttpCannotParseResponse			= -1017;
	public	static final int			HttpOtherError					= -1999;

	protected int						m_code;
	protected String					m_description;
	protected Exception					m_exception;

	public	int 						getCode() { return m_code; }
	public	void						setCode(int code) { m_code = code; }

	public	String						getDescription() { return m_description; }
	public	void						setDescription(String description) { m_description = description; }

	public	Exception					getException() { return m_exception; }
	public	void						setException(Exception exception) 
										{ 
											// Overwrites any code and description set earlier. The
											// description is the exception's localized message,
											// which may be null.
											m_exception = exception;
											m_code = getExceptionCode(m_exception);
											m_description = exception.getLocalizedMessage();
										}

	/**
	 * The order matters: SSLHandshakeException extends SSLException, so it is tested first. A
	 * SocketTimeoutException gives -1001, and any unlisted type gives HttpOtherError.
	 */
	protected static int				getExceptionCode(Exception exception)
										{
											int error = HttpOtherError;

											if (exception instanceof MalformedURLException)
											{
												error = HttpBadUrl;
											}
											else if (exception instanceof ConnectException)
											{
												error = HttpNetworkConnectionLost;
											}
											else if (exception instanceof NoRouteToHostException)
											{
												error = HttpCannotConnectToHost;
											}
											else if (exception instanceof SocketTimeoutException)
											{
												error = HttpTimeout;
											}
											else if (exception instanceof UnknownHostException)
											{
												error = HttpDNSLookupFailed;
											}
											else if (exception instanceof SSLHandshakeException)
											{
												error = HttpServerCertificateUntrusted;
											}
											else if (exception instanceof SSLException)
											{
												error = HttpSecureConnectionFailed;
											}

											return error;
										}
}

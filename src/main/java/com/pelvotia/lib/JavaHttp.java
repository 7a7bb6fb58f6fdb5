/*
 * Runs one HTTP exchange for an HttpTask over HttpURLConnection. The call order is: startRequest
 * opens and configures the connection, writeData and endWriteData send a body, queryResponse
 * stores the status and headers on the task, readData runs until done, and disconnect closes
 * everything. The output and input streams open lazily on the first write or read. Failures are
 * recorded on the task, and a failed write or read also disconnects. A lock on this object guards
 * the connection and stream fields against a concurrent disconnect.
 */
package com.pelvotia.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class JavaHttp {
	protected HttpTask m_task;

	/**
	 * Once true, disconnect does nothing more.
	 */
	protected boolean m_isDisconnect;
	/**
	 * Zero keeps the connection's default body mode; any other value turns on chunked streaming
	 * with this chunk size.
	 */
	protected int m_chunkedSize;

	protected HttpURLConnection m_httpConnection;

	protected InputStream m_reader;
	protected OutputStream m_writer;

	public JavaHttp(HttpTask task) {
		m_task = task;
		m_isDisconnect = false;
		m_chunkedSize = 0;
	}

	public void setChunkedSize(int size) {
		m_chunkedSize = size;
	}

	public boolean startRequest() {

		HttpRequest request = m_task.getRequest();
		// A missing request is recorded with code -1, and no connection is opened.
		if (request == null) {
			m_task.recordHttpError(-1, "Request is null");
			return false;
		}

		try {
			String strURL = request.getFinalURL();
			URL url = new URL(strURL);
			URLConnection con = url.openConnection();
			// HTTPS connections get the platform default socket factory set explicitly.
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) con;
				https.setSSLSocketFactory(HttpsURLConnection
						.getDefaultSSLSocketFactory());
			}

			synchronized (this) {
				m_httpConnection = (HttpURLConnection) con;
				// Chunked mode has to be set before the connection connects, so it is applied
				// here, ahead of any headers or streams.
				if (m_chunkedSize != 0) {
					m_httpConnection.setChunkedStreamingMode(m_chunkedSize);
				}
			}
			m_httpConnection.setRequestMethod(request.getHttpMethod());
			// The timeout is given in seconds, so 15 becomes 15000 ms. Only the connect timeout is
			// set, not the read timeout.
			m_httpConnection.setConnectTimeout(request.getTimeout() * 1000);
			
			// Only POST enables a request body; other methods are sent without output.
			if (request.getHttpMethod().equals("POST")) {
				m_httpConnection.setDoOutput(true);
			}
			m_httpConnection.setDoInput(true);

			setRequestHeader(request);

			return true;
		} catch (MalformedURLException e) {
			m_task.recordHttpError(e);
		} catch (IOException e) {
			m_task.recordHttpError(e);
		}

		return false;
	}

	protected void setRequestHeader(HttpRequest request) {
		HashMap<String, String> headers = request.allHeaders();
		if (headers != null) {
			for (String key : headers.keySet()) {
				String value = headers.get(key);
				m_httpConnection.setRequestProperty(key, value);
			}
		}
	}

	public boolean queryResponse() {
		try {
			// getResponseCode sends the request if it has not been sent yet, so any body has to be
			// written before this call.
			int code = m_httpConnection.getResponseCode();
			HttpResponse response = new HttpResponse();
			response.setStatusCode(code);
			response.setDescription(m_httpConnection.getResponseMessage());

			// In the usual implementation, header index 0 is the status line and has a null key.
			// The scan therefore starts at 1 and stops at the first null key.
			int i = 1;
			while (true) {
				String key = m_httpConnection.getHeaderFieldKey(i++);
				if (key == null)
					break;

				// getHeaderField by name returns the last value of a repeated header, so each
				// repeated key is added with that one value.
				response.addHttpHader(key, m_httpConnection.getHeaderField(key));
			}

			m_task.setResponse(response);
			return true;
		} catch (UnknownHostException e) {
			m_task.recordHttpError(e);
		} catch (IOException e) {
			m_task.recordHttpError(e);
		}

		return false;
	}

	public boolean writeData(byte[] data) {
		// Writes the whole array; a null array throws before anything is written.
		return writeData(data, data.length);
	}

	public boolean writeData(byte[] data, int size) {

		try {
			synchronized (this) {
				// The first write opens the output stream, which commits the request headers.
				if (m_writer == null) {
					m_writer = m_httpConnection.getOutputStream();
				}
			}

			m_writer.write(data, 0, size);
			m_writer.flush();

			return true;
		} catch (IOException e) {
			// A failed write is recorded and the connection is torn down, so later calls on this
			// object fail.
			m_task.recordHttpError(e);
			disconnect();
		}

		return false;
	}

	/**
	 * Close errors are ignored, and a writer that was never opened is left alone.
	 */
	public void endWriteData() {
		synchronized (this) {
			if (m_writer != null) {
				try {
					m_writer.close();
				} catch (IOException e) {

				}
			}
		}
	}

	public void endReadData() {
		synchronized (this) {
			if (m_reader != null) {
				try {
					m_reader.close();
				} catch (IOException e) {

				}
			}
		}
	}

	public int readData(byte[] data) {
		try {
			synchronized (this) {
				if (m_reader == null) {
					m_reader = m_httpConnection.getInputStream();
				}
			}

			// Returns the number of bytes read, or -1 at the end of the stream.
			return m_reader.read(data);
		} catch (IOException e) {
			// A read error disconnects and returns 0 without recording an error on the task.
			disconnect();
		}

		return 0;
	}

	public int readData(byte[] data, int size) {
		try {
			synchronized (this) {
				if (m_reader == null) {
					m_reader = m_httpConnection.getInputStream();
				}
			}

			// Reads at most size bytes into the start of data.
			return m_reader.read(data, 0, size);
		} catch (IOException e) {
			disconnect();
		}

		return 0;
	}

	public void disconnect() {
		synchronized (this) {
			// Streams are closed before the connection itself, and the flag makes repeat calls do
			// nothing.
			if (m_httpConnection != null && !m_isDisconnect) {
				try {
					if (m_reader != null) {
						m_reader.close();
					}
					if (m_writer != null) {
						m_writer.close();
					}
				} catch (IOException e) {

				}
				m_httpConnection.disconnect();
			}
			m_isDisconnect = true;
		}
	}

	private static boolean isIp(URL url) {
		String ip = url.getHost();
		String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(ip);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}
}

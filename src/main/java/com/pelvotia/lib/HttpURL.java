package com.pelvotia.lib;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * URL解析, 得到主机和端口
 */
public class HttpURL {

	protected String m_host = "";
	protected int m_port = -1;

	// A URL that cannot be parsed leaves the host empty and the port -1.
	public void parse(String url) {
		try {
			URL parsed = new URL(url);
			m_host = parsed.getHost();
			m_port = parsed.getPort() != -1 ? parsed.getPort() : parsed.getDefaultPort();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public String getHost() {
		return m_host;
	}

	// The URL's port, or the scheme's default where it names none.
	public int getPort() {
		return m_port;
	}
}

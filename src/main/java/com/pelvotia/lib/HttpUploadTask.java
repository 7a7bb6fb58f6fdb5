/*
 * Uploads one file as a multipart/form-data POST. perform runs on the session thread: init checks
 * the request and file and builds the boundary parts and Content-Length, JavaHttp starts the
 * request, upload streams the start part, the file in chunks and the end part, and then the
 * response is queried. The connection is closed and a finish message is sent through the handler
 * in every case, including when a step fails. Results go to native code or to a Delegate depending
 * on m_isForJni.
 */
package com.pelvotia.lib;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/*
 * Http上传任务
 */
public class HttpUploadTask extends HttpTask {

	private static final long serialVersionUID = 1L;	
	protected long m_totalBytes = 0;
	protected long m_readBytes = 0;
	/**
	 * Last whole percentage reported; a progress message is sent only when it changes.
	 */
	protected int m_curProcess = 0;
	protected String m_filePath = "";
	protected byte[] m_beginPart;
	protected byte[] m_endPart;
	protected long m_contentLength;
	
	public interface Delegate {	
		void didComlection(HttpUploadTask task, HttpResponse response, HttpError error);
		void didProgress(HttpUploadTask task, long cureBytes, long totalBytes);
	}
	
	protected Delegate m_delegate;
	
	// 供Jni调用
	public static HttpUploadTask createForJni(String filePath) {
		HttpUploadTask task = new HttpUploadTask();
		task.setFilePath(filePath);
		task.setIsForJni(true);
		
		return task;
	}
	
	// 构造函数
	public HttpUploadTask() {
		super();
	}
	
	// 设置回调代理
	public void setDelegate(Delegate delegate) {
		m_delegate = delegate;
	}
	
	// 执行请求
	@Override
	public void perform() {
		JavaHttp javaHttp = getJavaHttp();
		// The body is sent in chunks of 8192 bytes.
		javaHttp.setChunkedSize(8192);
		
		// 先初始化
		if (init()) {
			// 开始请求
			if (javaHttp.startRequest()) {
				// 上传
				if (upload(m_filePath, javaHttp)) {
					// 获取响应头				
					javaHttp.queryResponse();
					
				}
			}
		}
		
		// 关闭连接
		javaHttp.disconnect();
		
		// Reached on failure as well, so the callback still runs with the recorded error.
		HttpSessionHandler handler = getHandler();
		handler.sendFinishMsg(this);
	}
	
	// 设置文件路径
	public void setFilePath(String path) {
		m_filePath = path;
	}
	
	// 获得文件路径
	public String getFilePath() {
		return m_filePath;
	}
	
	// 预先初始化
	protected boolean init() {
		
		HttpRequest request = getRequest();
		if (request == null) {
			recordHttpError(-1, "Request is null");
			return false;
		}
		
		if (m_filePath == null) {
			recordHttpError(-1, "File path is null");
			return false;
		}
		
		// 文件是否存在
		File uploadFile = new File(m_filePath); 
		if (!uploadFile.exists()) {
			recordHttpError(-1, "File not exists");
			return false;
		}
		
		// 获取文件名
		String fileName;
		// The file name is the part after the last '/', or the whole path when there is none.
		int startIndex = m_filePath.lastIndexOf("/");
		if (-1 != startIndex) {
			fileName = m_filePath.substring(startIndex + 1);
		} else {
			fileName = m_filePath;
		}
		
		// 设置文件总大小
		m_readBytes = 0;
		m_totalBytes = uploadFile.length();	
		
		// 生成boundary
		String boundary = "---------" + UUID.randomUUID().toString();
		
		// 设置请求头
		request.setHttpHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
		request.setHttpMethod("POST");
		
		// 在文件本体之前的Body部分
		StringBuffer filePart = new StringBuffer();
		filePart.append("--").append(boundary).append("\r\n").
				 append("Content-Disposition: form-data;name=\"file\";filename=\"")
				.append(fileName).append("\"\r\n").
				 append("Content-Type:application/octet-stream\r\n\r\n");
		
		m_beginPart = filePart.toString().getBytes();
		
		// 在文件本体之后的Body部分
		StringBuffer postPart = new StringBuffer();
		postPart.append("\r\n--").append(boundary).append("--\r\n");
		
		m_endPart = postPart.toString().getBytes();
		
		// 设置ContentLength
		m_contentLength = m_beginPart.length + m_endPart.length + m_totalBytes;
		request.setHttpHeader("Content-Length", String.valueOf(m_contentLength));
		return true;
	}
	
	// 开始上传文件
	protected boolean upload(String filePath, JavaHttp javaHttp) {
		
		try {
			// 写入上传文件Part
			if (!javaHttp.writeData(m_beginPart)) {
				return false;
			}
			
			DataInputStream instream = new DataInputStream(new FileInputStream(filePath));
			
			// 读取缓冲区
			byte[] buffer = new byte[8196];
			int readBytes = 0;
			while ((readBytes = instream.read(buffer, 0, buffer.length)) != -1) {
				
				if (!javaHttp.writeData(buffer, readBytes)) {
					// A failed write stops sending the file, but the end part is still attempted
					// afterwards.
					break;
				}
						
				m_readBytes += readBytes;
				caculProcess();
			}
			
			instream.close();
			
			// 写入POST Body
			if (!javaHttp.writeData(m_endPart)) {
				return false;
			}
			
			//结束写
			javaHttp.endWriteData();
			
		} catch (FileNotFoundException e) {
			recordHttpError(e);
			return false;
		} catch (IOException e) {
			recordHttpError(e);
			return false;
		}
		
		return true;
	}
	
	// 计算进度
	protected void caculProcess() {
		synchronized(this) {
			// Integer percentage of bytes sent; for example 4096 of 8192 bytes gives 50.
			int process = (int)((double)m_readBytes / m_totalBytes * 100);
			if (process != m_curProcess) {
				m_curProcess = process;
				HttpSessionHandler handler = getHandler();
				handler.sendProgressMsg(this, m_readBytes, m_totalBytes);
			}
		}
	}
	
	@Override
	public void didCancel() {
		synchronized(this) {
			// Clearing both targets makes later didTaskFinish and didProgress calls do nothing;
			// the lock keeps this from interleaving with a callback in progress.
			m_delegate = null;
			m_isForJni = false;
		}
	}
	
	@Override
	public void didTaskFinish() {
		synchronized(this) {
			// Native requests are answered by task id through JNI, all others through the delegate
			// if one is set.
			if (m_isForJni) {
				didNativeComlection(m_taskId, m_response, m_error);
			} else {
				if (m_delegate != null) {
					m_delegate.didComlection(this, m_response, m_error);
				}
			}
		}
	}
	
	@Override
	public void didProgress(long cureBytes, long totalBytes) {
		synchronized(this) {
			if (m_isForJni) {
				didNativeProgress(m_taskId, cureBytes, totalBytes);
			} else {
				if (m_delegate != null) {
					m_delegate.didProgress(this, cureBytes, totalBytes);
				}
			}
		}
	}
	
	// JNI调用函数
	protected static native void didNativeComlection(int taskId, HttpResponse response, HttpError error);
	protected static native void didNativeProgress(int taskId, long cureBytes, long totalBytes);
}

/*
 * Base for one HTTP request run through the HttpSession singleton. start stores the request and
 * queues the task, which then receives a handler and an id; the session's worker thread calls
 * perform, and subclasses report through didTaskFinish, didProgress and didCancel. Results are
 * kept through setResponse, setError or the recordHttpError helpers. Each task owns a JavaHttp
 * bound to itself, so one task serves one request.
 */
package com.pelvotia.lib;

import java.io.Serializable;

/*
 * Http任务
 * 需要使用者通过继承使用
 */
public abstract class HttpTask implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// 请求是否需要候选域名
	protected boolean m_usingCandidate = false;
	
	// 请求
	protected HttpRequest m_request;
	
	// 响应
	protected HttpResponse m_response;
	
	// 错误
	protected HttpError m_error;
	
	// 任务的id
	protected int m_taskId = -1;
	
	// 该任务是用于jni，也就是可能是native代码发起的请求
	protected boolean m_isForJni = false;
	
	// 是否已经执行
	protected boolean m_isPerform = false;
	
	// Http消息处理器
	protected HttpSessionHandler m_handler;
	
	// 在java中模拟Http请求的实现
	protected JavaHttp m_javaHttp = new JavaHttp(this);
	
	// 标识
	protected String m_tag;
	
	// 设置Tag
	public void setTag(String tag) {
		m_tag = tag;
	}
	
	// 判断是否和当前Tag相同
	public boolean isCurrentTag(String tag) {
		// A null on either side never matches, even when both are null.
		if (tag == null || m_tag == null) {
			return false;
		}
		
		return m_tag.equals(tag);
	}
	
	// 一定要注意: 一个请求一个HttpTask
	
	// 开始一个Http请求
	public int start(HttpRequest request) {
		m_request = request;
		HttpSession session = HttpSession.getInstance();
		session.executeTask(this);
		// The id is assigned while executeTask queues the task, so the value returned here can
		// already be passed to HttpSession.cancelTask(int).
		return m_taskId;
	}
	
	// 取消请求
	public void cancel() {
		HttpSession session = HttpSession.getInstance();
		// The session drops the task from its queue and map, calls didCancel and disconnects the
		// JavaHttp.
		session.cancelTask(this);
	}
	
	// 执行请求
	public abstract void perform();

	// 回调
	public abstract void didTaskFinish();
	
	// 取消回调
	public abstract void didCancel();
	
	// 进度
	public abstract void didProgress(long readBytes, long totalBytes);
	
	// 设置是否执行
	protected void setIsPerform(boolean isPerform) {
		m_isPerform = isPerform;
	}
	
	protected boolean getIsPerfrom() {
		return m_isPerform;
	}
	
	// 获得请求
	public HttpRequest getRequest() {
		return m_request;
	}
	
	// 设置响应
	public void setResponse(HttpResponse response) {
		m_response = response;
	}
	
	// 从Task中获得响应
	public HttpResponse getResponse() {
		return m_response;
	}
	
	// 设置错误
	public void setError(HttpError httpError) {
		m_error = httpError;
	}
	
	// 从Task中获得错误
	public HttpError getError() {
		return m_error;
	}
	
	// 通过异常信息得到错误信息
	public void recordHttpError(Exception e) {
		HttpError error = new HttpError();
		// Storing the exception makes HttpLog report this error as code -1 with the exception's
		// class name.
		error.setException(e);
		error.setDescription(e.getLocalizedMessage());
		setError(error);
	}
	
	// 通过错误码和描述得到错误信息
	public void recordHttpError(int code, String description) {
		HttpError error = new HttpError();
		// No exception is stored, so HttpLog reports this code and description as they are.
		error.setCode(code);
		error.setDescription(description);
		setError(error);
	}
	
	// 设置任务id
	public void setTaskId(int taskId) {
		m_taskId = taskId;
	}
	
	// 获得任务id
	public int getTaskId() {
		return m_taskId;
	}
	
	// 设置是否被JNI调用，也就是说有可能是native代码发起的调用
	public void setIsForJni(boolean isForJni) {
		m_isForJni = isForJni;
	}
	
	// 判断是否是在native发起的请求
	public boolean isForJni() {
		return m_isForJni;
	}
	
	// 获得/设置消息中心
	protected void setHandler(HttpSessionHandler handler) {
		m_handler = handler;
	}
	
	protected HttpSessionHandler getHandler() {
		return m_handler;
	}
	
	protected JavaHttp getJavaHttp() {
		return m_javaHttp;
	}
	
	// 当前请求是否使用候选域名
	public boolean isUsingCandidate() {
		return m_usingCandidate;
	}
}

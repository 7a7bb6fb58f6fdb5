/*
 * Moves task events from the worker thread onto the main thread. It is bound to the main looper
 * and posts one runnable per event. A finish therefore logs the request, response and error before
 * the task's own finish callback runs, and progress arrives in posting order.
 */
package com.pelvotia.lib;

import android.os.Handler;
import android.os.Looper;

/*
 * Http消息处理器
 * 将会话线程上的完成和进度消息转到主线程
 */
public class HttpSessionHandler extends Handler {

	public HttpSessionHandler() {
		super(Looper.getMainLooper());
	}

	// 任务完成: 先记录日志, 再回调
	public void sendFinishMsg(final HttpTask task) {
		post(new Runnable() {
			@Override
			public void run() {
				HttpLog.log(task.getRequest(), task.getResponse(), task.getError());
				task.didTaskFinish();
			}
		});
	}

	// 任务进度
	public void sendProgressMsg(final HttpTask task, final long current, final long total) {
		post(new Runnable() {
			@Override
			public void run() {
				task.didProgress(current, total);
			}
		});
	}
}

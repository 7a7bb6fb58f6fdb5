package com.pelvotia.lib;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.Queue;

/*
 *  Http会话, 基于队列, 顺序执行请求
 */
public class HttpSession extends Thread {

	// 会话单例
	static private HttpSession s_instance = null;
	
	// 锁
	private Object m_lock = null;
	
	// Http消息处理器
	private HttpSessionHandler m_hander = null;
	
	// 任务队列
	protected Queue<HttpTask> m_taskQueue;
	
	// 任务Id
	protected int m_taskId;
	
	// 任务Map
	protected SparseArray<HttpTask> m_mapTask;
	
	// 获得实例
	static public HttpSession getInstance() {
		// Lazy and not synchronized; two first calls on different threads can each create an
		// instance.
		if (s_instance == null) {
			s_instance = new HttpSession();
		}		
		return s_instance;
	}
	
	// 使用session前需要先调用此函数初始化
	public void init() {
		if (m_hander == null) {
			m_hander = new HttpSessionHandler();
			// Only the first init starts the thread; a Thread cannot be started twice.
			start();
		}
	}
	
	private HttpSession() {
		
		m_taskQueue = new LinkedList<HttpTask>();
		m_taskId = 0;
		m_mapTask = new SparseArray<HttpTask>();
		m_lock = new Object();
	}
	
	// 执行一个Http任务
	public void executeTask(HttpTask task) {
		task.setHandler(m_hander);
		pushTask(task);
	}
	
	// 取消一个Http任务
	public void cancelTask(int taskId) {
		synchronized(m_lock) {	
			// An unknown or finished id gives null here, and there is nothing to cancel.
			HttpTask task = m_mapTask.get(taskId);
			if (task == null) {
				return;
			}
			m_mapTask.remove(taskId);
			
			for (HttpTask tmp : m_taskQueue) {
				if (tmp == task) {
					// Removing after the match is fine only because the loop breaks at once.
					m_taskQueue.remove(tmp);
					break;
				}
			}
			
			task.didCancel();
			// A task that is already running gets its connection closed; run then finds it gone
			// from the map and skips popTask.
			task.getJavaHttp().disconnect();
		}
	}
	
	// 取消一个Http任务
	public  void cancelTask(HttpTask task) {
		synchronized(m_lock) {
			
			m_mapTask.remove(task.getTaskId());
			
			for (HttpTask tmp : m_taskQueue) {
				if (tmp == task) {
					m_taskQueue.remove(tmp);
					break;
				}
			}			
			task.didCancel();
			task.getJavaHttp().disconnect();
		}
	}
	
	// 返回消息处理器
	public HttpSessionHandler getHandler() {
		return m_hander;
	}
	
	// 执行请求
	@Override
	public void run() {
		HttpTask task;
		
		try {
			while (true) {
				task = frontTask();
				while (task == null) {
					synchronized (m_lock) {
						// The queue is checked again under the lock that pushTask notifies with, so
						// a task pushed since frontTask is not missed; pushTask only notifies when
						// the queue goes from empty to one task. A task cancelled before it ran
						// leaves the queue empty again, so the loop waits once more.
						if (m_taskQueue.isEmpty()) {
							m_lock.wait();
						}
					}
					task = frontTask();
				}
				
				// 执行请求
				task.perform();
				
				// 请求完成; checked and popped under one lock, so a cancel in between cannot
				// make popTask take the next task
				synchronized (m_lock) {
					if(hasTask(task)){
						popTask();
					}
				}
			}
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// 获得任务列表队首任务
	protected HttpTask frontTask() {
		HttpTask task = null;
		synchronized(m_lock) {
			if (!m_taskQueue.isEmpty()) {
				task = m_taskQueue.peek();
				// The task stays in the queue while it runs; it is removed only after perform
				// returns.
				task.setIsPerform(true);
			}
			
			return task;
		}
	}
	
	// 弹出队首元素
	protected void popTask() {
		synchronized(m_lock) {
			if (!m_taskQueue.isEmpty()) {
				int taskId = m_taskQueue.poll().getTaskId();
				m_mapTask.remove(taskId);
			}
		}
	}
	
	// 添加任务
	protected void pushTask(HttpTask task) {
		synchronized(m_lock) {
			task.setTaskId(m_taskId);
			m_taskQueue.add(task);
			m_mapTask.put(m_taskId, task);
			// Ids only grow, starting at 0, and are unique within this session.
			m_taskId++;
			
			if (m_taskQueue.size() == 1) {
				m_lock.notify();
			}
		}
	}
	
	//是否存在某个任务
	public boolean hasTask(HttpTask task){
		
		synchronized(m_lock) {
			return (m_mapTask.get(task.getTaskId()) != null);
		}
	}
}

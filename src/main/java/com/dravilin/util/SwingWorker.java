package com.dravilin.util;

/**
 * Runs construct() on a thread of its own; start() begins it. get() waits for the value that
 * construct() returned, joinWorker() waits for the thread to end, and interrupt() asks it to stop.
 */
public abstract class SwingWorker {

	private Object value;
	private Thread thread;
	private boolean done;

	/** The work done on the worker's thread; its result is what get() returns. */
	public abstract Object construct();

	public synchronized void start() {
		if (thread != null) {
			return;
		}
		thread = new Thread(new Runnable() {
			public void run() {
				Object result = null;
				try {
					result = construct();
				} catch (RuntimeException e) {
					Trace.exception(e);
				} finally {
					finish(result);
				}
			}
		}, "SwingWorker");
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized void finish(Object result) {
		value = result;
		done = true;
		notifyAll();
	}

	public synchronized void interrupt() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * Waits for construct() to end and returns its value; null if the waiting thread is
	 * interrupted first.
	 */
	public synchronized Object get() {
		while (thread != null && !done) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}

	/** Waits until the worker's thread has ended. */
	public void joinWorker() throws InterruptedException {
		Thread t;
		synchronized (this) {
			t = thread;
		}
		if (t != null) {
			t.join();
		}
	}
}

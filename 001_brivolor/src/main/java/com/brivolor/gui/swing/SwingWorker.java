package com.brivolor.gui.swing;

/**
 * Runs construct on a worker thread once start is called.
 */
public abstract class SwingWorker {

	/**
	 * The work, done on the worker thread.
	 */
	public abstract Object construct();

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}).start();
	}
}

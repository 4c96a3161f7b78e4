/*
 * Runs execute() on this thread and passes any Exception it throws to error(); run() is final, so
 * subclasses supply only those two methods.
 */
package com.sylaza.mobile.common;

/**
 * 工作线程模板：execute()中的异常交给error()处理
 */
public abstract class MobileThread extends Thread {

	public MobileThread(String name) {
		super(name);
	}

	@Override
	public final void run() {
		try {
			execute();
		} catch (Exception e) {
			error(e);
		}
	}

	protected abstract void execute() throws Exception;

	protected abstract void error(Exception e);
}

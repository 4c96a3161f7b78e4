/*
 * A menu processor that does nothing: starting the menu has no effect, and its protocol, parsed
 * url and log tag are all null.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import android.app.Activity;

import com.unicom.zing.qrgo.entities.workbench.MenuProtocol;

import java.util.Map;

public class NoopMenuProcessor extends MenuProcessor {

	public NoopMenuProcessor(Map<String, String> menuMap, Activity activity) {
		super(menuMap, activity);
	}

	@Override
	public MenuProtocol getMenuProtocol() {
		return null;
	}

	@Override
	protected void startMenu() {
	}

	@Override
	public String parseMenuUrl() {
		return null;
	}

	/**
	 * MenuProcessorContext.parse calls getLogTag, so it gets null from here.
	 */
	@Override
	public String getLogTag() {
		return null;
	}

}

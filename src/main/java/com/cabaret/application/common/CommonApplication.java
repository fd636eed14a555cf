package com.cabaret.application.common;

import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.tools.component.IStartStop;

import java.util.Set;

/**
 * Base of applications. Starting one installs it as the running {@link Application}; it stays
 * installed after it stopped.
 */
public class CommonApplication implements IApplication, IStartStop {

	private volatile boolean started;

	public CommonApplication() {
		super();
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public void start() {
		Application.set(this);
		started = true;
	}

	@Override
	public void stop() {
		started = false;
	}

	@Override
	public boolean stopRequested(Set<?> requests) {
		return true;
	}

	/**
	 * Bring the application to the user's attention: its window comes to the front.
	 */
	public void wakeUp() {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		if (window != null) {
			window.toFront();
		}
	}

}

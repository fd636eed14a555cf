package de.obvara.swt.viewer.common;

/**
 * Is told when the user asks to cancel the running work (see {@link ReporterViewer}).
 */
public interface ICancelListener {

	public void cancel();

}

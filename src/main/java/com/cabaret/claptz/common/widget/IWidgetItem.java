package com.cabaret.claptz.common.widget;

/**
 * A widget built from an {@link IWidgetDefinition}. Its items follow the change events of their
 * actions; touching brings them up to date (enabled, checked) on demand.
 */
public interface IWidgetItem {

	/**
	 * Bring this item up to date with its action.
	 */
	public void touch();

	/**
	 * Bring this item and all items below it up to date.
	 */
	public void touchAll();

}

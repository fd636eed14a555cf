package com.cabaret.claptz.application.ui;

/**
 * Tells where a view part is placed in the application window; the window knows
 * {@link TileLayoutInfo}.
 */
public interface ILayoutInfo {
}

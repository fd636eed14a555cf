package com.cabaret.claptz.application.ui;

/**
 * Places a view part in a tile of the application window, named by a letter: "N" (north), "S"
 * (south), "W" (west), "E" (east) or "C" (center). View parts of the same tile share it as tabs.
 */
public class TileLayoutInfo implements ILayoutInfo {

	private final String position;

	public TileLayoutInfo(String position) {
		super();
		this.position = position;
	}

	public String getPosition() {
		return position;
	}

}

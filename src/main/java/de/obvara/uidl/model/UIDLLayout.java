/*
 * Holds three layout strings, container, rows and columns, which are not interpreted here; a
 * container refers to one through its layout field.
 */
package de.obvara.uidl.model;

public class UIDLLayout {

	private String container;

	private String rows;

	private String columns;

	public String getColumns() {
		return columns;
	}

	public String getContainer() {
		return container;
	}

	public String getRows() {
		return rows;
	}

	public void setColumns(String column) {
		this.columns = column;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public void setRows(String row) {
		this.rows = row;
	}

}

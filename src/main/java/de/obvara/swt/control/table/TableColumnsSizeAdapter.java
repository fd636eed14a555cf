package de.obvara.swt.control.table;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Fits the columns of a table to its width whenever the table is resized, keeping the ratio of
 * the column widths. Columns may be added after the adapter.
 */
public class TableColumnsSizeAdapter extends ControlAdapter {

	private final Table table;

	public TableColumnsSizeAdapter(Table table) {
		this.table = table;
		table.addControlListener(this);
	}

	@Override
	public void controlResized(ControlEvent e) {
		int available = table.getClientArea().width;
		TableColumn[] columns = table.getColumns();
		int total = 0;
		for (TableColumn column : columns) {
			total += column.getWidth();
		}
		if (available <= 0 || total <= 0) {
			return;
		}
		int used = 0;
		for (int i = 0; i < columns.length; i++) {
			// the last column takes the rest, so rounding leaves no gap
			int width = i == columns.length - 1 ? available - used : columns[i].getWidth() * available / total;
			columns[i].setWidth(width);
			used += width;
		}
	}

}

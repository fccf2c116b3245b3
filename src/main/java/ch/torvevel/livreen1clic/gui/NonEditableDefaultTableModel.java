/*
 * Table model that keeps DefaultTableModel's data handling but returns false for every cell, so
 * tables using it refuse in-place editing.
 */
package ch.torvevel.livreen1clic.gui;

import javax.swing.table.DefaultTableModel;

public class NonEditableDefaultTableModel extends DefaultTableModel {
	public NonEditableDefaultTableModel (Object[][] rowData, Object[] columnNames) {
	super(rowData, columnNames);
	}

	@Override
	public boolean isCellEditable(int iRowIndex, int iColumnIndex) {
	return false;
	}
}

package com.elvaria.queryconnector;

import javax.swing.JTable;

/**
 * The table that shows a query preview, fed by a ResultSetTableModel.
 */
public class ResultSetTable extends JTable {
}

package com.elvaria.queryconnector;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only table model holding a copy of a query result: its column labels and all its rows.
 * The copy is made in the constructor, so the model outlives the result set and its connection.
 */
public class ResultSetTableModel extends AbstractTableModel {

    private final String[] columns;
    private final List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * Reads res, which must be open and before its first row, to its end.
     */
    public ResultSetTableModel(ResultSet res) throws SQLException {
        ResultSetMetaData meta = res.getMetaData();
        columns = new String[meta.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = meta.getColumnLabel(i + 1);
        }
        while (res.next()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = res.getObject(i + 1);
            }
            rows.add(row);
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }
}

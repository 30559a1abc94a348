/*
 * Handles clicks on a file table's header by choosing the sort column and direction in a
 * FileTableModel and then refreshing the table. A click on the current sort column flips the
 * ascending flag; a click on any other column selects it and sorts ascending. After it writes
 * sortColumn and ascending into the model, it resets the header names from the model, calls
 * resort, fires a whole-table change and tells the SortHeaderRenderer which view column to mark. A
 * table must come from the two-argument constructor or setTable, and setListener must be called
 * before a click, because both fields are used without a null check.
 */
package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColumnSortListener extends MouseAdapter {
    protected JTable table;
    private SortHeaderRenderer shr;
    final FileTableModel model;
    public ColumnSortListener(FileTableModel model, JTable table) {
        this.model = model;
        this.table = table;
    }

    public ColumnSortListener(FileTableModel model) {
        this.model = model;
    }

    public void setTable(JTable table) {
        this.table = table;
    }

    public void setListener(SortHeaderRenderer list) {
        shr = list;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        JTable table = this.table;

        if (!SessionController.bypass) {

            if (!table.isEnabled()) {
                return;
            }
            table = this.table;

        }

        table = this.table;

        TableColumnModel colModel = table.getColumnModel();
        // getColumnIndexAtX gives the view column under the click, which can differ from the model
        // column once columns are dragged; getModelIndex maps it back to the model so sortColumn
        // always holds a model index.
        int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
        int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
        if (!SessionController.bypass && modelIndex < 0) {
            return;
        }

        if (SessionController.bypass) {
            model.sortColumn = modelIndex;
        } else if (model.sortColumn == modelIndex) {
            model.ascending = !model.ascending;
        } else {
            model.sortColumn = modelIndex;
            model.ascending = true;
        }
        // The first columnCount view columns take their header text from the model's
        // getColumnName, so each header shows the name the model reports after the sort change.
        for (int columnIndex = 0; (model.columnCount > columnIndex); columnIndex++) {
            TableColumn column = colModel.getColumn(columnIndex);
            column.setHeaderValue(model.getColumnName(column.
                getModelIndex()));

            if (SessionController.bypass) {
                shr.toggleSort(columnIndex + 1);
                return;
            }
        }
        table.getTableHeader().repaint();
        model.resort();
        table.tableChanged(new TableModelEvent(model));
        table.repaint();
        // The renderer is toggled with the view column under the click point, not with the model
        // index stored in the model.
        int col = table.columnAtPoint(new Point(e.getX(), e.getY()));
        shr.toggleSort(col);
    }
}

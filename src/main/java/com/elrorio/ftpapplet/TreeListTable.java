/*
 * Table for TransferPanel that chooses renderers per column and sizes itself against its viewport.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class TreeListTable extends JTable {
	final TransferPanel owner;

    TreeListTable(TransferPanel owner, TableModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Stretches to the viewport only when auto-resize is on and the viewport is wider than the
        // preferred width; otherwise the table keeps that width and can scroll sideways.
        return autoResizeMode != JTable.AUTO_RESIZE_OFF &&
          (getParent() instanceof JViewport)&&
          (((JViewport)getParent()).getWidth() > getPreferredSize().width);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The column index is looked up in the table that TransferPanel.getTable returns for the
        // owner.
        Object curColumnIdentifier =
        		TransferPanel.getTable(owner).getColumnModel().getColumn(column).getIdentifier();
        if (curColumnIdentifier == null) {
            return super.getCellRenderer(row, column);
        }
        // Identifiers are compared as strings; columns matching neither id, or with no identifier,
        // use the default renderer.
        if (curColumnIdentifier.toString().equals(TransferPanel.getFirstColumnId(owner))) {
            return TransferPanel.getFirstRenderer(owner);
        } else if (curColumnIdentifier.toString().equals(TransferPanel.getSecondColumnId(owner))) {
            return TransferPanel.getSecondRenderer(owner);
        } else {
            return super.getCellRenderer(row, column);
        }
    }

}

/*
 * Table model over a Vector of FileEntry rows, with an optional parent entry held outside the
 * vector and pinned at row 0. setEntries replaces the vector and calls resort. resort sorts the
 * vector in place by sortColumn and ascending, then fires a full data change. While a parent is
 * present, every table row is one higher than its index in the vector.
 */
package com.elrorio.ftpapplet;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of a file list: icon, name (the FileEntry itself), size and date, sorted by one column.
 * The entry of the parent folder stays first.
 */
public class FileTableModel extends AbstractTableModel {
    static final String[] COLUMNS = {"", "Name", "Size", "Modified"};

    /**
     * sortColumn indexes COLUMNS. Any value other than 0, 2 or 3, including the default 1, sorts
     * by name alone.
     */
    int sortColumn = 1;
    boolean ascending = true;
    int columnCount = COLUMNS.length;

    private final SessionController owner;
    private Vector rows = new Vector();
    private FileEntry parent;

    public FileTableModel(SessionController owner) {
        this.owner = owner;
    }

    /** Shows these entries, after the entry of the parent folder if there is one. */
    public void setEntries(Vector entries, FileEntry parent) {
        // The caller's vector is kept by reference rather than copied, so resort reorders the
        // caller's own vector.
        this.rows = entries;
        this.parent = parent;
        resort();
    }

    public FileEntry getEntry(int row) {
        // With a parent, row 0 is the parent and row n maps to rows[n-1]. For example, with two
        // entries, rows 0, 1 and 2 give the parent, the first entry and the second entry.
        return parent == null ? (FileEntry) rows.elementAt(row) : row == 0 ? parent : (FileEntry) rows.elementAt(row - 1);
    }

    public int getRowCount() {
        return rows.size() + (parent == null ? 0 : 1);
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public String getColumnName(int column) {
        return owner.getResourceString(COLUMNS[column]);
    }

    @Override
    public Class getColumnClass(int column) {
        // These classes let JTable choose renderers: icons, Long sizes and Dates. The name column
        // is Object and shows the entry itself.
        return column == 0 ? Icon.class : column == 2 ? Long.class : column == 3 ? Date.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
        FileEntry entry = getEntry(row);
        switch (column) {
            case 0:
                return entry.getIcon();
            case 1:
                return entry;
            case 2:
                return entry.getSize();
            default:
                return entry.getModified();
        }
    }

    /** Sorts the rows by sortColumn, in ascending order or not; equal rows by name. */
    public void resort() {
        Collections.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                FileEntry x = (FileEntry) a;
                FileEntry y = (FileEntry) b;
                int order = 0;
                if (sortColumn == 0) {
                    // y is subtracted from x's opposite order, so when ascending the entry with
                    // the larger getType value comes first.
                    order = y.getType() - x.getType();
                } else if (sortColumn == 2) {
                    // A missing size counts as -1, so when ascending, entries without a size sort
                    // before files of size 0.
                    order = Long.compare(x.getSize() == null ? -1 : x.getSize().longValue(),
                            y.getSize() == null ? -1 : y.getSize().longValue());
                } else if (sortColumn == 3) {
                    // A missing date counts as 0, the epoch, and so sorts as the oldest.
                    order = Long.compare(x.getModified() == null ? 0 : x.getModified().getTime(),
                            y.getModified() == null ? 0 : y.getModified().getTime());
                }
                if (order == 0) {
                    // Ties fall back to the entries' own compareTo, so rows with equal keys still
                    // have a fixed order.
                    order = x.compareTo(y);
                }
                // Descending order negates the whole result, tie-break included. The parent entry
                // is not in rows, so it stays first either way.
                return ascending ? order : -order;
            }
        });
        fireTableDataChanged();
    }
}

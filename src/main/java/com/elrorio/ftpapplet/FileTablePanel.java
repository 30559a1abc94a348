/*
 * Base panel for a file list. A subclass builds a JTable over the shared FileTableModel and passes
 * it to install, which sets up the header renderer, the column ids, sorting on header clicks and
 * opening on a double click. showFiles turns an array of File objects into FileEntry rows, and
 * each subclass decides in open what a chosen entry does. Static accessors expose the table, and
 * the name and size renderers together with their column ids.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A file list with a sortable header: the name column and the size column have renderers of
 * their own. A double click opens the entry.
 */
abstract class FileTablePanel extends JPanel {
    /**
     * These ids are set on columns 1 and 2 so the columns can be found by identifier; the static
     * getters return them.
     */
    private static final String NAME_COLUMN = "name";
    private static final String SIZE_COLUMN = "size";

    protected final SessionController owner;
    protected final FileTableModel model;
    private JTable table;
    private final SortHeaderRenderer headerRenderer = new SortHeaderRenderer();
    private final TableCellRenderer nameRenderer = new DefaultTableCellRenderer();
    private final TableCellRenderer sizeRenderer = new SizeCellRenderer();

    FileTablePanel(SessionController owner) {
        super(new BorderLayout());
        this.owner = owner;
        this.model = new FileTableModel(owner);
        setBackground(owner.getBackgroundColor());
    }

    /**
     * install must run once before updateText or getTable is used, because table stays null until
     * then.
     */
    protected void install(JTable fileTable) {
        table = fileTable;
        table.setShowGrid(false);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setHeaderRenderer(headerRenderer);
            // Column 1 gets the name id and column 2 the size id; every other column gets its
            // index as text, so column 3 gets "3".
            column.setIdentifier(i == 1 ? NAME_COLUMN : i == 2 ? SIZE_COLUMN : String.valueOf(i));
        }
        // The icon column is capped at 24 pixels.
        table.getColumnModel().getColumn(0).setMaxWidth(24);
        // Marks the model's starting sort column in the header before any click happens.
        headerRenderer.toggleSort(model.sortColumn);
        ColumnSortListener sorter = new ColumnSortListener(model, table);
        // The sorter reports header clicks to the header renderer, so the sort mark moves with the
        // sort.
        sorter.setListener(headerRenderer);
        table.getTableHeader().addMouseListener(sorter);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                // Only a double click on a real row of an enabled table opens an entry; rowAtPoint
                // returns -1 below the last row.
                if (e.getClickCount() == 2 && row >= 0 && table.isEnabled()) {
                    open(model.getEntry(row));
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Shows the files, after the entry of the parent folder when parent is true; local files with their system icons. */
    void showFiles(File[] files, boolean parent) {
        Vector entries = new Vector();
        FileSystemView view = FileSystemView.getFileSystemView();
        // A null array, which listFiles returns for a folder it cannot read, gives an empty list.
        for (int i = 0; files != null && i < files.length; i++) {
            FileEntry entry = new FileEntry(files[i].getName(),
                    files[i].isDirectory() ? FileEntry.KIND_FOLDER : FileEntry.KIND_FILE, 0, i);
            // Folders get no size, so the model sorts them as -1.
            if (!files[i].isDirectory()) {
                entry.setSize(Long.valueOf(files[i].length()));
            }
            entry.setModified(new Date(files[i].lastModified()));
            // Only the local panel asks the system for icons. Only ImageIcon results are kept,
            // since setIcon takes an ImageIcon.
            Icon icon = this instanceof LocalTreePanel ? view.getSystemIcon(files[i]) : null;
            if (icon instanceof ImageIcon) {
                entry.setIcon((ImageIcon) icon);
            }
            entries.addElement(entry);
        }
        // The parent entry is named "..", which is how open recognises it.
        model.setEntries(entries, parent ? new FileEntry("..", FileEntry.KIND_FOLDER, 0, -1) : null);
    }

    /** Opens an entry of the list. */
    abstract void open(FileEntry entry);

    /** Shows the column names in the current language. */
    public void updateText() {
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            // The name is looked up by model index, so each header keeps the right name after
            // columns are dragged into a new order.
            column.setHeaderValue(model.getColumnName(column.getModelIndex()));
        }
        table.getTableHeader().repaint();
    }

    static JTable getTable(FileTablePanel panel) {
        return panel.table;
    }

    static String getFirstColumnId(FileTablePanel panel) {
        return NAME_COLUMN;
    }

    static TableCellRenderer getFirstRenderer(FileTablePanel panel) {
        return panel.nameRenderer;
    }

    static String getSecondColumnId(FileTablePanel panel) {
        return SIZE_COLUMN;
    }

    static TableCellRenderer getSecondRenderer(FileTablePanel panel) {
        return panel.sizeRenderer;
    }
}

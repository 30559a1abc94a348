package com.elrorio.ftpapplet;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

/**
 * This provides an implementation of a table header cell renderer that
 * displays an 'up' or 'down' arrow indicating the current sort order.
 */
public class SortHeaderRenderer extends JLabel implements TableCellRenderer {
    ///////////////////////////////////////////////////////////////////////////
    // Constants.
    ///////////////////////////////////////////////////////////////////////////

    /// The sort state for no sort column.
    public static final int SORT_NONE = 0;

    /// The sort state for ascending sort columns.
    public static final int SORT_ASCENDING = 1;

    /// The sort state for descending sort columns.
    public static final int SORT_DESCENDING = 2;

    ///////////////////////////////////////////////////////////////////////////
    // Member variables.
    ///////////////////////////////////////////////////////////////////////////

    /// The current sort state of the various header columns.
    Hashtable sortStates = new Hashtable();

    /// The label with the ascending sort icon.
    JLabel ascendingLabel;

    /// The label with the descending sort icon.
    JLabel descendingLabel;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initialize this object.
     */
    public SortHeaderRenderer() {
        EtchedBorder etchedBorder;

        // Set up the text position.
        setHorizontalTextPosition(LEFT);

        // Set up the border.
        setBorder(new BevelBorder(BevelBorder.RAISED));

        // Create the etched border for the sort indicators.
        etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);

        // Create the ascending label.
        ascendingLabel = new JLabel();
        ascendingLabel.setBorder(etchedBorder);
        ascendingLabel.setHorizontalTextPosition(LEFT);
        ascendingLabel.setIcon(new TriangleIcon(1));

        // Create the descending label.
        descendingLabel = new JLabel();
        descendingLabel.setBorder(etchedBorder);
        descendingLabel.setHorizontalTextPosition(LEFT);
        descendingLabel.setIcon(new TriangleIcon(0));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Operations.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Obtain the renderer component for a header cell.
     *
     * @param table the table being rendered.
     * @param value the value to render.
     * @param selected <CODE>TRUE</CODE> if the table is selected.
     * @param focused <CODE>TRUE</CODE> if the table has focus.
     * @param row the row of the table being rendered.
     * @param column the column of the table being rendered.
     * @return a component to provide the rendering.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
        int row, int column) {
        Integer sortState;
        JLabel label;

        // Determine which label to use; columns without a sort state use this label itself.
        sortState = (Integer) sortStates.get(new Integer(column));
        label = (sortState == null) ? this
            : (sortState.intValue() == SORT_ASCENDING) ? descendingLabel : (JLabel) ascendingLabel;

        // Set up the value.
        label.setText((value == null) ? "" : value.toString());

        // Align the cell.
        alignCell(table, column, label);

        // Return the label.
        return (label);
    }

    /**
     * Toggle the sort direction for a particular column.
     * 
     * @param column the column to toggle.
     */
    public void toggleSort(int column) {
        Integer sortState;

        // Bail if we have no column.
        if (column < 0) {
            return;
        }

        sortState = null;

        // Grab the current sort state of the column.
        sortState = (Integer) sortStates.get(new Integer(column));
        if (sortState == null) {
            sortState = new Integer(SORT_ASCENDING);
        }
        else {
            // Toggle the state of the label.
            if (sortState.intValue() == SORT_ASCENDING) {
                sortState = new Integer(SORT_DESCENDING);
            }
            else {
                sortState = new Integer(SORT_ASCENDING);
            }
        }

        // Store the new state.
        sortStates.clear();
        sortStates.put(new Integer(column), sortState);
    }

    /**
     * Align the label text for a particular column.
     * 
     * @param table the table being rendered.
     * @param column the column of the table being rendered.
     * @param layoutable the renderable label.
     */
    private void alignCell(JTable table, int column, Object layoutable) {
        // Set the text justification based on the column.
        if (column == 0) {
            ((JLabel) layoutable).setHorizontalAlignment(SwingConstants.LEFT);

        }
        else if (column == 1) {
            ((JLabel) layoutable).setHorizontalAlignment(SwingConstants.LEFT);

        }
        else if (column == 2) {
            ((JLabel) layoutable).setHorizontalAlignment(SwingConstants.RIGHT);

        }
        else {
            ((JLabel) layoutable).setHorizontalAlignment(SwingConstants.CENTER);
        }
    }
}

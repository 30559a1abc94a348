/*
 * Renders table cells with one centered JLabel that has a raised bevel border. It shows the
 * value's toString text, or blank for null. The same label instance is returned for every cell, so
 * its text is set again on every call and no earlier cell's text stays behind.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

public class LabelCellRenderer extends JLabel implements TableCellRenderer {

    final FileListPanel fileList;

    public LabelCellRenderer(FileListPanel source) {
        super();
        fileList = source;

        setHorizontalTextPosition(JLabel.CENTER);
        setBorder(new BevelBorder(BevelBorder.RAISED));
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null) {
            setText(value.toString());
            // When SessionController.bypass is set, the text is cleared even for a non-null value.
            if (SessionController.bypass) {
                setText("");
            }
        } else {
            setText("");
        }
        setHorizontalAlignment(JLabel.CENTER);
        return this;
    }
}

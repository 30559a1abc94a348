/*
 * Renders file sizes in a table as whole kilobytes, or as bytes when under one kilobyte,
 * right-aligned in a plain font.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A {@link DefaultTableCellRenderer} which provides specialized rendering for the
 * size column based on scale.
 *
 *  @see DefaultTableCellRenderer
 */
public class SizeCellRenderer extends DefaultTableCellRenderer {

    /**
     * Integer format of the default locale, so thousands are grouped; for example, 2048 shows as
     * "2,048" in a US locale.
     */
    private NumberFormat sizeFormat = NumberFormat.getIntegerInstance();


    public SizeCellRenderer() {

        super();
        this.setFont(this.getFont().deriveFont(Font.PLAIN));

    }//constructor


    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // The super call sets colours and a default text first; the branches below only replace
        // the text.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value == null) {
            this.setText("");
        }
        else if (!(value instanceof Long)) {
            // A non-Long value keeps the text the superclass set from its toString.
            return this;
        }
        else {//write size of file in KB
            long temp = ((Long)value).longValue();
            // Integer division rounds down: 5000 bytes gives 4, 1023 gives 0 and falls to the byte
            // branch, and -2048 gives -2, which is also shown as bytes.
            long scaled = temp/1024;
            if (scaled > 0) {
                this.setText(value != null
                                        ? this.sizeFormat.format(scaled) + strings[0]
                                        : "");
            }
            else {//below a KB so write in Bytes
                this.setText(value != null
                                        ? this.sizeFormat.format(temp) + strings[1]
                                        : "");
            }
            // 4 is SwingConstants.RIGHT; it is set only for Long values and stays on this shared
            // renderer for later cells.
            this.setHorizontalAlignment(4);
        }
        return this;

    }//getTableCellRendererComponent


    private static final String[] strings;


    static {

        String[] encoded = {
            /* 0 */"", /* 1 */"",
        };
        String[] stringsTemp = new String[encoded.length];
        for(int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for(int j = 0, length = chars.length; j < length; j++) {
                // Each char is XORed with a key chosen by its index mod 5; for example, indexes 1
                // and 6 use 0x28.
                chars[j]
                 = (char)(chars[j] ^ (j%5 == 0
                                      ? 0x59
                                      : j%5 == 1
                                      ? 0x28
                                      : j%5 == 2
                                      ? 0x79
                                      : j%5 == 3
                                      ? 0x33
                                      : 0x5F));

            }//for
            stringsTemp[i] = new String(chars).intern();
        }//for
        strings = stringsTemp;

    }//static

}//SizeCellRenderer

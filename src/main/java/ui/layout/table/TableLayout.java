/*
 * Stores a size spec per column and row, weights keyed by 1-based index and the constraints of
 * each component. Adding a component grows the spec arrays so that every cell it covers exists.
 * Both the size queries and layoutContainer go through sizes, which turns the specs and the
 * visible components into pixel sizes; layoutContainer then passes them to positions to share the
 * leftover space and places each component between the resulting boundaries.
 */
package ui.layout.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays components out in a table of 1-based rows and columns. Each column (row) has a size: 0 for
 * the preferred size of its components, a positive number of pixels, or -n for the same size as
 * column (row) n, the larger of the two. Columns and rows past the given sizes are made on demand with size 0. The space left
 * over, or missing, goes to the columns and rows that have a weight, in proportion to it.
 */
public class TableLayout implements LayoutManager2 {
    /**
     * Index i holds the spec of column (row) i + 1.
     */
    private int[] columnSizes;
    private int[] rowSizes;
    /**
     * Keys are the 1-based Integer index; an index with no entry has no weight.
     */
    private final Map columnWeights = new HashMap();
    private final Map rowWeights = new HashMap();
    private final Map constraints = new HashMap();

    public TableLayout(int[] columns, int[] rows) {
        // Cloned so that later growth or changes by the caller do not affect each other.
        columnSizes = columns.clone();
        rowSizes = rows.clone();
    }

    /** Gives column col a share of the space left over. */
    public void setColumnWeight(int col, int weight) {
        columnWeights.put(Integer.valueOf(col), Integer.valueOf(weight));
    }

    /** Gives row a share of the space left over. */
    public void setRowWeight(int row, int weight) {
        rowWeights.put(Integer.valueOf(row), Integer.valueOf(weight));
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        // A null or foreign constraint falls back to the cell (1, 1).
        FormConstraints c = constraint instanceof FormConstraints ? (FormConstraints) constraint : new FormConstraints();
        constraints.put(comp, c);
        // The last column covered is column + columnSpan - 1; column 3 with span 2 needs four
        // entries, and any added entries get spec 0.
        columnSizes = grow(columnSizes, c.column + c.columnSpan - 1);
        rowSizes = grow(rowSizes, c.row + c.rowSpan - 1);
    }

    private static int[] grow(int[] sizes, int count) {
        // The arrays only ever grow; removing a component keeps its columns and rows.
        if (sizes.length >= count) {
            return sizes;
        }
        int[] grown = new int[count];
        System.arraycopy(sizes, 0, grown, 0, sizes.length);
        return grown;
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    /** The sizes of the columns (horizontal) or rows, before the space left over is shared. */
    private int[] sizes(Container parent, boolean horizontal, boolean minimum) {
        int[] spec = horizontal ? columnSizes : rowSizes;
        int[] sizes = new int[spec.length];
        for (int i = 0; i < spec.length; i++) {
            // Fixed sizes stay; 0 and the -n specs start at 0 so that content decides them.
            sizes[i] = Math.max(spec[i], 0);
        }
        for (int n = 0; n < parent.getComponentCount(); n++) {
            Component comp = parent.getComponent(n);
            FormConstraints c = (FormConstraints) constraints.get(comp);
            if (c == null || !comp.isVisible()) {
                continue;
            }
            // Assumes the row and column are at least 1 and inside the grown spec array.
            int index = (horizontal ? c.column : c.row) - 1;
            int span = horizontal ? c.columnSpan : c.rowSpan;
            // Only components in a single column (row) of spec 0 or -n count; a spanning component
            // adds nothing, and a fixed size is never enlarged by its content.
            if (span == 1 && spec[index] <= 0) {
                Dimension d = minimum ? comp.getMinimumSize() : comp.getPreferredSize();
                sizes[index] = Math.max(sizes[index], horizontal ? d.width : d.height);
            }
        }
        for (int i = 0; i < spec.length; i++) {
            // A -n spec that points past the last column is ignored. With specs {0, -1} and
            // content sizes 40 and 60, both columns end at 60.
            if (spec[i] < 0 && -spec[i] <= spec.length) {
                int same = Math.max(sizes[i], sizes[-spec[i] - 1]);
                sizes[i] = same;
                sizes[-spec[i] - 1] = same;
            }
        }
        return sizes;
    }

    private static int sum(int[] sizes) {
        int total = 0;
        for (int i = 0; i < sizes.length; i++) {
            total += sizes[i];
        }
        return total;
    }

    private Dimension size(Container parent, boolean minimum) {
        Insets insets = parent.getInsets();
        // The insets of the container are added on top of the column and row totals.
        return new Dimension(sum(sizes(parent, true, minimum)) + insets.left + insets.right,
                sum(sizes(parent, false, minimum)) + insets.top + insets.bottom);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension maximumLayoutSize(Container target) {
        // The layout sets no upper limit on the container's size.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /** Shares the space left over among the weighted entries and returns where each starts. */
    private static int[] positions(int[] sizes, Map weights, int start, int available) {
        // Negative when the container is smaller than the sizes need; the weighted entries then
        // shrink, never below 0.
        int extra = available - sum(sizes);
        int totalWeight = 0;
        for (int i = 0; i < sizes.length; i++) {
            // Weights for indexes past the last column (row) are not counted.
            Integer w = (Integer) weights.get(Integer.valueOf(i + 1));
            totalWeight += w == null ? 0 : w.intValue();
        }
        // One boundary more than entries: entry i runs from positions[i] to positions[i + 1].
        int[] positions = new int[sizes.length + 1];
        positions[0] = start;
        for (int i = 0; i < sizes.length; i++) {
            Integer w = (Integer) weights.get(Integer.valueOf(i + 1));
            if (totalWeight > 0 && w != null) {
                // Integer division drops the remainder: with 10 extra pixels and weights 1 and 2,
                // the entries get 3 and 6 and one pixel stays unused. The sizes array is changed
                // in place.
                sizes[i] = Math.max(0, sizes[i] + extra * w.intValue() / totalWeight);
            }
            positions[i + 1] = positions[i] + sizes[i];
        }
        return positions;
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int[] x = positions(sizes(parent, true, false), columnWeights, insets.left,
                parent.getWidth() - insets.left - insets.right);
        int[] y = positions(sizes(parent, false, false), rowWeights, insets.top,
                parent.getHeight() - insets.top - insets.bottom);
        for (int n = 0; n < parent.getComponentCount(); n++) {
            Component comp = parent.getComponent(n);
            FormConstraints c = (FormConstraints) constraints.get(comp);
            // Components without constraints are left where they are; invisible ones still get
            // bounds.
            if (c != null) {
                int left = x[c.column - 1];
                int top = y[c.row - 1];
                // The width runs to the boundary after the last spanned column: column 2 with span
                // 2 ends at x[3].
                comp.setBounds(left, top, x[c.column - 1 + c.columnSpan] - left, y[c.row - 1 + c.rowSpan] - top);
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached; every size query and layout computes the sizes again.
     */
    public void invalidateLayout(Container target) {
    }
}

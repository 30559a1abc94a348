/*
 * The objects are immutable: cell and cells ignore the receiver's own fields and return a new
 * instance, so one FormConstraints can serve as a factory for many cells. The no-argument
 * constructor is the cell (1, 1) spanning one column and one row, which TableLayout also uses when
 * a component has no constraints.
 */
package ui.layout.table;

/**
 * Makes the constraints of TableLayout: the 1-based cell (row, column) of a component, how many
 * columns and rows it spans, and its alignment options. The only options are the default (empty),
 * which fills the cell.
 */
public class FormConstraints {
    /**
     * Package-private so that TableLayout reads them directly; nothing here checks that they are
     * at least 1.
     */
    final int row;
    final int column;
    final int columnSpan;
    final int rowSpan;

    public FormConstraints() {
        this(1, 1, 1, 1);
    }

    private FormConstraints(int row, int column, int columnSpan, int rowSpan) {
        this.row = row;
        this.column = column;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    /** The cell (row, column) with alignment options. */
    public FormConstraints cell(int row, int column, String options) {
        // options is not read, so every cell made here spans exactly one column and one row.
        return new FormConstraints(row, column, 1, 1);
    }

    /** The cell (row, column). */
    public FormConstraints cell(int row, int column) {
        return cell(row, column, "");
    }

    /** The cells from (row, column) over columnSpan columns and rowSpan rows. */
    public FormConstraints cells(int row, int column, int columnSpan, int rowSpan) {
        return new FormConstraints(row, column, columnSpan, rowSpan);
    }
}

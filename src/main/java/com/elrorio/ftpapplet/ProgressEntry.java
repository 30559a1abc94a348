/*
 * One row of the transfer progress dialog, known to the workers by its file name. The constructor
 * builds the text, the bar and the stop button, then adds the row to the panel shown in the outer
 * dialog's scroll pane. Workers store the size and the progress, then call refresh or update,
 * which turn them into a percentage on the bar. The stop button only sets the aborted flag, and
 * isWorkerOwned reports that flag once a worker thread has been set as owner.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * One row of the progress dialog: the text of a file, its progress bar, and a button that stops
 * its transfer. Its label is the file's name, which the workers know it by.
 */
public class ProgressEntry extends JPanel {
    /**
     * Set once, from the constructor's name; setLabel changes only the shown text, never this
     * value.
     */
    final String label;
    Object owner;
    private final JLabel text = new JLabel();
    /**
     * The bar's range is a percentage, 0 to 100, which refresh computes.
     */
    private final JProgressBar bar = new JProgressBar(0, 100);
    private long size;
    private long progress;
    private boolean aborted;

    public ProgressEntry(TransferProgressDialog dialog, TransferProgressDialog outer, String name) {
        super(new BorderLayout());
        label = name;
        JButton stop = new JButton(dialog.getOwner().translate("Stop"));
        stop.addActionListener(e -> setAborted(true));
        add(text, BorderLayout.NORTH);
        add(bar, BorderLayout.CENTER);
        add(stop, BorderLayout.EAST);
        ((JPanel) outer.getScrollPane().getViewport().getView()).add(this);
    }

    /**
     * Size and progress are read only by refresh, so setting them does not move the bar until
     * refresh or update runs.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setLabel(String label) {
        text.setText(label);
    }

    /** The state of the row: 0, waiting, is the only one; the bar shows it as it is. */
    public void setStatus(int status) {
    }

    /** The worker thread that transfers the file. */
    public void setOwner(Thread owner) {
        this.owner = owner;
    }

    /** Asks the worker to stop the file. */
    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    /** Whether the user stopped the file that a worker transfers. */
    public boolean isWorkerOwned() {
        // True only after the stop button has been clicked and a worker has been set through
        // setOwner; a row with no owner never reports true.
        return aborted && owner != null;
    }

    /** Shows the row anew. */
    public void refresh() {
        // The product is taken in long before the division. For example, progress 512 of size 2048
        // gives 51200 / 2048 = 25. A size of zero or less shows 0 instead of dividing by zero.
        bar.setValue(size <= 0 ? 0 : (int) (progress * 100 / size));
        revalidate();
        repaint();
    }

    /** Shows the progress that came. */
    public void update() {
        refresh();
    }
}

/*
 * A titled, read-only text area that collects log lines for the local or the remote side; the flag
 * chooses which title resource is used.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The log of one side.
 */
public class LogPanel extends JPanel {
    private final boolean local;
    private final ApplicationFrame owner;
    private final JTextArea text = new JTextArea(4, 20);

    public LogPanel(boolean local, ApplicationFrame owner) {
        super(new BorderLayout());
        this.local = local;
        this.owner = owner;
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
        setBackground(owner.getBackgroundColor());
        updateText();
    }

    /** Adds a line, on the event thread. */
    public void append(String line) {
        // May be called from any thread. The line is added later on the event thread, so lines
        // keep their call order but appear after the call returns.
        SwingUtilities.invokeLater(() -> text.append(line + "\n"));
    }

    /** Shows the title in the current language. */
    public void updateText() {
        // Runs in the constructor and again whenever the language changes, rebuilding the border
        // from the translated title.
        setBorder(BorderFactory.createTitledBorder(owner.getResourceString(local ? "Local log" : "Remote log")));
    }
}

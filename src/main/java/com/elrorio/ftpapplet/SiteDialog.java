/*
 * Builds a modal dialog from FileTreePanel, SiteEditorPanel and SiteButtonPanel over one
 * SiteRepository, and wires the button and editor listeners to the tree. The package-level methods
 * are the dialog's actions. Each action sends its work through run, which turns any exception into
 * a printed stack trace and an error box, so a failed step leaves the dialog open. confirm is the
 * exception: it closes the dialog and connects even when the save fails.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The site manager: the tree of the saved sites, the editor of the selected one, and the buttons
 * that add, rename, remove and copy sites. OK saves the site and the window connects to it;
 * Cancel closes.
 */
public class SiteDialog extends JDialog {
    final AppSettings settings;
    private final ApplicationFrame owner;
    private final SiteRepository repository;
    final FileTreePanel tree;
    final SiteEditorPanel editor;

    public SiteDialog(ApplicationFrame owner, SiteRepository repository) {
        super(owner.getFrame(), owner.translate("Site manager"), true);
        this.owner = owner;
        this.repository = repository;
        // settings must be set before SiteButtonPanel is built, because its constructor reads
        // context.settings.
        settings = owner.getSettings();
        tree = new FileTreePanel(repository);
        editor = new SiteEditorPanel(owner, true);
        editor.setSiteRepository(repository);
        SiteButtonPanel buttons = new SiteButtonPanel(this);
        tree.addSelectionListener(buttons.selectionListener);
        tree.addRefreshListener(buttons.changeListener);
        tree.addSelectionListener(editor.selectionListener);
        tree.addRefreshListener(editor.eventHandler);
        tree.applyFilter(editor);
        getContentPane().add(tree, BorderLayout.WEST);
        getContentPane().add(editor, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // This comes after all listeners are added, so any selection event it raises reaches the
        // buttons and the editor.
        tree.selectRootNode();
        pack();
        ApplicationFrame.centerOnScreen(this);
    }

    void addSite() {
        run(tree::addNode);
    }

    void renameSite() {
        run(tree::renameNode);
    }

    void removeSite() {
        run(tree::removeNode);
    }

    /** Puts a copy of the selected site at its place in the tree. */
    void copySite() {
        // The value is null when nothing is selected, and the root is never copied.
        SiteNode site = (SiteNode) FileTreePanel.getTree(tree).getLastSelectedPathComponent();
        if (site != null && !site.isRoot()) {
            run(() -> tree.insertNode(new SiteNode(site)));
        }
    }

    /** OK: saves the site that the editor shows, and the window connects to it. */
    void confirm() {
        // The editor's changes go into the site before repository.save runs. A failed save is
        // reported, but the dialog still closes and connects.
        editor.saveSite();
        run(repository::save);
        setVisible(false);
        dispose();
        // The site is read after dispose, so the connection starts only once the modal dialog is
        // gone.
        owner.connect(editor.currentSite);
    }

    private void run(Step step) {
        try {
            step.run();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** A step of the site manager that may fail with a message for the user. */
    private interface Step {
        void run() throws Exception;
    }
}

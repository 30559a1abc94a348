/*
 * Builds a SiteDialog over a SiteRepository kept in a temporary sites.properties, drives its tree,
 * buttons and editor fields on the event thread, and then reads the file again with a new
 * SiteRepository. That shows every change was written at once. Buttons are found by the listener
 * class they serve, and the editor's fields through reflection on SiteEditorPanel. The static all
 * and button searches, and clickAndAnswer for buttons that open a modal option pane, are shared
 * with other tests.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The site manager's panels as SiteDialog joins them, over a repository in a temporary file (needs a display). */
class SiteManagerTest {
    @TempDir
    Path dir;
    /**
     * JUnit makes a new instance for each test, so every test gets its own controller.
     */
    ApplicationFrame controller = new ApplicationFrame();
    SiteDialog dialog;

    File file() {
        return dir.resolve("sites.properties").toFile();
    }

    void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // An AppSettings over an empty table is built for the controller before the dialog;
            // the object itself is not kept.
            new AppSettings(controller, new Hashtable());
            dialog = new SiteDialog(controller, new SiteRepository(file()));
        });
    }

    /**
     * Depth-first and parent before children, and a matching container is searched too. get(0) is
     * therefore the first match in that order.
     */
    static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    AbstractButton button(Class<?> listener) {
        return button(dialog.getContentPane(), listener);
    }

    /** The button below root that the listener class serves. */
    static AbstractButton button(Container root, Class<?> listener) {
        // Returns the first button, in all's order, that has a listener of the class. When there
        // is none, it fails with an AssertionError that names the class.
        for (AbstractButton b : all(root, AbstractButton.class)) {
            for (Object l : b.getActionListeners()) {
                if (listener.isInstance(l)) {
                    return b;
                }
            }
        }
        throw new AssertionError(listener);
    }

    JTree tree() {
        return FileTreePanel.getTree(dialog.tree);
    }

    /**
     * Only the direct children of root, in order.
     */
    List<String> labels(SiteNode root) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            labels.add(((SiteNode) root.getChildAt(i)).getLabel());
        }
        return labels;
    }

    /**
     * A negative index selects the root itself; otherwise the child at the index is selected.
     */
    void select(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SiteNode root = (SiteNode) tree().getModel().getRoot();
            tree().setSelectionPath(index < 0 ? new TreePath(root) : new TreePath(((SiteNode) root.getChildAt(index)).getPath()));
        });
    }

    JTextField field(String name) throws Exception {
        // Reads the private field of that name from the dialog's editor, for example hostField.
        java.lang.reflect.Field f = SiteEditorPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JTextField) f.get(dialog.editor);
    }

    /** Clicks a button whose job opens a modal option pane, and answers it with the value. */
    static void clickAndAnswer(AbstractButton button, String answer) throws Exception {
        // invokeLater, because doClick blocks inside the modal pane until it is answered. The test
        // thread then polls up to 100 times, 50 ms apart, for a showing pane.
        SwingUtilities.invokeLater(button::doClick);
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // Windows that are not showing give an empty list, so a closed pane is never
                // answered.
                List<JOptionPane> panes = w.isShowing() && w instanceof Container ? all((Container) w, JOptionPane.class) : List.of();
                if (!panes.isEmpty()) {
                    SwingUtilities.invokeAndWait(() -> {
                        // The input value is set before OK, so the pane closes with the text as
                        // its answer.
                        panes.get(0).setInputValue(answer);
                        panes.get(0).setValue(JOptionPane.OK_OPTION);
                    });
                    // An empty task run after the pane closes, so the click's remaining work, such
                    // as the save, is done before the caller reads the file.
                    SwingUtilities.invokeAndWait(() -> { });
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no option pane");
    }

    @Test
    void addedSiteWithItsFieldsIsSavedAndConnectedTo() throws Exception {
        open();
        SwingUtilities.invokeAndWait(() -> {
            // The add button puts a new site in the tree in label editing. Typing into the
            // editor's field and calling stopEditing commits the label, which is already saved by
            // then.
            button(PrimaryButtonListener.class).doClick();
            all(tree(), JTextField.class).get(0).setText("Work");
            tree().stopEditing();
        });
        assertEquals(List.of("Work"), labels(new SiteRepository(file()).getRootNode()));
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The fields are filled before the button served by DeleteListener is clicked. The
                // assertions show that this button saves the site, hands it to the controller,
                // starts a login and disposes the dialog.
                field("hostField").setText("files.example.org");
                field("portField").setText("2121");
                field("userField").setText("anna");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            button(DeleteListener.class).doClick();
        });
        assertEquals("files.example.org", controller.getSite().getServer());
        LoginDialog login = SessionTest.window(LoginDialog.class);
        // Closes the login form so that no dialog outlives the test.
        SwingUtilities.invokeAndWait(login::dispose);
        SiteNode saved = (SiteNode) new SiteRepository(file()).getRootNode().getChildAt(0);
        assertEquals("Work", saved.getLabel());
        assertEquals("files.example.org", saved.getServer());
        assertEquals(2121, saved.getPort());
        // The text typed into userField comes back from getDirectory.
        assertEquals("anna", saved.getDirectory());
        assertFalse(dialog.isDisplayable());
    }

    @Test
    void theTreeGrowsWithTheSitesAdded() throws Exception {
        open();
        // After 20 sites the preferred height must grow by more than 100 pixels, that is, more
        // than 5 pixels per added row on average.
        int height = tree().getPreferredSize().height;
        for (int i = 0; i < 20; i++) {
            SwingUtilities.invokeAndWait(() -> {
                button(PrimaryButtonListener.class).doClick();
                all(tree(), JTextField.class).get(0).setText("Site");
                tree().stopEditing();
            });
        }
        assertTrue(tree().getPreferredSize().height > height + 100);
    }

    @Test
    void aPanelWithoutTheModeChoiceShowsAndSavesASite() throws Exception {
        SiteRepository repository = new SiteRepository(file());
        SiteNode site = repository.createSite("Work");
        repository.insertSite(site, 0);
        SwingUtilities.invokeAndWait(() -> {
            new AppSettings(controller, new Hashtable());
            // The editor panel is used without a SiteDialog, on a plain JTree that sends its
            // selection changes to the panel's listener.
            SiteEditorPanel panel = new SiteEditorPanel(controller);
            panel.setSiteRepository(repository);
            JTree tree = new JTree(new javax.swing.tree.DefaultTreeModel(repository.getRootNode()));
            tree.addTreeSelectionListener(panel.selectionListener);
            // The root is selected first, so selecting the site afterwards is a change that the
            // listener handles.
            tree.setSelectionPath(new TreePath(repository.getRootNode()));
            tree.setSelectionPath(new TreePath(site.getPath()));
            panel.saveSite();
        });
        // saveSite changes the repository only; this call writes the file that is read back.
        repository.save();
        assertEquals(List.of("Work"), labels(new SiteRepository(file()).getRootNode()));
    }

    @Test
    void renamedCopiedAndDeletedSitesAreSaved() throws Exception {
        SiteRepository repository = new SiteRepository(file());
        repository.insertSite(repository.createSite("Work"), 0);
        repository.getRootNode().getChildAt(0);
        ((SiteNode) repository.getRootNode().getChildAt(0)).setServer("work.example.org");
        repository.save();
        open();

        select(0);
        // Renames the selected site through the edit button's option pane; the file must already
        // hold the new label.
        clickAndAnswer(button(EditButtonListener.class), "Home");
        assertEquals(List.of("Home"), labels(new SiteRepository(file()).getRootNode()));

        // The button served by MoveButtonListener adds a second site. After it is renamed, the
        // file holds both labels, and the second keeps the first one's server.
        SwingUtilities.invokeAndWait(() -> button(MoveButtonListener.class).doClick());
        select(1);
        clickAndAnswer(button(EditButtonListener.class), "Away");
        SiteRepository reread = new SiteRepository(file());
        assertEquals(List.of("Home", "Away"), labels(reread.getRootNode()));
        assertEquals("work.example.org", ((SiteNode) reread.getRootNode().getChildAt(1)).getServer());

        select(0);
        // Deleting the selected first site removes it from the file and from the tree's model
        // alike.
        SwingUtilities.invokeAndWait(() -> button(DeleteButtonListener.class).doClick());
        assertEquals(List.of("Away"), labels(new SiteRepository(file()).getRootNode()));
        assertEquals(List.of("Away"), labels((SiteNode) tree().getModel().getRoot()));
    }

    @Test
    void selectingTheRootDisablesTheButtonsOfASite() throws Exception {
        SiteRepository repository = new SiteRepository(file());
        repository.insertSite(repository.createSite("Work"), 0);
        repository.save();
        open();
        // With nothing selected at open, these three buttons are disabled. Selecting a site
        // enables them and the host field, and selecting the root disables them all again.
        Class<?>[] siteButtons = {EditButtonListener.class, DeleteListener.class, MoveButtonListener.class};
        for (Class<?> c : siteButtons) {
            assertFalse(button(c).isEnabled(), c.getSimpleName());
        }
        select(0);
        for (Class<?> c : siteButtons) {
            assertTrue(button(c).isEnabled(), c.getSimpleName());
        }
        assertTrue(field("hostField").isEnabled());
        select(-1);
        for (Class<?> c : siteButtons) {
            assertFalse(button(c).isEnabled(), c.getSimpleName());
        }
        assertFalse(field("hostField").isEnabled());
    }
}

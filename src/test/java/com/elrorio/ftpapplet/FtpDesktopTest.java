/*
 * Each test builds an FtpDesktop on the Swing thread and disposes it afterwards. find searches the
 * component tree depth first for the first instance of a type, and names reads column 1 of a
 * table. The tests check the local listing, sorting and the sort arrow after header clicks, the
 * site manager opened from the menu on a redirected user.home, and how the mode buttons switch
 * which table is enabled. Header clicks are sent as synthetic MouseEvents at a point 5 pixels
 * inside the header cell.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the window under a display (Xvfb in CI). */
class FtpDesktopTest {
    @TempDir
    Path dir;
    FtpDesktop desktop;

    @BeforeEach
    void start() throws Exception {
        SwingUtilities.invokeAndWait(() -> desktop = new FtpDesktop());
    }

    @AfterEach
    void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> desktop.dispose());
    }

    /**
     * Pre-order search: a matching component is returned before its children are searched, and
     * null means no match anywhere below root.
     */
    private <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> names(JTable table) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 1 holds the names, and row 0 is "..".
            names.add(table.getValueAt(row, 1).toString());
        }
        return names;
    }

    private LocalTreePanel showTestFolder() throws Exception {
        Files.createDirectory(dir.resolve("folder"));
        // 5000 bytes gives big.bin a size that the test can check in column 2.
        Files.write(dir.resolve("big.bin"), new byte[5000]);
        Files.write(dir.resolve("a.txt"), new byte[10]);
        LocalTreePanel local = find(desktop.getContentPane(), LocalTreePanel.class);
        SwingUtilities.invokeAndWait(() -> local.owner.setLocalDirectory(dir.toFile()));
        return local;
    }

    @Test
    void windowShowsTheLocalFolder() throws Exception {
        assertTrue(desktop.isShowing());
        JTable table = FileTablePanel.getTable(showTestFolder());
        // By default ".." comes first and the rest follow by name, so the folder comes last here.
        assertEquals(List.of("..", "a.txt", "big.bin", "folder"), names(table));
        // Row 2 is big.bin, and column 2 holds its size as a Long.
        assertEquals(Long.valueOf(5000), table.getValueAt(2, 2));
        assertEquals(dir.toString(), find(desktop.getContentPane(), StatusLabelPanel.class).getText());
    }

    @Test
    void clickOnAHeaderSortsTheList() throws Exception {
        JTable table = FileTablePanel.getTable(showTestFolder());
        JTableHeader header = table.getTableHeader();
        // Column 2 is the size column; the click lands 5 pixels inside its header.
        Rectangle size = header.getHeaderRect(2);
        Runnable click = () -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, size.x + 5, size.y + 5, 1, false));
        SwingUtilities.invokeAndWait(click);
        // First click, ascending by size: the folder has no size and comes before a.txt (10) and
        // big.bin (5000). ".." stays on top. The second click reverses the order below it.
        assertEquals(List.of("..", "folder", "a.txt", "big.bin"), names(table));
        SwingUtilities.invokeAndWait(click);
        assertEquals(List.of("..", "big.bin", "a.txt", "folder"), names(table));
    }

    /** After each click on a header, its arrow (a triangle with the apex up: TriangleIcon.DOWN) says ascending as the column is. */
    @Test
    void theSortArrowAgreesWithTheOrder() throws Exception {
        Files.createDirectory(dir.resolve("sub1"));
        Files.createDirectory(dir.resolve("sub2"));
        Files.write(dir.resolve("a.txt"), new byte[30]);
        Files.write(dir.resolve("b.bin"), new byte[20]);
        // Distinct modification times give column 3 a fixed order: a.txt, b.bin, sub1, sub2.
        dir.resolve("a.txt").toFile().setLastModified(1_000_000_000_000L);
        dir.resolve("b.bin").toFile().setLastModified(1_100_000_000_000L);
        dir.resolve("sub1").toFile().setLastModified(1_200_000_000_000L);
        dir.resolve("sub2").toFile().setLastModified(1_300_000_000_000L);
        LocalTreePanel local = find(desktop.getContentPane(), LocalTreePanel.class);
        SwingUtilities.invokeAndWait(() -> local.owner.setLocalDirectory(dir.toFile()));
        JTable table = FileTablePanel.getTable(local);
        // The arrow's direction is a private field, so it is read by reflection.
        java.lang.reflect.Field direction = TriangleIcon.class.getDeclaredField("direction");
        direction.setAccessible(true);
        // The sequence mixes repeat clicks on one column with switches to another, so both a fresh
        // sort and a reversed sort are checked on each column.
        for (int column : new int[] {1, 1, 2, 3, 1, 2, 2, 3, 3, 1}) {
            JTableHeader header = table.getTableHeader();
            Rectangle cell = header.getHeaderRect(column);
            SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false)));
            List<Comparable> values = new ArrayList<>();
            // Starts at row 1, skipping "..".
            for (int row = 1; row < table.getRowCount(); row++) {
                Object value = table.getValueAt(row, column);
                // A missing value, such as a folder's size, counts as -1 and so sorts below every
                // file size. Values that are not Comparable are compared as strings.
                values.add(value == null ? Long.valueOf(-1) : value instanceof Comparable ? (Comparable) value : value.toString());
            }
            // The order is judged from the first and the last row: ascending when the first is
            // smaller.
            boolean ascending = values.get(0).compareTo(values.get(values.size() - 1)) < 0;
            // Asking the header renderer for row -1 gives the label whose icon is the column's
            // TriangleIcon.
            javax.swing.JLabel label = (javax.swing.JLabel) table.getColumnModel().getColumn(column).getHeaderRenderer()
                    .getTableCellRendererComponent(table, "", false, false, -1, column);
            assertEquals(ascending, direction.getInt(label.getIcon()) == TriangleIcon.DOWN, "column " + column + " " + values);
        }
    }

    /** The menu opens the site manager on the sites saved in the user's home; Cancel closes it. */
    @Test
    void siteManagerOpensFromTheMenuWithTheSavedSites() throws Exception {
        String home = System.getProperty("user.home");
        // The site file and the site manager read from user.home, so it points at the temp folder
        // until the finally block restores it.
        System.setProperty("user.home", dir.toString());
        try {
            SiteRepository saved = new SiteRepository(dir.resolve(".sites.properties").toFile());
            saved.insertSite(saved.createSite("Work"), 0);
            saved.save();
            // invokeLater, because the dialog is modal and would block an invokeAndWait call.
            SwingUtilities.invokeLater(() -> find(desktop.getJMenuBar(), SiteManagerAction.class).doClick());
            SiteDialog dialog = null;
            // Polls every 50 ms, at most 100 times, so about 5 seconds, for a showing SiteDialog.
            for (int i = 0; i < 100 && dialog == null; i++) {
                Thread.sleep(50);
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    dialog = w instanceof SiteDialog && w.isShowing() ? (SiteDialog) w : dialog;
                }
            }
            javax.swing.tree.TreeModel sites = FileTreePanel.getTree(dialog.tree).getModel();
            assertEquals("Work", sites.getChild(sites.getRoot(), 0).toString());
            // An effectively final copy, so the lambda can use it.
            SiteDialog shown = dialog;
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.button(shown.getContentPane(), DismissListener.class).doClick());
            assertFalse(dialog.isShowing());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    void modeButtonsSwitchTheActiveView() throws Exception {
        JTable local = FileTablePanel.getTable(find(desktop.getContentPane(), LocalTreePanel.class));
        JTable remote = FileTablePanel.getTable(find(desktop.getContentPane(), TransferPanel.class));
        // The local view starts active: its table is enabled and the remote one is not, and each
        // mode button swaps the two.
        assertTrue(local.isEnabled());
        assertFalse(remote.isEnabled());
        SwingUtilities.invokeAndWait(() -> find(desktop.getContentPane(), RemoteModeButton.class).doClick());
        assertFalse(local.isEnabled());
        assertTrue(remote.isEnabled());
        SwingUtilities.invokeAndWait(() -> find(desktop.getContentPane(), LocalModeButton.class).doClick());
        assertTrue(local.isEnabled());
        assertFalse(remote.isEnabled());
    }
}

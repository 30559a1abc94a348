/*
 * Swing panel that shows the sites of a SiteRepository in an editable JTree with single selection,
 * inside a scroll pane. It applies add, remove, insert and rename to both the repository and the
 * SiteTreeModel. When one of these makes a change, it saves the repository and then moves the
 * selection to the affected node or back to the root. Refresh listeners are Command objects that
 * run in the order they were added whenever selectRootNode runs. Plain selection changes reach
 * TreeSelectionListeners registered on the tree.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FileTreePanel extends JPanel {
    private JTree tree;

    protected SiteNode root;

    static final int WIDTH_MEDIUM = 460;

    static final int HEIGHT_SMALL = 300;

    static final int HEIGHT_MEDIUM = 340;

    static final int WIDTH_LARGE = 640;

    private SiteRepository projectModel;

    private SiteTreeModel treeModel;

    private static final String iconResource;

    /**
     * Initialized at declaration, so the list already exists, still empty, when the constructor
     * runs initLayout.
     */
    private List refreshListeners = new ArrayList();

    private static final String[] strings;

    static {
        iconResource = decode("");
        String[] values = new String[3];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        strings = values;
    }

    /**
     * Reverses the repeating five-value XOR mask applied to embedded string constants.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the character's position: index 7 gives 7 % 5 = 2, so key 122.
            // Applying the same XOR twice restores a character.
            switch (index % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public FileTreePanel(SiteRepository model) {
        super();
        setLayout(new BorderLayout());
        this.projectModel = model;
        initLayout();
    }

    private void initLayout() {
        root = projectModel.getRootNode();

        treeModel = new SiteTreeModel(projectModel, root);
        tree = new JTree(treeModel);
        // The width is fixed at 150 pixels, while the height follows the tree's preferred height
        // at construction time.
        setPreferredSize(new Dimension(150, tree.getPreferredSize().height));
        tree.setMinimumSize(new Dimension(150, tree.getPreferredSize().height));

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer();
        // One icon, loaded relative to LogPanel's class, serves leaves and both open and closed
        // folders, so every node looks alike.
        ImageIcon icon = new ImageIcon(LogPanel.class.getResource(iconResource));
        cellRenderer.setLeafIcon(icon);
        cellRenderer.setClosedIcon(icon);
        cellRenderer.setOpenIcon(icon);
        tree.setCellRenderer(cellRenderer);
        JScrollPane scrollPane = new JScrollPane(tree);
        // An empty constraint string becomes null, which BorderLayout places in the center.
        add(strings[0].isEmpty() ? null : strings[0], scrollPane);
        setOpaque(true);
        tree.setEditable(true);
        tree.setExpandsSelectedPaths(false);
        tree.addTreeSelectionListener(new RootSelectionListener(this));
        tree.setCellEditor(new SiteCellEditor(this, tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));
        // With this set, anything that interrupts editing, such as a selection change, commits the
        // typed label instead of discarding it.
        tree.setInvokesStopCellEditing(true);
        // This also runs notifyListeners, but no refresh listener can be registered yet during
        // construction.
        selectRootNode();
    }

    public void selectRootNode() {
        TreePath rootPath = new TreePath(root.getPath());
        tree.setSelectionPath(rootPath);
        // setSelectionPath informs only TreeSelectionListeners, so the refresh Commands are run
        // explicitly here.
        notifyListeners();
    }

    public void addNode() throws Exception {
        // The new site gets the label strings[2]. The tree model adds it first, and the repository
        // receives it afterwards.
        SiteNode newChild = treeModel.addSiteNode(projectModel.createSite(strings[2]));
        TreePath newNodePath = new TreePath(newChild.getPath());
        tree.setSelectionPath(newNodePath);
        tree.scrollPathToVisible(new TreePath(newChild.getPath()));
        projectModel.addSite(newChild);
        projectModel.save();
        // Editing starts only after the save, so the user can replace the starting label in place.
        tree.startEditingAtPath(newNodePath);
    }

    public void removeNode() throws Exception {
        TreePath currentSelection = tree.getSelectionPath();
        DefaultMutableTreeNode currentNode = null;
        if (currentSelection != null) {
            currentNode = (DefaultMutableTreeNode) currentSelection.getLastPathComponent();
            MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());
            SiteNode element = (SiteNode) currentSelection.getLastPathComponent();

            // The root has no parent, so a selected root is never removed.
            if (parent != null) {
                // The index is looked up while the node is still in the tree model, before
                // removeNodeFromParent.
                int index = treeModel.indexOf(element);
                projectModel.removeSite(element, index);
                treeModel.removeNodeFromParent(currentNode);
                projectModel.save();
                selectRootNode();
            }
        }
    }

    public void insertNode(SiteNode node) throws Exception {
        TreePath currentSelection = tree.getSelectionPath();
        DefaultMutableTreeNode currentNode = null;
        if (currentSelection != null) {
            currentNode = (DefaultMutableTreeNode) currentSelection.getLastPathComponent();
            MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());
            // The position comes from the node's label. The view is then refreshed by reloading
            // the selected node's parent, not by inserting into the tree model.
            int index = treeModel.getInsertionIndex(node.getLabel());
            projectModel.insertSite(node, index);
            projectModel.save();
            treeModel.reload(parent);
            TreePath newNodePath = new TreePath(node.getPath());
            tree.setSelectionPath(newNodePath);
            tree.scrollPathToVisible(new TreePath(node.getPath()));
        }
    }

    public void renameNode() throws Exception {
        TreePath currentSelection = tree.getSelectionPath();
        if (currentSelection != null) {
            SiteNode currentNode = (SiteNode) currentSelection.getLastPathComponent();
            // The prompt shows strings[1] as its message and offers the current label as the
            // starting text.
            String newName = JOptionPane.showInputDialog(getParent(), strings[1], currentNode.getLabel());

            // null means the dialog was cancelled. An empty answer is skipped as well, so a label
            // can't be cleared this way.
            if (newName == null)
                return;
            if (!newName.equals("")) {
                treeModel.valueForPathChanged(currentSelection, newName);
                projectModel.save();
                // After the full reload, the renamed node is selected again and scrolled into
                // view.
                treeModel.reload();
                TreePath newNodePath = new TreePath(currentNode.getPath());
                tree.setSelectionPath(newNodePath);
                tree.scrollPathToVisible(new TreePath(currentNode.getPath()));
            }
        }
    }

    public void addSelectionListener(TreeSelectionListener listener) {
        tree.addTreeSelectionListener(listener);
    }

    private void notifyListeners() {
        Iterator it = refreshListeners.iterator();
        while (it.hasNext()) {
            // Only addRefreshListener fills this list, and it accepts only Command objects, so
            // this cast holds.
            Command listener = (Command) it.next();
            listener.execute();
        }
    }

    public void addRefreshListener(Command listener) {
        // null is skipped. Duplicates are kept and run once per registration.
        if (listener != null)
            refreshListeners.add(listener);
    }

    public void setEditable(boolean isEditable) {
        tree.setEditable(isEditable);
    }

	protected void applyFilter(SiteEditorPanel sitePanel) {
		treeModel.setEditorPanel(sitePanel);
	}

    /**
     * These static accessors let other classes in the package reach this panel's private tree,
     * repository and notification.
     */
    static void fireNotifyListeners(FileTreePanel panel) {
        panel.notifyListeners();
    }

    static JTree getTree(FileTreePanel panel) {
        return panel.tree;
    }

    static SiteRepository getProjectModel(FileTreePanel panel) {
        return panel.projectModel;
    }
}

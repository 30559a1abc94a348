/*
 * Modal dialog that lets the user pick one entry from a tree and hands it to the session
 * controller. In custom mode the tree lists the controller's node names; otherwise it lists the
 * sorted root files plus one folder taken from a system property. The mode also picks the label
 * text and the icon. Button, key, mouse and window adapters are all built on this dialog, and
 * onEvent either accepts the selection or just disposes. Accepting disposes first, then passes the
 * chosen node to openFolder or selectFile.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import ui.layout.table.FormConstraints;
import ui.layout.table.TableLayout;

public class FileBrowserDialog extends JDialog {

    /**
     * Resource paths for the tree icons, set once by the static block; the mode decides which one
     * is loaded.
     */
    private final static String iconPath;
    private final static String alternateIconPath;
    private SessionController context;
    /**
     * True selects node names, openFolder and the alternate icon; false selects root files,
     * selectFile and the iconPath icon.
     */
    private boolean customMode;
    private JLabel messageLabel;
    private JTree tree;
    private ButtonPanel pathPanel;
    private ImageIcon icon;

    
    public FileBrowserDialog(SessionController context,
                             boolean mode,
                             JFrame frame,
                             String title) {
        
        super(frame, title, true);
        this.context = context;
        this.customMode = mode;
        buildLayout();

    }//constructor


    private void buildLayout() {
        
        setBackground(context.getBackgroundColor());
        TableLayout layout = new TableLayout(new int[] {11,
                                                        0,
                                                        11},
                                             new int[] {
                                                        });
        FormConstraints constraints = new FormConstraints();
        getContentPane().setLayout(layout);

        //Section 1: button panel
        messageLabel = this.customMode
                       ? new JLabel(context.getString(strings[0]))
                       : new JLabel(context.getString(strings[2]));
        messageLabel.setForeground(context.getForegroundColor());
        // One enter-key adapter is given both to the button panel here and to the tree below, so
        // both share a handler built on this dialog.
        DelegatingActionListener listener = new DelegatingActionListener(this);
        WindowCloseAdapter closer = new WindowCloseAdapter(this);
        EnterKeyAdapter enterKeyAdapter = new EnterKeyAdapter(this);
        pathPanel = new ButtonPanel(context, listener, enterKeyAdapter);
        getContentPane().add(pathPanel, constraints.cell(6, 2, ""));

        //Section 2: file tree
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();

        // Node names are added in the order the enumeration yields them, with no sort or flag
        // here.
        if(this.customMode) {
            Enumeration e = context.getNodeNames();
            while(e.hasMoreElements()) {
                DefaultMutableTreeNode child = new FlaggedTreeNode(this, e.nextElement().toString());
                root.add(child);
            }
        }
        else {
            // Roots are copied into a list so FileNameComparator can sort them; each root node is
            // flagged, unlike the extra property folder added after them.
            List roots = Collections.list(context.getRootFiles());
            Collections.sort(roots, new FileNameComparator(this));
            Iterator iter = roots.iterator();
            while (iter.hasNext()) {
                File each = (File)iter.next();
                FlaggedTreeNode node = new FlaggedTreeNode(this, each);
                node.setFlagged(true);
                root.add(node);
            }
            //one more node, for the folder taken from a system property, always follows the roots
            root.add(new FlaggedTreeNode(this, new File(System.getProperties().getProperty(strings[1], ""))));
        }//else
        FileTreeModel model = new FileTreeModel(root, new DefaultTreeSorter());
        this.tree = new FileTree(this, model);
        // With single selection, the last selected path component read in acceptSelection is the
        // one chosen node.
        tree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setEditable(false);
        tree.setRootVisible(false);
        this.icon = this.customMode
                    ? new ImageIcon(FileBrowserDialog.class.getResource(alternateIconPath))
                    : new ImageIcon(FileBrowserDialog.class.getResource(iconPath));

        FileTreeCellRenderer renderer = new FileTreeCellRenderer(this);
        tree.setCellRenderer(renderer);
        getContentPane().add(messageLabel, constraints.cell(2, 2));

        JScrollPane pane = new JScrollPane(tree);
        getContentPane().add(pane, constraints.cell(4, 2));
        pack();
        addWindowListener(closer);
        tree.addKeyListener(enterKeyAdapter);
        tree.addMouseListener(new TreeMouseAdapter(this));

    }//buildLayout


    public void onEvent(AWTEvent event) {

        Object src = event.getSource();
        // OK and a tree event both accept, Cancel only disposes, and any other source is ignored.
        if (src instanceof OkButton) {
            acceptSelection();
        }
        else if(src instanceof CancelButton) {
            this.dispose();
        }
        else if(src instanceof JTree) {
            acceptSelection();
        }//else
        
    }//onEvent


    private void acceptSelection() {
            
        // The dialog closes before the controller acts, and the tree's selection can still be read
        // afterwards. With nothing selected the dialog just closes.
        this.dispose();
        DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        if(curNode != null) {

            if(this.customMode) {
                context.openFolder(curNode.toString());
            }
            else {
                // The node's text is taken as a file path.
                context.selectFile(new File(curNode.toString()));
            }//else
            
        }//if
        
    }//acceptSelection
    

    @Override
    public void show() {
    
        // On a modal dialog super.show() returns only once the dialog is hidden or disposed, so
        // doLayout runs after that.
        super.show();
        tree.doLayout();
        
    }//show
    

    static ImageIcon iconOf(FileBrowserDialog dialog) {
        return dialog.icon;
    }

    private static final String[] strings;


    static {

        // All paths and strings pass through builder once at class load, before any dialog can
        // read them.
        iconPath = builder("".toCharArray());
        alternateIconPath = builder("".toCharArray());
        String[] encoded = {
            /* 0  */"",
            /* 1  */"",
            /* 2  */"",
        };
        String[] stringsTemp = new String[encoded.length];
        for(int i = 0; i < encoded.length; i++) {
            stringsTemp[i] = builder(encoded[i].toCharArray());
        }//for
        strings = stringsTemp;

    }//static


    private static String builder(char[] chars) {

        // Each char is XORed with one of five keys picked by its index mod 5; for example, index 7
        // gives 7%5 = 2 and key 0x3D. The array passed in is overwritten, and the result is
        // interned.
        for(int j = 0, length = chars.length; j < length; j++) {
            chars[j] = (char)(chars[j] ^ (j%5 == 0
                                          ? 0x48
                                          : j%5 == 1
                                          ? 0x1F
                                          : j%5 == 2
                                          ? 0x3D
                                          : j%5 == 3
                                          ? 0x76
                                          : 0x42));

        }//for
        return new String(chars).intern();

    }//builder

}//FileBrowserDialog

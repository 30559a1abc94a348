/*
 * Builds and drives a Swing form for editing one site's connection settings, with widgets seeded
 * from AppSettings and shown or hidden according to feature flags on the ApplicationFrame context.
 * The widgets sit in up to three titled sections: a main one, one shown when advanced options are
 * enabled, and one shown when the type option is enabled. Selections in the mode combo, type combo
 * and anonymous checkbox enable, fill or clear related fields. A tree selection loads a SiteNode
 * into the widgets through showSite, and saveSite writes the widget values back into that same
 * currentSite. The static accessors at the end let other classes in the package reach private
 * widgets and helpers.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import ui.layout.table.FormConstraints;
import ui.layout.table.TableLayout;

/**
 * Acts as the ItemListener for anonymousCheck and modeCombo only; typeCombo, loginCheck,
 * keyFileCheck and the browse buttons get their own listener objects, each built with this panel.
 */
public class SiteEditorPanel extends JPanel implements ItemListener {
    /**
     * Taken from the context in the constructor; buildComponents reads it for initial values, and
     * applySelectedType and updateModeState read it again later to refill fields.
     */
    private AppSettings settings;
    private ApplicationFrame context;

    /**
     * Maps each mode combo label to the name stored on a SiteNode; saveSite looks up label to
     * name, and selectMode searches the values to go from a stored name back to a label.
     */
    private Hashtable modeNames = new Hashtable();

    // UI stuff
    private JCheckBox anonymousCheck;
    private JCheckBox keepPasswordCheck;
    private JLabel typeLabel;
    private JComboBox typeCombo;
    private JLabel pathLabel;
    private JLabel passphraseLabel;
    private JTextField pathField;
    private JPasswordField passphraseField;
    private JComboBox modeCombo;
    private JLabel modeLabel;
    private JLabel hostLabel;
    private JLabel passwordLabel;
    private JLabel remoteUserLabel;
    private JLabel userLabel;
    private JPasswordField passwordField;
    private JTextField hostField;
    private JTextField portField;
    private JTextField remoteUserField;
    private JTextField remotePortField;
    private JTextField userField;
    private SiteRepository siteRepository;
    /**
     * When true, a mode row is added to the main section, modeCombo exists and buildRowSpacing
     * returns two extra entries; when false, modeCombo stays null.
     */
    private boolean extended;
    protected TreeSelectionListener selectionListener;
    protected Command eventHandler;
    /**
     * Starts as a fresh SiteNode so applySelectedType can mark it during construction; showSite or
     * setCurrentSite replace it and saveSite writes the form back into whichever node it holds.
     */
    protected SiteNode currentSite = null;
    /**
     * Set when the tree root is selected and the fields are disabled, so repeated root selections
     * do nothing; showSite clears it and turns the fields back on.
     */
    private boolean selectionPending = false;
    private JLabel keyFileLabel;
    private JTextField keyFileField;
    private JButton keyFileButton;
    private JPasswordField keyPassphraseField;
    private JLabel keyPassphraseLabel;
    private JCheckBox keyFileCheck;
    private JCheckBox loginCheck;
    private JLabel proxyLabel;
    private JTextField proxyField;
    private JButton browseProxyButton;
    private JLabel secondaryLabel;
    private JTextField secondaryField;
    private JCheckBox secondaryCheck;
    private JTextField checkField;
    private JButton checkButton;
    /**
     * Kept as a field, unlike the other two sections, because updatePanelVisibility shows or hides
     * it whenever the mode or the selected site changes.
     */
    private JPanel advancedPanel;
    /**
     * Holds 44 strings, indices 0 to 43, that the panel uses as labels, combo items and comparison
     * values; code here and the listeners (through textOf) pick them by index.
     */
    private static final String[] TEXTS;

    static {
        // Each entry is decoded once at class load, so the index of each decode call fixes what
        // the code means by TEXTS[n] everywhere below.
        TEXTS = new String[] {
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")};
    }


    // XOR with a repeating five-value key
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the result has the same length as the input and
        // the argument string is left as it was.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters: for example index 7 gives 7 % 5 = 2, so key
            // 95, and index 10 wraps back to case 0, key 74.
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 14;
                    break;
            }
            // XOR with the same key is its own inverse, so running this method twice on a string
            // gives the starting string back.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the canonical String instance, so every TEXTS entry with equal
        // contents is the same object.
        return new String(chars).intern();
    }


    /**
     * The extended flag must be set before buildComponents, because that method uses it to decide
     * whether the mode widgets and the taller row layout are built.
     */
    public SiteEditorPanel(ApplicationFrame context, boolean extended) {
        this.context = context;
        this.extended = extended;
        // Settings are read before buildComponents, because nearly every initial field value comes
        // from them.
        this.settings = context.getSettings();
        setBackground(this.context.getBackgroundColor());
        buildComponents();
    }


    public SiteEditorPanel(ApplicationFrame context) {
        // Builds the non-extended form, without the mode row or modeCombo.
        this(context, false);
    }


    /**
     * Creates every widget, seeds it from settings, lays out the sections and attaches the
     * listeners last. Several later steps rely on this order, because helpers such as
     * clearKeyFields and applySelectedType touch widgets that must already exist.
     */
    private void buildComponents() {
        // applySelectedType, called further down, calls setAuthenticated on currentSite when it is
        // not null, so a placeholder node is put here first.
        currentSite = new SiteNode();

        setLayout(new GridLayout(1, 1));

        JPanel content = new JPanel();
        JPanel primaryPanel = new JPanel();
        JPanel secondaryPanel = new JPanel();
        advancedPanel = new JPanel();

        content.setBackground(context.getBackgroundColor());
        primaryPanel.setBackground(context.getBackgroundColor());

        content.setOpaque(true);
        primaryPanel.setOpaque(true);

        // The outer empty border leaves a 2-pixel margin around the lowered bevel that frames all
        // three sections.
        content.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), new BevelBorder(BevelBorder.LOWERED)));

        primaryPanel.setBorder(BorderFactory.createTitledBorder(context.translate(TEXTS[17])));

        TitledBorder advancedBorder = BorderFactory.createTitledBorder(context.translate(TEXTS[21]));
        advancedPanel.setBorder(advancedBorder);
        secondaryPanel.setBorder(BorderFactory.createTitledBorder(context.translate(TEXTS[34])));
        advancedPanel.setBackground(context.getBackgroundColor());
        secondaryPanel.setBackground(context.getBackgroundColor());

        int[] primaryColumns = {};
        int[] secondaryColumns = {};
        int[] secondaryRows = {};
        secondaryPanel.setLayout(new TableLayout(secondaryColumns, secondaryRows));
        int[] advancedColumns = {};
        int[] advancedRows = {};
        advancedPanel.setLayout(new TableLayout(advancedColumns, advancedRows));

        // These five keys are exactly the items given to modeCombo further down, so each
        // selectable label has a stored name for saveSite to find.
        modeNames.put(TEXTS[6], TEXTS[25]);
        modeNames.put(TEXTS[5], TEXTS[14]);
        modeNames.put(TEXTS[38], TEXTS[19]);
        modeNames.put(TEXTS[9], TEXTS[32]);
        modeNames.put(TEXTS[4], TEXTS[35]);

        // The number of row entries depends on extended, matching the extra mode row that
        // layoutPanels inserts in that case.
        int[] rows = buildRowSpacing();

        TableLayout layout = new TableLayout(primaryColumns, rows);
        FormConstraints constraints = new FormConstraints();

        primaryPanel.setLayout(layout);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        hostLabel = new JLabel(context.translate(TEXTS[11]));
        hostLabel.setForeground(context.getForegroundColor());
        userLabel = new JLabel(context.translate(TEXTS[27]));
        userLabel.setForeground(context.getForegroundColor());
        passwordLabel = new JLabel(context.translate(TEXTS[13]));
        passwordLabel.setForeground(context.getForegroundColor());

        // Host and port fields are enabled only when the context allows editing the host, and the
        // host label's enabled state follows the same flag.
        if (!ApplicationFrame.flowFlag) {
            if (extended) {
                modeLabel = new JLabel(context.translate(TEXTS[22]));
            }

            hostField = new JTextField(settings.getHost());
            hostField.setMinimumSize(new Dimension(120, hostField.getHeight()));
            hostField.setEnabled(context.isHostEditable());
            hostLabel.setEnabled(context.isHostEditable());

            // The int port is turned into text by concatenation, and the field is sized to 4
            // columns.
            portField = new JTextField(settings.getPort() + "", 4);
            portField.setEnabled(context.isHostEditable());
            portField.setMinimumSize(new Dimension(120, portField.getHeight()));
        }

        // The settings suffix is appended only when it is not empty, so a user with no suffix
        // shows as-is.
        userField = new JTextField(settings.getUser() +
                (settings.getUserSuffix().equals("") ? "" : "" + settings.getUserSuffix()));

        passwordField = new JPasswordField(settings.getPassword());
        passwordField.setEchoChar('*');
        passwordField.setMinimumSize(new Dimension(120, passwordField.getHeight()));

        // A single boolean is reused for each successive feature flag: proxy first, then
        // secondary, then check. Each block reads the next flag only after building its own
        // widgets, and a widget whose flag is false is never created and stays null.
        boolean isProxyEnabled = context.isProxyEnabled();
        if (!ApplicationFrame.flowFlag) {
            if (isProxyEnabled) {
                proxyLabel = new JLabel(context.translate(TEXTS[12]));
                proxyLabel.setForeground(context.getForegroundColor());
                proxyField = new JTextField(settings.getProxy());
                browseProxyButton = new JButton(context.translate(TEXTS[26]));
                proxyField.setPreferredSize(new Dimension(160, proxyField.getHeight()));

                browseProxyButton.addActionListener(new BrowseAction(this));
            }

            isProxyEnabled = context.isSecondaryEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (isProxyEnabled) {
                secondaryLabel = new JLabel(context.translate(TEXTS[28]));
                secondaryLabel.setForeground(context.getForegroundColor());
                secondaryField = new JTextField(settings.getSecondary());
                secondaryField.setPreferredSize(new Dimension(160, secondaryField.getHeight()));
            }
            isProxyEnabled = context.isCheckEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (isProxyEnabled) {
                // The checkbox, checkField and checkButton all start from the same
                // context.isCheckSelected value, so the field and button are enabled exactly when
                // the box starts ticked.
                secondaryCheck = new JCheckBox(context.translate(TEXTS[10]), context.isCheckSelected());
                secondaryCheck.setBackground(context.getBackgroundColor());
                secondaryCheck.addActionListener(new SecondaryCheckListener(this));

                checkField = new JTextField();
                // Unlike the other buttons, this label is used without passing through
                // context.translate.
                checkButton = new JButton(TEXTS[41]);

                checkField.setEnabled(context.isCheckSelected());
                checkButton.setEnabled(context.isCheckSelected());

                checkButton.addActionListener(new FileBrowseListener(this));
            }

            // The remote fields start enabled according to settings.isRemoteEnabled, but
            // applySelectedType runs later in this method and sets their enabled state again from
            // the type selection.
            remoteUserField = new JTextField(settings.getRemoteUser());
            remoteUserField.setEnabled(settings.isRemoteEnabled());
            remoteUserField.setMinimumSize(new Dimension(120,
                    remoteUserField.getHeight()));

            remotePortField = new JTextField(settings.getRemotePort() + "", 4);
            remotePortField.setEnabled(settings.isRemoteEnabled());
            remotePortField.setMinimumSize(new Dimension(120, remotePortField.getHeight()));

            keyFileField = new JTextField();
            keyPassphraseField = new JPasswordField();
            keyFileLabel = new JLabel(context.translate(TEXTS[30]));
            keyPassphraseLabel = new JLabel(context.translate(TEXTS[37]));
            keyFileButton = new JButton(context.translate(TEXTS[31]));
            keyFileButton.addActionListener(new KeyFileBrowseListener(this));
            loginCheck = new JCheckBox(context.translate(TEXTS[39]));
            keyFileCheck = new JCheckBox(context.translate(TEXTS[24]));
            loginCheck.setBackground(context.getBackgroundColor());
            keyFileCheck.setBackground(context.getBackgroundColor());
            keyFileField.setPreferredSize(new Dimension(180, 22));
            keyPassphraseField.setPreferredSize(new Dimension(180, 22));
            // The key controls start cleared and disabled; only updateModeState, loadSiteDetails
            // or setFieldsEnabled turn them on later.
            clearKeyFields();
            setKeyFieldsEnabled(false);

            anonymousCheck = new JCheckBox(context.translate(TEXTS[36]));
            anonymousCheck.setBackground(context.getBackgroundColor());
        }
        if (!ApplicationFrame.flowFlag) {
            // The anonymous box starts ticked when the configured user equals TEXTS[33], ignoring
            // case; a null user skips the check.
            if (settings.getUser() != null) {
                boolean isAnonymous = settings.getUser()
                        .equalsIgnoreCase(TEXTS[33]);

                if (!ApplicationFrame.flowFlag) {
                    if (isAnonymous) {
                        anonymousCheck.setSelected(true);
                    }
                }
            }
            // The listener is attached after the preselection, so ticking the box at startup does
            // not run itemStateChanged and overwrite the user and password fields.
            anonymousCheck.addItemListener(this);
            anonymousCheck.setEnabled(context.isAnonymousAllowed());

            // Starts from settings.isKeepPassword but can be toggled only if the context allows
            // keeping the password.
            keepPasswordCheck = new JCheckBox(context.translate(TEXTS[16]),
                    settings.isKeepPassword());
            keepPasswordCheck.setBackground(context.getBackgroundColor());
            keepPasswordCheck.setEnabled(context.isKeepPasswordAllowed());

            remoteUserLabel = new JLabel(context.translate(TEXTS[18]));
            typeLabel = new JLabel(context.translate(TEXTS[23]));
            pathLabel = new JLabel(context.translate(TEXTS[15]));
            passphraseLabel = new JLabel(context.translate(TEXTS[40]));
            pathField = new JTextField();
            passphraseField = new JPasswordField();

            pathField.setMinimumSize(new Dimension(120, pathField.getHeight()));
        }
        passphraseField.setMinimumSize(new Dimension(120,
                passphraseField.getHeight()));

        // TEXTS[3] is the type option that applySelectedType, populateFields and saveSite treat as
        // having no remote credentials, so its position as the first entry also makes it the
        // default selection.
        int count = 3;
        String[] typeOptions = new String[count];
        typeOptions[0] = TEXTS[3];
        typeOptions[1] = TEXTS[29];
        typeOptions[2] = TEXTS[20];
        typeCombo = new JComboBox(typeOptions);

        // A non-empty configured transport is preselected; with a non-editable JComboBox, a value
        // that is not in the list leaves the selection unchanged. In both the null and non-null
        // cases applySelectedType then syncs the credential fields with the selection.
        String siteTransport = settings.getTransport();
        if (!ApplicationFrame.flowFlag) {
            if (siteTransport != null) {
                boolean hasTransport = !siteTransport.equals("");
                if (!ApplicationFrame.flowFlag) {
                    if (hasTransport) {
                        typeCombo.setSelectedItem(siteTransport);
                    }
                    applySelectedType();
                }
            } else {
                applySelectedType();
            }
        }

        if (!ApplicationFrame.flowFlag) {
            if (extended) {
                // Same five labels as the modeNames keys, in the order they appear in the combo.
                String[] modeOptions = {
                        TEXTS[6],
                        TEXTS[5],
                        TEXTS[38],
                        TEXTS[9],
                        TEXTS[4]};
                modeCombo = new JComboBox(modeOptions);
                // selectMode calls updateModeState itself, so the port, checkbox and key states
                // are set even if the stored mode matches the combo's initial item and no item
                // event fires.
                modeCombo.addItemListener(this);
                selectMode(settings.getMode());
                modeCombo.setEnabled(context.isModeSelectable());
                modeLabel.setEnabled(context.isModeSelectable());
            }

            // Runs only after every widget has been built, because layoutPanels adds the widgets
            // to the panels without creating any.
            layoutPanels(primaryPanel, secondaryPanel, advancedPanel, constraints);

            userField.addFocusListener(new FieldFocusListener(this));

            content.add(primaryPanel);

            // The advanced section is added only when the context enables it;
            // updatePanelVisibility later decides whether it is visible.
            if (context.isAdvancedEnabled()) {
                content.add(advancedPanel);
                advancedPanel.setVisible(true);
            }

            if (context.isTypeEnabled()) {
                content.add(secondaryPanel);
            }

            add(content);
        }

        setOpaque(false);
        // Keeps the height the layout computed and fixes the preferred width at 400 pixels.
        setPreferredSize(new Dimension(400, getPreferredSize().height));

        // Listener objects that other code attaches to the site tree; they reach back into this
        // panel through the static accessors below.
        selectionListener = new TreeSelectionHandler(this);
        eventHandler = new TreeEventHandler(this);

        // Attached after the initial type selection above, so that setup does not fire
        // TypeChangeListener.
        typeCombo.addItemListener(new TypeChangeListener(this));

        loginCheck.addActionListener(new LoginCheckListener(this));

        keyFileCheck.addActionListener(new KeyFileToggleListener(this));
    }


    /**
     * With TEXTS[3] selected, the four credential fields are disabled and emptied, and currentSite
     * is marked not authenticated. With any other type, the fields are enabled and, if that type
     * matches the configured transport or none is configured, filled from settings; currentSite is
     * then marked authenticated.
     */
    private void applySelectedType() {
        if (!ApplicationFrame.flowFlag) {
            if (typeCombo.getSelectedItem().equals(TEXTS[3])) {
                remoteUserField.setEnabled(false);
                remotePortField.setEnabled(false);
                pathField.setEnabled(false);
                passphraseField.setEnabled(false);
                clearCredentials();

                if (currentSite == null) {
                    return;
                }
                currentSite.setAuthenticated(false);
                return;
            }
        }

        remoteUserField.setEnabled(true);
        remotePortField.setEnabled(true);
        pathField.setEnabled(true);
        passphraseField.setEnabled(true);

        // When the type section is not enabled, the fields are enabled but neither refilled nor is
        // currentSite marked.
        if (!context.isTypeEnabled()) return;

        String selectedType = (String) typeCombo.getSelectedItem();

        if (!ApplicationFrame.flowFlag) {
            // Example: the configured transport is X and the user picks Y, so the fields stay
            // enabled with their current text and currentSite's authenticated flag is left
            // unchanged.
            if (settings.getTransport() != null) {
                if (!settings.getTransport().equals("")
                        && !selectedType.equals(settings.getTransport())) {
                    return;
                }
            }

            // The remote port is an int in settings and is shown here as its decimal text.
            remoteUserField.setText(settings.getRemoteUser());
            remotePortField.setText(Integer.toString(settings.getRemotePort()));
            pathField.setText(settings.getPath());
            passphraseField.setText(settings.getPassphrase());
        }

        if (currentSite == null) {
            return;
        }
        currentSite.setAuthenticated(true);
    }


    /**
     * Places the widgets into the three sections built by buildComponents. The extended and plain
     * branches differ only in that the extended one inserts the mode row at row 8, which pushes
     * the proxy, secondary and check rows down by two.
     */
    private void layoutPanels(JPanel sitePanel, JPanel typePanel, JPanel keyPanel,
                              FormConstraints constraints) {
        if (!ApplicationFrame.flowFlag) {
            if (extended) {
                sitePanel.add(hostLabel, constraints.cell(2, 2));
                sitePanel.add(hostField, constraints.cell(2, 4));
                sitePanel.add(portField, constraints.cell(2, 6));

                sitePanel.add(userLabel, constraints.cell(4, 2));

                sitePanel.add(userField, constraints.cell(4, 4));
                sitePanel.add(anonymousCheck, constraints.cell(4, 6));

                sitePanel.add(passwordLabel, constraints.cell(6, 2));

                sitePanel.add(passwordField, constraints.cell(6, 4));

                sitePanel.add(keepPasswordCheck, constraints.cell(6, 6));

                // Only in extended mode, where modeLabel and modeCombo exist; in plain mode both
                // stay null.
                sitePanel.add(modeLabel, constraints.cell(8, 2));
                sitePanel.add(modeCombo, constraints.cell(8, 4));

                // Each flag is checked again here, mirroring buildComponents, because the widgets
                // of a disabled feature were never created and adding null to a container fails.
                boolean isProxyEnabled = context.isProxyEnabled();
                if (!ApplicationFrame.flowFlag) {
                    if (isProxyEnabled) {
                        sitePanel.add(proxyLabel, constraints.cell(10, 2));
                        sitePanel.add(proxyField, constraints.cell(10, 4));
                        sitePanel.add(browseProxyButton, constraints.cell(10, 6));
                    }

                    isProxyEnabled = context.isSecondaryEnabled();
                }
                if (!ApplicationFrame.flowFlag) {
                    if (isProxyEnabled) {
                        sitePanel.add(secondaryLabel, constraints.cell(12, 2));
                        sitePanel.add(secondaryField, constraints.cell(12, 4));
                    }
                    isProxyEnabled = context.isCheckEnabled();
                }
                if (!ApplicationFrame.flowFlag) {
                    if (isProxyEnabled) {
                        sitePanel.add(secondaryCheck, constraints.cell(14, 2));
                        sitePanel.add(checkField, constraints.cell(14, 4));
                        sitePanel.add(checkButton, constraints.cell(14, 6));
                    }

                    isProxyEnabled = context.isTypeEnabled();
                }
                if (!ApplicationFrame.flowFlag) {
                    if (isProxyEnabled) {
                        typePanel.add(typeLabel, constraints.cell(2, 2));
                        typePanel.add(typeCombo, constraints.cell(2, 4));
                        typePanel.add(remoteUserLabel, constraints.cell(4, 2));
                        typePanel.add(remoteUserField, constraints.cell(4, 4));
                        typePanel.add(remotePortField, constraints.cell(4, 6));
                        typePanel.add(pathLabel, constraints.cell(6, 2));
                        typePanel.add(pathField, constraints.cell(6, 4));
                        typePanel.add(passphraseLabel, constraints.cell(8, 2));
                        typePanel.add(passphraseField, constraints.cell(8, 4));
                    }
                    isProxyEnabled = context.isAdvancedEnabled();
                }
                if (!ApplicationFrame.flowFlag) {
                    if (isProxyEnabled) {
                        keyPanel.add(loginCheck, constraints.cell(2, 2));
                        keyPanel.add(keyFileCheck, constraints.cell(4, 2));

                        // The nested key panel gets its own TableLayout, with seven column entries
                        // alternating 5 and 0 and an empty row array, and holds the key file
                        // label, field and browse button plus the key passphrase label and field.
                        int columnCount = 7;

                        int[] columnWidths = new int[columnCount];
                        columnWidths[0] = 5;
                        columnWidths[1] = 0;
                        columnWidths[2] = 5;
                        columnWidths[3] = 0;
                        columnWidths[4] = 5;
                        columnWidths[5] = 0;
                        columnWidths[6] = 5;

                        int[] rowSizes = new int[0];
                        TableLayout keyLayout = new TableLayout(columnWidths, rowSizes);
                        JPanel keyContainer = new JPanel(keyLayout);

                        keyContainer.add(keyFileLabel, constraints.cell(2, 2));
                        keyContainer.add(keyFileField, constraints.cell(2, 4));
                        keyContainer.add(keyFileButton, constraints.cell(2, 6));
                        keyContainer.add(keyPassphraseLabel, constraints.cell(4, 2));
                        keyContainer.add(keyPassphraseField, constraints.cell(4, 4));
                        keyPanel.add(keyContainer, constraints.cell(6, 2));

                        keyContainer.setBackground(context.getBackgroundColor());
                        keyContainer.setBackground(context.getBackgroundColor());
                    }
                }
                return;
            }
        }
        // Plain layout: the same rows as the extended branch but without a mode row, so proxy,
        // secondary and check sit at rows 8, 10 and 12 instead of 10, 12 and 14.
        sitePanel.add(hostLabel, constraints.cell(2, 2));
        sitePanel.add(hostField, constraints.cell(2, 4));
        sitePanel.add(portField, constraints.cell(2, 6));

        sitePanel.add(userLabel, constraints.cell(4, 2));

        sitePanel.add(userField, constraints.cell(4, 4));
        sitePanel.add(anonymousCheck, constraints.cell(4, 6));

        sitePanel.add(passwordLabel, constraints.cell(6, 2));

        sitePanel.add(passwordField, constraints.cell(6, 4));

        sitePanel.add(keepPasswordCheck, constraints.cell(6, 6));

        boolean isProxyEnabled = context.isProxyEnabled();
        if (!ApplicationFrame.flowFlag) {
            if (isProxyEnabled) {
                sitePanel.add(proxyLabel, constraints.cell(8, 2));
                sitePanel.add(proxyField, constraints.cell(8, 4));
                sitePanel.add(browseProxyButton, constraints.cell(8, 6));
            }

            isProxyEnabled = context.isSecondaryEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (isProxyEnabled) {
                sitePanel.add(secondaryLabel, constraints.cell(10, 2));
                sitePanel.add(secondaryField, constraints.cell(10, 4));
            }
            isProxyEnabled = context.isCheckEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (isProxyEnabled) {
                sitePanel.add(secondaryCheck, constraints.cell(12, 2));
                sitePanel.add(checkField, constraints.cell(12, 4));
                sitePanel.add(checkButton, constraints.cell(12, 6));
            }

            isProxyEnabled = context.isTypeEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (isProxyEnabled) {
                typePanel.add(typeLabel, constraints.cell(2, 2));
                typePanel.add(typeCombo, constraints.cell(2, 4));
                typePanel.add(remoteUserLabel, constraints.cell(4, 2));
                typePanel.add(remoteUserField, constraints.cell(4, 4));
                typePanel.add(remotePortField, constraints.cell(4, 6));
                typePanel.add(pathLabel, constraints.cell(6, 2));
                typePanel.add(pathField, constraints.cell(6, 4));
                typePanel.add(passphraseLabel, constraints.cell(8, 2));
                typePanel.add(passphraseField, constraints.cell(8, 4));
            }
            isProxyEnabled = context.isAdvancedEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (isProxyEnabled) {
                keyPanel.add(loginCheck, constraints.cell(2, 2));
                keyPanel.add(keyFileCheck, constraints.cell(4, 2));

                int columnCount = 7;

                int[] columnWidths = new int[columnCount];
                columnWidths[0] = 5;
                columnWidths[1] = 0;
                columnWidths[2] = 5;
                columnWidths[3] = 0;
                columnWidths[4] = 5;
                columnWidths[5] = 0;
                columnWidths[6] = 5;

                int[] rowSizes = new int[0];
                TableLayout keyLayout = new TableLayout(columnWidths, rowSizes);
                JPanel keyContainer = new JPanel(keyLayout);

                keyContainer.add(keyFileLabel, constraints.cell(2, 2));
                keyContainer.add(keyFileField, constraints.cell(2, 4));
                keyContainer.add(keyFileButton, constraints.cell(2, 6));
                keyContainer.add(keyPassphraseLabel, constraints.cell(4, 2));
                keyContainer.add(keyPassphraseField, constraints.cell(4, 4));
                keyPanel.add(keyContainer, constraints.cell(6, 2));

                keyContainer.setBackground(context.getBackgroundColor());
                keyContainer.setBackground(context.getBackgroundColor());
            }
        }
    }


    /**
     * Finds the combo label whose stored name equals transportName and selects it. If no value
     * matches, including when transportName is null, the combo keeps its current item. Without a
     * modeCombo (non-extended form) nothing happens.
     */
    private void selectMode(String transportName) {
        if (modeCombo == null) return;
        Enumeration labels = modeNames.keys();
        while (labels.hasMoreElements()) {
            String label = (String) labels.nextElement();
            String name = (String) modeNames.get(label);
            if (!ApplicationFrame.flowFlag) {
                // Hashtable enumeration order is unspecified, so if two labels ever mapped to the
                // same name, either one could be chosen.
                if (!name.equals(transportName)) continue;
                modeCombo.setSelectedItem(label);
                updateModeState();
            }
            // Reached only after a match, since non-matching entries continue the loop; this stops
            // the search at the first match.
            break;
        }
    }


    /**
     * Returns alternating 5 and 0 entries for indices 0 to 14. In extended mode the array has 17
     * slots, and the last two keep Java's default 0, giving room for the mode row.
     */
    private int[] buildRowSpacing() {
        int rowCount = extended ? 17 : 15;
        int[] rowSizes = new int[rowCount];
        rowSizes[0] = 5;
        rowSizes[1] = 0;
        rowSizes[2] = 5;
        rowSizes[3] = 0;
        rowSizes[4] = 5;
        rowSizes[5] = 0;
        rowSizes[6] = 5;
        rowSizes[7] = 0;
        rowSizes[8] = 5;
        rowSizes[9] = 0;
        rowSizes[10] = 5;
        rowSizes[11] = 0;
        rowSizes[12] = 5;
        rowSizes[13] = 0;
        rowSizes[14] = 5;
        return rowSizes;
    }


    /**
     * A checkbox event matters only when anonymousCheck turns on: it then fills the user and
     * password fields with the anonymous values. Unticking leaves those fields alone. Combo events
     * refresh the mode-dependent state and the advanced section's visibility. Events from any
     * other source are ignored.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (!ApplicationFrame.flowFlag) {
            if (source instanceof JCheckBox) {
                if (!ApplicationFrame.flowFlag) {
                    // Any other JCheckBox sending item events to this panel is ignored.
                    if (source != anonymousCheck) return;
                    if (!ApplicationFrame.flowFlag) {
                        if (!anonymousCheck.isSelected()) return;
                        userField.setText(TEXTS[33]);
                    }
                    passwordField.setText(TEXTS[43]);
                }
                return;
            } else if (!(source instanceof JComboBox)) {
                return;
            }
        }

        // modeCombo is the only combo that registers this panel, so this path assumes modeCombo is
        // not null.
        updateModeState();
        updatePanelVisibility();
    }


    /**
     * Sets the port, the anonymous and keep-password boxes, the host and the key controls to fit
     * the selected mode label. For the TEXTS[5], TEXTS[9] and TEXTS[6] labels the port is replaced
     * only when it still holds one of the three default texts, so a port the user typed survives a
     * mode switch.
     */
    private void updateModeState() {
        // Example: the port holds TEXTS[1] and the mode becomes TEXTS[5], so isDefaultUserText is
        // true and the port becomes TEXTS[2]; a port holding 2121 would stay 2121.
        if (modeCombo.getSelectedItem().equals(TEXTS[5])) {
            if (isDefaultUserText()) {
                portField.setText(TEXTS[2]);
            }
            portField.setEnabled(true);
            keepPasswordCheck.setEnabled(false);
            anonymousCheck.setEnabled(false);
        } else if (modeCombo.getSelectedItem().equals(TEXTS[9])) {
            if (isDefaultUserText()) {
                portField.setText(TEXTS[0]);
            }
            portField.setEnabled(true);
            keepPasswordCheck.setEnabled(context.isKeepPasswordAllowed());
            anonymousCheck.setEnabled(context.isAnonymousAllowed());
        } else if (modeCombo.getSelectedItem().equals(TEXTS[4])) {
            portField.setEnabled(false);
            anonymousCheck.setEnabled(false);
            keepPasswordCheck.setEnabled(false);

            if (hostField.getText().equals("") ||
                    hostField.getText() == null) {
                hostField.setText(TEXTS[7]);
            }
        } else {
            // Covers TEXTS[6] and TEXTS[38]; only TEXTS[6] has a default port to put in, and the
            // port is re-enabled only if the host is editable.
            if (isDefaultUserText()) {
                if (modeCombo.getSelectedItem().equals(TEXTS[6])) {
                    portField.setText(TEXTS[1]);
                }
            }
            if (context.isHostEditable())
                portField.setEnabled(true);
            keepPasswordCheck.setEnabled(context.isKeepPasswordAllowed());
            anonymousCheck.setEnabled(context.isAnonymousAllowed());
        }

        // With advanced options on and TEXTS[5] selected, login is ticked and enabled and the key
        // controls are set from the context setting. In every other case the key controls are
        // disabled and then cleared.
        if (!ApplicationFrame.flowFlag) {
            if (context.isAdvancedEnabled()) {
                if (!ApplicationFrame.flowFlag) {
                    if (modeCombo.getSelectedItem().equals(TEXTS[5])) {
                        loginCheck.setSelected(true);
                        loginCheck.setEnabled(true);
                        keyFileCheck.setEnabled(true);

                        boolean keyEnabled = false;
                        if (!ApplicationFrame.flowFlag) {
                            // Boolean.valueOf is true only for the text true in any letter case,
                            // so a missing or other value leaves key use off.
                            if (context.getSetting(TEXTS[8]) != null) {
                                keyEnabled = Boolean.valueOf(
                                        context.getSetting(TEXTS[8])).booleanValue();
                            }

                            keyFileCheck.setSelected(keyEnabled);
                            keyFileButton.setEnabled(keyEnabled);
                            keyFileField.setEnabled(keyEnabled);
                        }
                        keyPassphraseField.setEnabled(keyEnabled);

                        if (!ApplicationFrame.flowFlag) {
                            if (keyEnabled) {
                                // The key file and passphrase are filled from settings only when
                                // key use is on; otherwise those fields keep whatever they held.
                                keyFileField.setText(settings.getKeyFile());
                                keyPassphraseField.setText(settings.getKeyPassphrase());
                            }
                        } else {
                            keyPassphraseField.setText(settings.getKeyPassphrase());
                        }
                        // Returning here skips the clearKeyFields call below, which would
                        // otherwise undo the login tick and the key text just set.
                        return;
                    }
                }
                setKeyFieldsEnabled(false);
            } else {
                setKeyFieldsEnabled(false);
            }
        }

        // Clearing changes only selections and text; the enabled state set just above is left as
        // it is.
        clearKeyFields();
    }


    /**
     * Returns true when portField's text equals TEXTS[1], TEXTS[2] or TEXTS[0], and false for any
     * other text; updateModeState uses it to avoid overwriting a port the user typed.
     */
    private boolean isDefaultUserText() {
        String currentText = portField.getText();

        boolean matchesDefault = currentText.equals(TEXTS[1]);
        if (!ApplicationFrame.flowFlag) {
            if (!matchesDefault) {
                matchesDefault = currentText.equals(TEXTS[2]);
                if (!ApplicationFrame.flowFlag) {
                    if (!matchesDefault) {
                        matchesDefault = currentText.equals(TEXTS[0]);
                        if (!ApplicationFrame.flowFlag) {
                            if (!matchesDefault) return false;
                        }
                    }
                }
                // Reached once either the second or the third comparison has matched.
                matchesDefault = true;
            }
        }
        return matchesDefault;
    }


    /**
     * Empties the fields through clearFields but leaves their enabled state and currentSite as
     * they are.
     */
    public void reset() {
        clearFields();
    }


    /**
     * Must be called before saveSite renames a site, since that path looks up existing nodes in
     * this repository.
     */
    public void setSiteRepository(SiteRepository siteRepository) {
        this.siteRepository = siteRepository;
    }


    /**
     * Selecting the tree root locks the form; selecting any other node loads it into the form and
     * updates the advanced section.
     */
    private void onSelectionChanged(TreeSelectionEvent event) {
        Object selection = event.getPath().getLastPathComponent();
        // Assumes every node in the tree is a SiteNode; any other node type would throw a
        // ClassCastException here.
        SiteNode node = (SiteNode) selection;

        boolean isRoot = node.isRoot();
        if (!ApplicationFrame.flowFlag) {
            if (isRoot) {
                // The first root selection disables the fields and sets the pending flag; later
                // root selections return at once until a site is shown.
                if (selectionPending) return;
                setFieldsEnabled(false);
                setCredentialsEnabled(false);
                selectionPending = true;
                return;
            }
        }

        // The node is loaded first so that updatePanelVisibility sees the mode that selectMode
        // picked for it.
        showSite(node);
        updatePanelVisibility();
    }


    /**
     * Makes node the currentSite that saveSite will later write into, copies its values into the
     * widgets, and re-enables the form if a root selection had locked it.
     */
    private void showSite(SiteNode node) {
        currentSite = node;

        if (!ApplicationFrame.flowFlag) {
            // Clearing the flag here lets the next root selection lock the form again.
            if (selectionPending) {
                setFieldsEnabled(true);
                selectionPending = false;
            }

            // This mapping mirrors saveSite, where directory comes from userField and proxy from
            // passwordField, so a change to one side must be made on the other too.
            hostField.setText(node.getServer());
            portField.setText(Integer.toString(node.getPort()));
            userField.setText(node.getDirectory());
            passwordField.setText(node.getProxy());

            boolean proxyEnabled = context.isProxyEnabled();
            if (!ApplicationFrame.flowFlag) {
                if (proxyEnabled) {
                    proxyField.setText(node.getProxyType());
                }
                proxyEnabled = context.isSecondaryEnabled();
            }
            if (!ApplicationFrame.flowFlag) {
                if (proxyEnabled) {
                    secondaryField.setText(node.getEncoding());
                }
                // The node's name holds a modeNames value, so this selects the matching mode label
                // and refreshes the mode-dependent state.
                selectMode(node.getName());
                proxyEnabled = context.isCheckEnabled();
            }
            if (!ApplicationFrame.flowFlag) {
                if (proxyEnabled) {
                    secondaryCheck.setSelected(node.isReconnect());
                    checkField.setText(node.getMessage());
                }
                proxyEnabled = context.isTypeEnabled();
            }
            if (!ApplicationFrame.flowFlag) {
                if (proxyEnabled) {
                    // Sets the type from the node and then the credential fields; see
                    // populateFields.
                    populateFields(node);
                }
                hostField.requestFocus();
                keepPasswordCheck.setSelected(node.isPassive());
                // This panel listens on anonymousCheck, so ticking it here runs itemStateChanged,
                // which replaces the user and password text copied in a few lines above with the
                // anonymous values.
                anonymousCheck.setSelected(node.isSecure());
                proxyEnabled = context.isAdvancedEnabled();
            }
            // At this point the flag holds context.isAdvancedEnabled, so the key details are
            // loaded only when the advanced section is enabled.
            if (!proxyEnabled) return;

            loadSiteDetails(node);
            return;
        }

        loadSiteDetails(node);
    }


    /**
     * Key fields are cleared first, so nothing from the previously shown site remains. Only sites
     * whose name is TEXTS[14] get usable login and key controls; for any other site those controls
     * are disabled and the password field is enabled.
     */
    private void loadSiteDetails(SiteNode node) {
        clearKeyFields();

        if (!ApplicationFrame.flowFlag) {
            if (node.getName().equals(TEXTS[14])) {
                setKeyFieldsEnabled(true);

                if (!ApplicationFrame.flowFlag) {
                    // The node's enabled flag drives both the login box and whether the password
                    // can be edited: with login off, the password field is locked.
                    if (node.isEnabled()) {
                        loginCheck.setSelected(true);
                        passwordField.setEnabled(true);
                    } else {
                        loginCheck.setSelected(false);
                        passwordField.setEnabled(false);
                    }
                } else {
                    passwordField.setEnabled(false);
                }

                // Each branch returns, so the password enabling at the end of the method applies
                // only to sites with other names.
                if (node.isUseKey()) {
                    keyFileCheck.setSelected(true);
                    keyFileField.setEnabled(true);
                    keyFileField.setText(node.getKeyPath());
                    keyFileButton.setEnabled(true);
                    keyPassphraseField.setEnabled(true);
                    keyPassphraseField.setText(node.getKeyPassphrase());
                    return;
                } else {
                    keyFileCheck.setSelected(false);
                    keyFileField.setText("");
                    keyFileField.setEnabled(false);
                    keyFileButton.setEnabled(false);
                    keyPassphraseField.setEnabled(false);
                    keyPassphraseField.setText("");
                    return;
                }
            } else {
                setKeyFieldsEnabled(false);
            }
        }
        // For sites other than TEXTS[14], password entry is always available.
        passwordField.setEnabled(true);
    }


    /**
     * Selects the node's transport when it is authenticated and TEXTS[3] otherwise. For TEXTS[3]
     * the credentials are disabled and cleared and currentSite is marked not authenticated; for
     * any other type they are filled from the node and enabled.
     */
    private void populateFields(SiteNode node) {
        if (node.isAuthenticated()) {
            // Changing the selection also notifies the TypeChangeListener that buildComponents
            // attached to typeCombo.
            typeCombo.setSelectedItem(node.getTransport());
        } else {
            typeCombo.setSelectedItem(TEXTS[3]);
        }

        if (!ApplicationFrame.flowFlag) {
            if (typeCombo.getSelectedItem().equals(TEXTS[3])) {
                setCredentialsEnabled(false);
                clearCredentials();
                if (currentSite == null) {
                    return;
                }

                currentSite.setAuthenticated(false);
                return;
            }
        }

        // The mapping mirrors saveSite: remote user from username, path from proxy username,
        // passphrase from private key, and remote port from the proxy port, which is written last
        // so it is the value left in the field.
        remoteUserField.setText(node.getUsername());
        remotePortField.setText(node.getPrivateKey());
        pathField.setText(node.getProxyUsername());
        passphraseField.setText(node.getPrivateKey());
        remotePortField.setText(Integer.toString(node.getProxyPort()));

        setCredentialsEnabled(true);

        if (currentSite == null) {
            return;
        }
        currentSite.setAuthenticated(true);
    }


    /**
     * Enables or disables the four credential fields as a group, leaving their text alone.
     */
    private void setCredentialsEnabled(boolean enabled) {
        remoteUserField.setEnabled(enabled);
        remotePortField.setEnabled(enabled);
        pathField.setEnabled(enabled);
        passphraseField.setEnabled(enabled);
    }


    /**
     * Empties the four credential fields, leaving their enabled state alone.
     */
    private void clearCredentials() {
        remoteUserField.setText("");
        remotePortField.setText("");
        pathField.setText("");
        passphraseField.setText("");
    }


    /**
     * Resets the login and key selections and text, leaving the enabled state to
     * setKeyFieldsEnabled.
     */
    private void clearKeyFields() {
        loginCheck.setSelected(false);
        keyFileCheck.setSelected(false);
        keyFileField.setText("");
        keyPassphraseField.setText("");
    }


    /**
     * Enables or disables every widget that exists for the current flags. Feature widgets are
     * touched only when their context flag is true, because otherwise they were never created; the
     * key controls follow the advanced flag.
     */
    private void setFieldsEnabled(boolean enabled) {
        hostField.setEnabled(enabled);
        portField.setEnabled(enabled);
        userField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        // modeCombo is null in the non-extended form, hence the check.
        if (modeCombo != null) modeCombo.setEnabled(enabled);
        anonymousCheck.setEnabled(enabled);
        keepPasswordCheck.setEnabled(enabled);

        boolean proxyShowing = context.isProxyEnabled();
        if (!ApplicationFrame.flowFlag) {
            if (proxyShowing) {
                proxyField.setEnabled(enabled);
                browseProxyButton.setEnabled(enabled);
            }
            proxyShowing = context.isSecondaryEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (proxyShowing) {
                secondaryField.setEnabled(enabled);
            }
            proxyShowing = context.isCheckEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (proxyShowing) {
                secondaryCheck.setEnabled(enabled);
                checkField.setEnabled(enabled);
                checkButton.setEnabled(enabled);
            }
            proxyShowing = context.isTypeEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (proxyShowing) {
                typeCombo.setEnabled(enabled);
            }
            proxyShowing = context.isAdvancedEnabled();
        }
        if (!proxyShowing) return;

        setKeyFieldsEnabled(enabled);
    }


    /**
     * Empties every field of each enabled feature and puts the type back to TEXTS[3], without
     * changing enabled states or the mode selection.
     */
    private void clearFields() {
        String empty = "";
        hostField.setText(empty);
        userField.setText(empty);
        passwordField.setText(empty);

        boolean hasProxy = context.isProxyEnabled();
        if (!ApplicationFrame.flowFlag) {
            if (hasProxy) {
                proxyField.setText(empty);
            }
            hasProxy = context.isSecondaryEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (hasProxy) {
                secondaryField.setText(empty);
            }
            hasProxy = context.isCheckEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (hasProxy) {
                checkField.setText(empty);
                secondaryCheck.setSelected(false);
            }
            hasProxy = context.isTypeEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (hasProxy) {
                // Back on the no-credentials type; if the selection changes, this also notifies
                // TypeChangeListener.
                typeCombo.setSelectedItem(TEXTS[3]);
                remoteUserField.setText(empty);
                remotePortField.setText(empty);
                pathField.setText(empty);
                passphraseField.setText(empty);
            }
            hasProxy = context.isAdvancedEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (hasProxy) {
                loginCheck.setSelected(false);
                keyFileCheck.setSelected(false);
                keyFileField.setText(empty);
                keyPassphraseField.setText(empty);
            }
        }
    }


    /**
     * Enables or disables all five login and key controls together, without changing their
     * selection or text.
     */
    private void setKeyFieldsEnabled(boolean enabled) {
        loginCheck.setEnabled(enabled);
        keyFileCheck.setEnabled(enabled);
        keyFileButton.setEnabled(enabled);
        keyFileField.setEnabled(enabled);
        keyPassphraseField.setEnabled(enabled);
    }


    /**
     * Writes the form into currentSite, creating one if there is none. When the site's label was
     * TEXTS[42], a copy is taken first. If the saved values then differ, a site named TEXTS[14] or
     * TEXTS[19] is relabelled from its server and port and takes its tokens and callback from any
     * node the repository already holds under that label.
     */
    protected void saveSite() {
        SiteNode previousSite = null;

        if (!ApplicationFrame.flowFlag) {
            if (currentSite == null) {
                currentSite = new SiteNode();
            } else if (currentSite.getLabel().equals(TEXTS[42])) {
                previousSite = new SiteNode(currentSite);
            }
        } else {
            previousSite = currentSite;
        }

        currentSite.setServer(hostField.getText());
        try {
            // Text that is not a valid int, including an empty field, stores port 0.
            int port = Integer.parseInt(portField.getText());
            currentSite.setPort(port);
        } catch (Exception e) {
            currentSite.setPort(0);
        }

        currentSite.setDirectory(userField.getText());
        currentSite.setPassive(keepPasswordCheck.isSelected());
        currentSite.setSecure(anonymousCheck.isSelected());

        boolean showing = context.isProxyEnabled();
        if (!ApplicationFrame.flowFlag) {
            if (showing) {
                currentSite.setProxyType(proxyField.getText());
            }
            showing = context.isSecondaryEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (showing) {
                currentSite.setEncoding(secondaryField.getText());
            }
            showing = context.isCheckEnabled();
        }
        if (!ApplicationFrame.flowFlag) {
            if (showing) {
                currentSite.setReconnect(secondaryCheck.isSelected());
                currentSite.setMessage(checkField.getText());
            }
        }

        // The password field's characters become a new String stored through setProxy, which
        // showSite reads back into passwordField.
        currentSite.setProxy(new String(passwordField.getPassword()));

        // Without a modeCombo the node keeps its existing name; otherwise the selected label is
        // turned into its stored name through modeNames.
        String siteName = modeCombo == null ? currentSite.getName() : (String) modeNames.get(modeCombo.getSelectedItem());
        currentSite.setName(siteName);

        if (context.isTypeEnabled()) {
            currentSite.setTransport((String) typeCombo.getSelectedItem());

            if (!typeCombo.getSelectedItem().equals(TEXTS[3])) {
                currentSite.setAuthenticated(true);
                currentSite.setUsername(remoteUserField.getText());

                // 1080 is kept when the remote port text is not a valid int.
                int portValue = 1080;
                try {
                    portValue = Integer.parseInt(remotePortField.getText());
                } catch (Exception e) {
                }
                currentSite.setProxyPort(portValue);

                currentSite.setProxyUsername(pathField.getText());
                currentSite.setPrivateKey(new String(passphraseField.getPassword()));
            } else {
                currentSite.setAuthenticated(false);
            }
        } else {
            currentSite.setAuthenticated(false);
        }

        // Key settings are stored only for TEXTS[14] sites; any other site gets key use and login
        // off and empty key path and passphrase.
        if (context.isAdvancedEnabled()) {
            currentSite.setExpanded(true);

            if (currentSite.getName().equals(TEXTS[14])) {
                currentSite.setUseKey(keyFileCheck.isSelected());
                currentSite.setEnabled(loginCheck.isSelected());
                currentSite.setKeyPath(keyFileField.getText());
                currentSite.setKeyPassphrase(new String(keyPassphraseField.getPassword()));
            } else {
                currentSite.setUseKey(false);
                currentSite.setEnabled(false);
                currentSite.setKeyPath("");
                currentSite.setKeyPassphrase("");
            }
        } else {
            currentSite.setExpanded(false);
        }

        // Relabelling happens only when a snapshot was taken and matches reports that it differs
        // from the saved values.
        if (previousSite == null) return;
        if (previousSite.matches(currentSite)) return;

        String currentName = currentSite.getName();
        // Example: a TEXTS[14] site with server host and port 22 gets the label host22, since the
        // two are joined with no separator.
        if (currentName.equals(TEXTS[14])) {
            currentName = currentSite.getServer() + "" + currentSite.getPort();
        } else if (currentSite.getName().equals(TEXTS[19])) {
            currentName = currentSite.getServer() + "" + currentSite.getPort();
        } else {
            return;
        }

        String labelKey = currentName;
        // siteRepository must have been set through setSiteRepository, or this lookup throws a
        // NullPointerException.
        SiteNode existingNode = siteRepository.findSite(labelKey);

        currentSite.setLabel(labelKey);

        if (existingNode != null) {
            // An existing node under the new label gives its joined tokens and callback to this
            // site; otherwise both are reset to empty tokens and a null callback.
            currentSite.tokenize(existingNode.joinTokens());
            currentSite.setCallback(existingNode.getCallback());
            return;
        }
        currentSite.tokenize("");
        currentSite.setCallback((TrustedCertificate) null);
    }


    /**
     * The advanced section is visible only when advanced options are enabled, a modeCombo exists
     * and TEXTS[5] is selected; in every other case it is hidden.
     */
    private void updatePanelVisibility() {
        if (!ApplicationFrame.flowFlag) {
            if (advancedPanel == null) {
                return;
            }
            if (context.isAdvancedEnabled()) {
                if (modeCombo != null && modeCombo.getSelectedItem().equals(TEXTS[5])) {
                    advancedPanel.setVisible(true);
                    return;
                }
            }
        }
        advancedPanel.setVisible(false);
    }


    /**
     * Replaces the node that saveSite writes into without updating any widget; call showSite
     * through a tree selection to refresh the form.
     */
    public void setCurrentSite(SiteNode currentSite) {
        this.currentSite = currentSite;
    }


    /**
     * Lets callers put the cursor in the host field, for example after a new site is created.
     */
    protected void focusHost() {
        hostField.requestFocus();
    }


    // Static accessors
    static String textOf(int index) {
        // Gives package code the decoded strings by the same indices used here; an index outside 0
        // to 43 throws ArrayIndexOutOfBoundsException.
        return TEXTS[index];
    }

    /**
     * This and the following static methods give other classes in the package access to the
     * panel's private widgets and helpers. Feature widgets return null when their context flag was
     * off at construction.
     */
    static JTextField proxyFieldOf(SiteEditorPanel panel) {
        return panel.proxyField;
    }

    static JCheckBox secondaryCheckOf(SiteEditorPanel panel) {
        return panel.secondaryCheck;
    }

    static JTextField checkFieldOf(SiteEditorPanel panel) {
        return panel.checkField;
    }

    static JButton checkButtonOf(SiteEditorPanel panel) {
        return panel.checkButton;
    }

    static JTextField keyFileFieldOf(SiteEditorPanel panel) {
        return panel.keyFileField;
    }

    static JCheckBox anonymousCheckOf(SiteEditorPanel panel) {
        return panel.anonymousCheck;
    }

    /**
     * Runs the same root and site handling as a selection made inside this class.
     */
    static void dispatchSelection(SiteEditorPanel panel, TreeSelectionEvent event) {
        panel.onSelectionChanged(event);
    }

    static SiteRepository siteRepositoryOf(SiteEditorPanel panel) {
        return panel.siteRepository;
    }

    /**
     * Returns its argument so a caller can set the flag and use the value in one expression.
     */
    static boolean setSelectionPending(SiteEditorPanel panel, boolean pending) {
        panel.selectionPending = pending;
        return pending;
    }

    static void enableFields(SiteEditorPanel panel, boolean enabled) {
        panel.setFieldsEnabled(enabled);
    }

    static void enableCredentials(SiteEditorPanel panel, boolean enabled) {
        panel.setCredentialsEnabled(enabled);
    }

    static void resetFields(SiteEditorPanel panel) {
        panel.clearFields();
    }

    static JTextField portFieldOf(SiteEditorPanel panel) {
        return panel.portField;
    }

    /**
     * Re-runs the type logic, enabling or clearing the credential fields for the current typeCombo
     * selection.
     */
    static void refreshType(SiteEditorPanel panel) {
        panel.applySelectedType();
    }

    static JCheckBox loginCheckOf(SiteEditorPanel panel) {
        return panel.loginCheck;
    }

    static JPasswordField passwordFieldOf(SiteEditorPanel panel) {
        return panel.passwordField;
    }

    static JCheckBox keyFileCheckOf(SiteEditorPanel panel) {
        return panel.keyFileCheck;
    }

    static JButton keyFileButtonOf(SiteEditorPanel panel) {
        return panel.keyFileButton;
    }

    static JPasswordField keyPassphraseFieldOf(SiteEditorPanel panel) {
        return panel.keyPassphraseField;
    }
}

/*
 * Builds and shows a standalone Swing window for a file-transfer client around one shared
 * ApplicationFrame controller, which every child panel and button receives. The constructor's
 * initialize step first sets controller flags and loads user preferences and then text resources;
 * it then applies the look and feel, assembles nested TableLayout panels, installs the menu bar,
 * resolves a start directory, starts the controller and shows the window. All text keys and
 * literals come from a static 31-entry table built when the class loads, so instance field
 * initializers can already index it. Button action and item events come back here and are passed
 * to the source's own ActionHandler.execute.
 */
package com.elrorio.ftpapplet;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import ui.layout.table.FormConstraints;
import ui.layout.table.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Implements both listener interfaces so that child buttons constructed with this frame can send
 * their events to one place.
 */
public class FtpDesktop extends JFrame
	implements ActionListener, ItemListener {
		
	/**
	 * Both static finals are assigned in the static block at the end of the class, not at
	 * declaration.
	 */
	private static final String lookAndFeelName;
	private static final String iconPath;
	
	/**
	 * Created first in initialize; it later receives this frame as container, the two log panels
	 * and the loaded resources.
	 */
	private ApplicationFrame controller;
	private LocalTreePanel localTreePanel;
	private TransferPanel transferPanel;
	private String localPath;
	private String viewMode;
	protected boolean loaded = false;
	
	/**
	 * A value of 0 selects the StatusLabelPanel constructor without a style argument in
	 * buildLayout.
	 */
	private int layoutStyle;
	private Color textColor;
	private Color accentColor;
	private Color backgroundColor;
	/**
	 * Controls the button panel; it changes only when the controller parameter read in buildLayout
	 * is present.
	 */
	private boolean visibleFlag = true;

	/**
	 * Default resource language, replaced by loadLanguage when the preferences hold a non-empty
	 * value; loadProperties puts it into the resource path.
	 */
	private String languageCode = strings[12];
		
	private HostField hostField;
	private PortField portField;
	private ConnectButton connectButton;
	private CloseAction disconnectButton;
	private LocalModeButton localModeButton;
	private RemoteModeButton remoteModeButton;
	
	
	private StatusLabelPanel localStatusPanel;
	private StatusLabelPanel remoteStatusPanel;
	private JLabel localLabel;
	private JLabel remoteLabel;
	
	private ButtonGroup modeGroup;
	private SpacerPanel spacerPanel;
	

	private JPanel contentPanel;
	private JPanel modePanel;
	private JPanel buttonPanel;
	
	private Properties settings;
	
	/**
	 * These flags decide which components buildLayout and layoutPanel add or make visible.
	 */
	private boolean showSpacer = true;
	private boolean showModePanel = true;
	private boolean showRemoteTree = true;
	private boolean showConnect = true;
	private boolean showDisconnect = true;
	/**
	 * Passed to AppSettings after the resolved start path is stored in it.
	 */
	private Hashtable parameters = new Hashtable();

	
	private LogPanel localLogPanel;
	private LogPanel remoteLogPanel;
	
	private MenuBarPanel menuBar;
	/**
	 * Starts with the value set in the static block and may be replaced in loadLanguage depending
	 * on the language suffix.
	 */
	protected static String defaultLanguageFile;
	
	/**
	 * Name of the preferences file looked up in the home directory by loadPreferences.
	 */
	private String preferencesFileName = strings[14];
	private Properties preferences;
	
	/**
	 * Index table of text constants used as property keys, resource names, path markers and
	 * prefixes throughout the class.
	 */
	private static final String[] strings;
	
	public FtpDesktop() {
		super(strings[13]);
		initialize();
	}

	private void initialize() {

		// Closing the window ends the whole JVM, since this frame is the application's main
		// window.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		controller = new ApplicationFrame();
		// Must run before buildLayout and the menu bar, because both read the settings and the
		// background color it loads.
		setupState();
		setLookAndFeel();		
		// Runs after the look and feel is set, so the controller gets the frame before any child
		// component is built.
		controller.setContainer(this);
				
		JPanel panel = new JPanel();
		buildLayout(panel);
	
		menuBar = new MenuBarPanel(controller, settings);
		setJMenuBar(menuBar);		
		
		getContentPane().add(panel, strings[8].isEmpty() ? null : strings[8]);

		// The path must be resolved before it is stored for AppSettings and given to the
		// controller as the local directory.
		resolveStartPath();
		parameters.put(strings[7], localPath);
		new AppSettings(controller, parameters);

		// resolveStartPath can leave the path null, and in that case no local directory is set.
		if (localPath != null) 
			controller.setLocalDirectory(new File(localPath)); 

		// Starts only after logs, resources and the local directory are all registered with the
		// controller.
		controller.start();									
		setSize(new Dimension(800, 600));
		setIconImage(new ImageIcon(FtpDesktop.class.getResource(iconPath)).getImage());
		// Centering follows setSize so that it uses the final 800 by 600 size.
		ApplicationFrame.centerOnScreen(this);
		setVisible(true);
		
	}

	private void setupState() {
		// Preferences load before properties because loadLanguage reads the preferences field to
		// choose the resource language.
		controller.setStandalone(true);				
		controller.setDesktopMode(true);		
		controller.setFileAccess(true);
		backgroundColor = HexColors.parseHex(strings[20]);
		controller.setBackgroundColor(backgroundColor);
		
		loadPreferences();
		loadProperties();
		// Starts as the strings[6] marker, which resolveStartPath recognises and swaps for the
		// value of the system property of the same name.
		localPath = strings[6];
	}
		
	private void setLookAndFeel() {
		try {
			// Keeps mnemonic underlines shown under the Windows look and feel; any failure is
			// printed and the default look and feel stays in place.
			WindowsLookAndFeel.setMnemonicHidden(false);
			UIManager.setLookAndFeel(lookAndFeelName);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The outer panel stacks the inner pane, mode panel, spacer and buttons in rows 2, 4, 6 and 8
	 * of column 2 of the main layout.
	 */
	private void buildLayout(JPanel panel) {

		spacerPanel = new SpacerPanel(controller, 4, 10);

		TableLayout layout = createColumnLayout();
		FormConstraints constraints = new FormConstraints();
		panel.setLayout(createMainLayout());
		panel.setBackground(backgroundColor);	


		

		int[] columns = {};
		int[] rows = {};
		TableLayout panelLayout = new TableLayout(columns, rows);

		// Weights go on columns 2 and 6 and on row 5, the columns layoutPanel uses for the local
		// and remote sides and the row that holds the tree and transfer panels.
		panelLayout.setColumnWeight(2, 1);
		panelLayout.setColumnWeight(6, 1);
		
		panelLayout.setRowWeight(5, 1);
				
		contentPanel = new JPanel();
		contentPanel.setLayout(layout);
			
		// Host and port take their initial text from settings, so settings must already be loaded.
		hostField = new HostField(this, controller, settings.getProperty(strings[21]));
		portField = new PortField(this, controller, settings.getProperty(strings[28]));
				
		contentPanel.add(hostField, constraints.cell(2, 1));
		
		contentPanel.add(portField, constraints.cell(4, 1));
		contentPanel.setBackground(backgroundColor);
		
		localTreePanel = new LocalTreePanel(controller, settings);			
		// The last boolean marks the local status panel (false) apart from the remote one (true)
		// built below.
		localStatusPanel = (layoutStyle != 0) ? new StatusLabelPanel(controller, this, layoutStyle, false) : 
				new StatusLabelPanel(controller, this, false);
		localLabel = new JLabel(settings.getProperty(strings[25]));
		localLabel.setForeground(textColor);
				
		transferPanel = new TransferPanel(controller, settings);
		remoteStatusPanel = (layoutStyle != 0) ? new StatusLabelPanel(controller, this, layoutStyle, true) : 
				new StatusLabelPanel(controller, this, true);
		remoteLabel = new JLabel(settings.getProperty(strings[22]));
		remoteLabel.setForeground(textColor);
		
		modePanel = new JPanel();		
		modeGroup = new ButtonGroup();
		
		localModeButton = new LocalModeButton(this, controller, modeGroup);		
		remoteModeButton = new RemoteModeButton(this, controller, modeGroup);

		modeGroup.add(localModeButton);
		modeGroup.add(remoteModeButton);
		modePanel.add(remoteModeButton);
		modePanel.add(localModeButton);	
		
		// Only a view mode equal to strings[24], ignoring case, selects remote; a null or any
		// other value selects local.
		if (viewMode != null) {
			if (viewMode.equalsIgnoreCase(strings[24])) {
				modeGroup.setSelected(remoteModeButton.getModel(), true);
			} else {
				modeGroup.setSelected(localModeButton.getModel(), true);
			}
		} else {
			modeGroup.setSelected(localModeButton.getModel(), true);
		}
		connectButton = new ConnectButton(this, controller, settings.getProperty(strings[27]));
		// Visibility must be fixed before createButtonLayout, which counts the visible buttons to
		// size its columns.
		connectButton.setVisible(showConnect);
		disconnectButton = new CloseAction(this, controller, settings.getProperty(strings[26]));
		disconnectButton.setEnabled(false);
		disconnectButton.setVisible(showDisconnect);
		// The true flag marks the local log, and each log is registered with the controller right
		// after it is built.
		localLogPanel = new LogPanel(true, controller);
		controller.setLocalLog(localLogPanel);
		remoteLogPanel = new LogPanel(false, controller);
		controller.setRemoteLog(remoteLogPanel);

		layout = createButtonLayout();		
		buttonPanel = new JPanel();		
		buttonPanel.setLayout(layout);
		
		// Buttons go in odd columns. With both visible, connect lands in column 1 and disconnect
		// in column 3 of the three-column layout; with only one visible, it takes column 1 of a
		// one-column layout.
		int buttonPosition = 1;
		if (connectButton.isVisible()) {
			buttonPanel.add(connectButton, constraints.cell(1, buttonPosition));
			buttonPosition += 2;
		}
		if (disconnectButton.isVisible()) {
			buttonPanel.add(disconnectButton, constraints.cell(1, buttonPosition));
			buttonPosition += 2;
		}		
		
		// new Boolean(String) yields true only for "true" in any letter case, so any other text
		// hides the button panel; without the parameter the panel stays visible.
		if (controller.getParameter(strings[23]) != null) {
			try {		
				visibleFlag = new Boolean(controller.getParameter(strings[23])).booleanValue();
			} catch(Exception e) {
				visibleFlag = true;
			} finally {
				buttonPanel.setVisible(visibleFlag);
			}
		}						
		JPanel p = new JPanel();
		p.setBackground(controller.getPanelColor());
		p.setLayout(panelLayout);
		layoutPanel(p, constraints);
		
		// Mode panel and spacer rows are skipped when their flags are off, but the button panel is
		// always added.
		panel.add(p, constraints.cell(2, 2));
		if (showModePanel) {
			modePanel.setBackground(backgroundColor);
			panel.add(modePanel, constraints.cell(4, 2, ""));
		}
		if (showSpacer) {
			panel.add(spacerPanel, constraints.cell(6, 2));
		}
			panel.add(buttonPanel, constraints.cell(8, 2));

	}
		
	/**
	 * One column, used by contentPanel, which puts host in row 2 and port in row 4.
	 */
	private TableLayout createColumnLayout() {
		int[] columns = new int[] {0};
		int[] rows = new int[] {};
		TableLayout layout = new TableLayout(columns, rows);
		return layout;
	}
	/**
	 * A middle content column between two columns of width 5, with the weight on column 2 and row
	 * 2, where buildLayout places the inner pane.
	 */
	private TableLayout createMainLayout() {
		int[] columns = new int[] {5, 0, 5};
		int[] rows = new int[] {};
		TableLayout layout = new TableLayout(columns, rows);
		layout.setColumnWeight(2, 1);
		layout.setRowWeight(2, 1);
		return layout;
	}
	
	private TableLayout createButtonLayout() {
		// Counts the visible buttons n and makes 2n-1 columns, never fewer than 1. For example,
		// both visible gives n=2 and three columns {-3, 0, -1}, and no visible button gives one
		// column {0}.
		int buttonCount = 0;
		int buttonSpaces = (connectButton.isVisible()) ? ++buttonCount : buttonCount;
		buttonSpaces = (disconnectButton.isVisible()) ? ++buttonCount : buttonCount;
		buttonSpaces = (buttonCount * 2) - 1;
		buttonSpaces = (buttonSpaces > 0) ? buttonSpaces : 1;
		
		int[] columns = new int[buttonSpaces];
		int[] rows = new int[] {0};
		if (columns != null) {
			if (columns.length == 1) {
				columns[0] = 0;
			} else if (columns.length == 3) {
				columns[0] = -3;
				columns[1] = 0;
				columns[2] = -1;
			} else if (columns.length == 5) {
				columns[0] = -5;
				columns[1] = 0;
				columns[2] = -1;
				columns[3] = 0;
				columns[4] = -3;
			} else if (columns.length == 7) {
					columns[0] = -7;
					columns[1] = 0;
					columns[2] = -1;
					columns[3] = 0;
					columns[4] = -3;
					columns[5] = 0;
					columns[6] = -5;
			}
		}
		TableLayout layout = new TableLayout(columns, rows);
		// Weights the odd columns 1, 3, and so on, the same columns buildLayout puts buttons in.
		for (int i = 1; i <= columns.length; i = i + 2) {
			layout.setColumnWeight(i, 1);
		}
		return layout;
	}
	
	private void layoutPanel(JPanel panel, FormConstraints constraints) {
		String fileModeValue = controller.getParameter(strings[15]);
		// A missing parameter means two-pane file mode; a present one is true only when it reads
		// "true" in any case.
		boolean fileMode = (fileModeValue != null) ? new Boolean(controller.getParameter(strings[15])).booleanValue() : true;	
		
		PathPanel localPathPanel = new PathPanel(localStatusPanel, accentColor, controller);
		PathPanel remotePathPanel = new PathPanel(remoteStatusPanel, accentColor, controller);		
		
		// File mode puts local in column 2, remote in column 6 and the host/port panel in row 5 of
		// column 4 between them. Otherwise only the local side is added, with cells(..., 5, 1) in
		// place of single cells.
		if (fileMode) {
			panel.add(localLabel, constraints.cell(2, 2));
			panel.add(localPathPanel, constraints.cell(3, 2));
			panel.add(localTreePanel, constraints.cell(5, 2));
			// Logs are added only when the controller reports them visible, in row 7 under each
			// side.
			if (controller.isLogVisible()) {				
				panel.add(localLogPanel, constraints.cell(7, 2));					
			}
	 		panel.add(remoteLabel, constraints.cell(2, 6));
	 		panel.add(remotePathPanel, constraints.cell(3, 6));
	 		remotePathPanel.setVisible(showRemoteTree);
	 		panel.add(transferPanel, constraints.cell(5, 6));
			if (controller.isLogVisible()) {
				panel.add(remoteLogPanel, constraints.cell(7, 6));
			}
			panel.add(contentPanel, constraints.cell(5, 4, ""));
		} else {
	 		panel.add(localLabel, constraints.cells(2, 2, 5, 1));
			panel.add(localPathPanel, constraints.cells(3, 2, 5, 1));
			panel.add(localTreePanel, constraints.cells(5, 2, 5, 1));									
			if (controller.isLogVisible()) {
				panel.add(localLogPanel, constraints.cell(7, 2));
			}
		}
	}
	
	/**
	 * The event source must implement ActionHandler, or the cast throws ClassCastException.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		((ActionHandler)actionEvent.getSource()).execute();
	}

	public void itemStateChanged(ItemEvent itemEvent) {
		((ActionHandler)itemEvent.getSource()).execute();
	}
	/**
	 * Re-reads translated text for the labels and buttons and asks child panels to refresh theirs;
	 * it needs buildLayout to have run so that every field is set.
	 */
	protected void refreshText() {
		localLabel.setText(controller.getResourceString(strings[25]));
		remoteLabel.setText(controller.getResourceString(strings[22]));
		menuBar.updateText();
		transferPanel.updateText();
		localTreePanel.updateText();
		connectButton.setText(controller.getResourceString(strings[27]));
		disconnectButton.setText(controller.getResourceString(strings[26]));
		localModeButton.setText(controller.getResourceString(strings[29]));
		localLogPanel.updateText();
		remoteLogPanel.updateText();
	}
		
	private void resolveStartPath() {
		if (localPath == null) {
			return;
		}
		// getProperty with a default never returns null, so path is lower-case text compared
		// against the strings[4] and strings[1] prefixes.
		String path = System.getProperties().getProperty(strings[2], "").toLowerCase();
	   if (path != null && path.startsWith(strings[4])) {
		   // Under either prefix, the strings[3] marker becomes the concatenation of two system
		   // properties and strings[0]; if that file does not exist or building it throws, it
		   // falls back to the strings[6] property value.
		   if (localPath.equals(strings[3])) {
			   try {
				   localPath = System.getProperties().getProperty(strings[6], "") +
				   System.getProperties().getProperty(strings[5], "") + strings[0];
				   File f = new File(localPath);
				   if (!f.exists()) {
					   localPath = System.getProperties().getProperty(strings[6], "");
				   }
			   } catch(Exception e) {
				   localPath = System.getProperties().getProperty(strings[6], "");
			   }
		   } else if (localPath.equals(strings[6])) {
			   localPath = System.getProperties().getProperty(strings[6], "");
		   }
	   } else if (path != null && path.startsWith(strings[1])) {
		   if (localPath.equals(strings[3])) {
			   try {
				   localPath = System.getProperties().getProperty(strings[6], "") +
				   System.getProperties().getProperty(strings[5], "") + strings[0];
				   File f = new File(localPath);
				   if (!f.exists()) {
					   localPath = System.getProperties().getProperty(strings[6], "");
				   }
			   } catch(Exception e) {
				   localPath = System.getProperties().getProperty(strings[6], "");
			   }
		   } else if (localPath.equals(strings[6])) {
			   localPath = System.getProperties().getProperty(strings[6], "");
		   }
	   } else if (localPath.equals(strings[3])) {
	   	localPath = null;
	   } else if (localPath.equals(strings[6])) {
		localPath = System.getProperties().getProperty(strings[6], "");
	   }				
	 updatePath(path);
	}
	
	private void updatePath(String p) {
		// A null localPath makes this false, and every branch below then returns before the
		// substring calls, so null is left untouched.
		boolean endsWithSeparator = localPath != null && localPath.length() > 1 &&
				(localPath.endsWith("") ||
				localPath.endsWith(""));
		if (!endsWithSeparator) {
			if (p == null || !p.startsWith(strings[4]) || localPath == null) {
				return;
			}
			if (localPath.length() != 2 || !localPath.endsWith("")) {
				return;
			}
		}
		// Past the early returns, the last character is cut, except under the strings[4] prefix,
		// where trimPath decides.
		if (p == null){
			localPath = localPath.substring(0, localPath.length() - 1);
		} else if (p.startsWith(strings[4])) {
			trimPath(); 
		} else {	
			localPath = localPath.substring(0, localPath.length() - 1);
		}
	} 
		
	
	// Drops the last character unless it directly follows a drive colon.
	private void trimPath() {
		// A 2-character path may be extended, and a 3-character or shorter one is otherwise
		// unchanged. For a longer path, a colon in the second-last position keeps it as is; for
		// example, "abcd" becomes "abc".
		if (localPath.length() == 2) {
			if (localPath.endsWith("")) {
				localPath += "";
			}
		} else if (localPath.length() > 3) {
			if (localPath.charAt(localPath.length() - 2) == ':') {
			return;
			
			} else {
				localPath = localPath.substring(0, localPath.length() - 1);			
			}
		}
	}
	
	public static void main(String args[]) {
		// The constructor builds and shows the whole window on the calling thread.
		new FtpDesktop();
	}
		
	private void loadProperties() {
		try {			
			// Runs first so that languageCode is final before the resource path is built from it.
			loadLanguage();
			 
			settings = new Properties();
			
			try (InputStream in = FtpDesktop.class.getResource(strings[11] + 
					languageCode + strings[10]).openStream()) { settings.load(in); }
			controller.setResources(settings);
						
		} catch(Exception e) {						
			// A missing language resource (getResource returns null) or a read error falls back to
			// the strings[9] resource; if that also fails, the stack trace is printed and no
			// resources reach the controller.
			try {
				try (InputStream in = FtpDesktop.class.getResource(strings[9]).openStream()) { settings.load(in); }
				controller.setResources(settings);
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}

	}
	
	private void loadPreferences() {
		preferences = new Properties();
		// A missing file leaves preferences empty but non-null, which loadLanguage relies on.
		File file = new File(getHomeDirectory(), preferencesFileName);
		if (file.exists()) {
			try {
				try (FileInputStream in = new FileInputStream(file)) { preferences.load(in); }
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getHomeDirectory() {
		String homeDir = System.getProperties().getProperty(strings[6], "");
		// Falls back to the strings[30] property when the first one is empty.
		if (homeDir == null || homeDir.equals("")) {
			homeDir = System.getProperties().getProperty(strings[30], "");
		}
		return homeDir;
	}
	
	private void loadLanguage() {
		String language = (String)preferences.get(strings[12]);
		if (language != null) {
			int length = language.length();
			if (length > 0) {
				languageCode = language;
				// The strings[17] suffix is checked first and wins; with neither suffix, the
				// static default file stays.
				boolean hasSuffix = language.endsWith(strings[17]);
				if (hasSuffix) {
					defaultLanguageFile = strings[19];
				} else {

					hasSuffix = language.endsWith(strings[16]);
					if (hasSuffix) {
						defaultLanguageFile = strings[18];
					}
				} 
			}
		}
	}
	
	// Restores a masked string constant.
	private static char[] prepare(String s) {
		// Only 1-character input gets this extra XOR with 0x46 before decode; longer input passes
		// through unchanged.
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x46;
		}
		return cs;
	}
	
	private static String decode(char[] cs) {
		// XORs each character with a key that cycles by index modulo 5; index 7, for example,
		// gives 7 % 5 = 2 and key 46. The interned result lets equal constants share one instance.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 46;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 70;
					break;
			}
			cs[i] ^= key;
		}
		return new String(cs).intern();
	}
	
	static {
		// Runs at class initialization, before any constructor or instance field initializer reads
		// the table, and publishes the array only after all 31 entries are filled.
		String[] S = new String[31];
		lookAndFeelName = decode(prepare(""));
		iconPath = decode(prepare(""));
		S[0] = decode(prepare(""));
		S[1] = decode(prepare(""));
		S[2] = decode(prepare(""));
		S[3] = decode(prepare(""));
		S[4] = decode(prepare(""));
		S[5] = decode(prepare(""));
		S[6] = decode(prepare(""));
		S[7] = decode(prepare(""));
		S[8] = decode(prepare(""));
		S[9] = decode(prepare(""));
		S[10] = decode(prepare(""));
		S[11] = decode(prepare(""));
		S[12] = decode(prepare(""));
		S[13] = decode(prepare(""));
		S[14] = decode(prepare(""));
		S[15] = decode(prepare(""));
		S[16] = decode(prepare(""));
		S[17] = decode(prepare(""));
		S[18] = decode(prepare(""));
		S[19] = decode(prepare(""));
		S[20] = decode(prepare(""));
		S[21] = decode(prepare(""));
		S[22] = decode(prepare(""));
		S[23] = decode(prepare(""));
		S[24] = decode(prepare(""));
		S[25] = decode(prepare(""));
		S[26] = decode(prepare(""));
		S[27] = decode(prepare(""));
		S[28] = decode(prepare(""));
		S[29] = decode(prepare(""));
		S[30] = decode(prepare(""));
		strings = S;
		defaultLanguageFile = decode(prepare(""));
	}
}

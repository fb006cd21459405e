package pelnodex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/* Main frame containing:
 * - Main menu with submenus
 * - Toolbar with buttons
 * - Pane with tabs opened when any of the main menu or toolbar buttons are pressed
 *     A new tab is opened for each new component (panel) added
 *
 */
@SuppressWarnings({ "serial" })
public class PelnoDexMain extends JFrame {

	private JTabbedPane tabs;

	public static void main(String[] args) {

		/* Create PelnoDexMain frame */
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new PelnoDexMain();
			}
		});


	}

	private int index = 0; //holds the number of the currently opened tabs (components)

	public PelnoDexMain() {

		/* Set default number formatting */
		Locale.setDefault(Locale.US);

		/* Start log */
		StaticFields.LogFile += ("Program started at " + DateFormat.getInstance().format(new Date()) + "<br/>"); //get local time

		/* Load properties (configuration) */
		StaticFields.LoadProperties();

		/* Set the look and feel properties */
		try {
			// A missing look_and_feel key makes get return null and the equals call throw; the
			// NullPointerException catch below turns that into a log entry and leaves the default
			// look and feel in place.
			if(StaticFields.Config.get("look_and_feel").equals("system")) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else if(StaticFields.Config.get("look_and_feel").equals("windows")) {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); //Windows
			} else if(StaticFields.Config.get("look_and_feel").equals("windowsclassic")) {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel"); //Windows Classic
			} else if(StaticFields.Config.get("look_and_feel").equals("gtk")) {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel"); //GTK
			} else {
				// This key only affects the cross-platform Metal look and feel, so it is set only
				// in the fallback branch and before setLookAndFeel.
				UIManager.put("swing.boldMetal", Boolean.FALSE); //removes bold fonts
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}

		} catch (UnsupportedLookAndFeelException ex) {
			StaticFields.LogFile += ("PelnoDexMain: UnsupportedLookAndFeelException: Setting default look and feel <br/>");

		} catch (IllegalAccessException ex) {
			StaticFields.LogFile += ("PelnoDexMain: IllegalAccessException: Setting default look and feel <br/>");

		} catch (InstantiationException ex) {
			StaticFields.LogFile += ("PelnoDexMain: InstantiationException: Setting default look and feel <br/>");

		} catch (ClassNotFoundException ex) {
			StaticFields.LogFile += ("PelnoDexMain: ClassNotFoundException: Setting default look and feel <br/>");

		} catch (NullPointerException ex) {
			StaticFields.LogFile += ("PelnoDexMain: NullPointerException: Failed to get property 'look_and_feel' <br/>");

		}

		/* Set up components */

		/* Main Menu */
		JMenuItem menuImportData = new JMenuItem("Import Data Files (Load data for pairwise comparisons)");
		menuImportData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				importDataListener(event);
			}
		});

		JMenuItem menuDataCalc = new JMenuItem("Start Calculation (Start pairwise comparisons computation)");
		menuDataCalc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dataCalcListener(event);
			}
		});

		JMenuItem menuGraphML = new JMenuItem("GraphML Generator (Build new GraphML file)");
		menuGraphML.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				graphMLListener(event);
			}
		});

		JMenuItem menuExit = new JMenuItem("Exit the program");
		menuExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.exit(0);
			}
		});

		/* Tools Menu */
		JMenuItem menuFileSplit = new JMenuItem("Split Large Data Files");
		menuFileSplit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				fileSplitListener(event);
			}
		});

		JMenuItem menuDBConfig = new JMenuItem("Database & Configuration");
		menuDBConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dbConfigListener(event);
			}
		});

		/* Help Menu */
		JMenuItem menuHelpContents = new JMenuItem("Contents"); //main help window with menu
		menuHelpContents.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				contentsListener(event);
			}
		});

		JMenuItem menuHelpMemory = new JMenuItem("Memory"); //same window as the memory button on toolbar
		menuHelpMemory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				memoryListener(event);
			}
		});

		JMenuItem menuHelpLog = new JMenuItem("Log"); //same window as the log button on toolbar
		menuHelpLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				logListener(event);
			}
		});

		JMenuItem menuHelpAbout = new JMenuItem("About"); //contains info about PelnoDex
		menuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				aboutListener(event);
			}
		});

		JMenu menuMain = new JMenu("Main");
		menuMain.setMnemonic(KeyEvent.VK_M);
		menuMain.add(menuImportData);
		menuMain.add(menuDataCalc);
		menuMain.add(menuGraphML);
		menuMain.addSeparator();
		menuMain.add(menuExit);

		JMenu menuTools = new JMenu("Tools");
		menuTools.setMnemonic(KeyEvent.VK_T);
		menuTools.add(menuFileSplit);
		menuTools.add(menuDBConfig);

		JMenu menuHelp = new JMenu("Help");
		menuHelp.setMnemonic(KeyEvent.VK_H);
		menuHelp.add(menuHelpContents);
		menuHelp.add(menuHelpMemory);
		menuHelp.add(menuHelpLog);
		menuHelp.add(menuHelpAbout);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menuMain);
		menuBar.add(menuTools);
		menuBar.add(menuHelp);

		/* Toolbar Buttons */
		int btnHeight = 30; //buttons height
		JButton btnFileSplit = new JButton("Split Large Data Files");
		setButtonHeight(btnFileSplit, btnHeight);
		btnFileSplit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				fileSplitListener(event);
			}
		});

		JButton btnImportData = new JButton("Import Data Files");
		setButtonHeight(btnImportData, btnHeight);
		btnImportData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				importDataListener(event);
			}
		});

		JButton btnDataCalc = new JButton("Data Calculation");
		setButtonHeight(btnDataCalc, btnHeight);
		btnDataCalc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dataCalcListener(event);
			}
		});

		JButton btnGraphML = new JButton("GraphML Generator");
		setButtonHeight(btnGraphML, btnHeight);
		btnGraphML.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				graphMLListener(event);
			}
		});

		JButton btnDBConfig = new JButton("Database & Configuration");
		setButtonHeight(btnDBConfig, btnHeight);
		btnDBConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dbConfigListener(event);
			}
		});

		Dimension btnSize = new Dimension(70, btnHeight);

		JButton btnMemory = new JButton("Memory");
		setButtonSize(btnMemory, btnSize);
		btnMemory.setFocusable(false);
		btnMemory.setBorder(BorderFactory.createEmptyBorder());
		btnMemory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				memoryListener(event);
			}
		});

		JButton btnLog = new JButton("Log");
		setButtonSize(btnLog, btnSize);
		btnLog.setFocusable(false);
		btnLog.setBorder(BorderFactory.createEmptyBorder());
		btnLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				logListener(event);
			}
		});

		JToolBar toolBar = new JToolBar();
		toolBar.add(btnFileSplit);
		toolBar.add(btnImportData);
		toolBar.add(btnDataCalc);
		toolBar.add(btnGraphML);
		toolBar.addSeparator();
		toolBar.add(btnDBConfig);
		toolBar.add(Box.createHorizontalGlue()); //creates empty space between buttons (expands - two gluers in a row will place buttons with space between)
		toolBar.add(btnMemory);
		toolBar.add(btnLog);
		toolBar.setFloatable(false);	//do not allow for toolbar re-attaching


		/* Create tabs */
		tabs = new JTabbedPane();
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				tabChangeListener(event);
			}
		});

		/* Create PelnoDexMain frame */
		setTitle("PelnoDex 2.1"); // Global title - displayed with every window
		setLayout(new BorderLayout(5, 5)); // set manager and sides margins
		setJMenuBar(menuBar);								//all components will be placed on contentPane
		getContentPane().add(toolBar , BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);

		int width = 960;	//set static window size
		int height = 700;
		Dimension formSize = new Dimension(width, height);
		setMinimumSize(formSize);
		setPreferredSize(formSize);
		// Centring uses the stored screen size; for a 1920x1080 screen the frame starts at (480,
		// 190).
		setBounds(StaticFields.ScreenSize.width/2 - width/2, //get center of current screen
				  StaticFields.ScreenSize.height/2 - height/2,
				  width, height);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);

	}

	// Setting minimum, maximum and preferred sizes together stops the toolbar layout from
	// stretching or shrinking the button.
	private static void setButtonSize(JButton button, Dimension size) {
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		button.setPreferredSize(size);
	}

	private static void setButtonHeight(JButton button, int height) {
		// Keeps the width the button's text needs and fixes only the height, so the toolbar
		// buttons share one height but keep their own widths.
		Dimension size = new Dimension(button.getPreferredSize().width, height);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		button.setPreferredSize(size);
	}


/* Listener methods that open the appropriate customized tabs (which serve as individual components/frames in PelnoDex java package)
 * When new tab is opened, index is incremented so that next tab will be placed at last position.
 * */

	/* Open one new tab for Import Data Files component */
	private void importDataListener(ActionEvent event) {
		// Only one Import Data Files tab may exist at a time; the flag is cleared again only by
		// that tab's close button after the user confirms.
		if(StaticFields.WindowDataOpen == false) { //if has not been opened already
			PanelImportData panel = new PanelImportData(); //create new tab
			// The title given here is an internal key that the close button and tabChangeListener
			// compare against; the visible text comes from the TabPanel set as the tab component,
			// so both must be changed together.
			tabs.insertTab("PanelImportData", null, panel, null, index);
			tabs.setTabComponentAt(index, new TabPanel(tabs, "Import Data Files"));

			tabs.setSelectedComponent(panel); //focus on newly created tab
			StaticFields.WindowDataOpen = true;
			// index is incremented only after the tab is inserted, so it always names the position
			// just past the last tab, for example 0 before the first tab and 1 after it.
			index++;
		} else {			//if window about to be opened is already opened
			JOptionPane.showMessageDialog(null, "Import Data Files window is already open.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/* Open one new tab for Data Calculation component */
	private void dataCalcListener(ActionEvent event) {
		PanelDataCalc panel = new PanelDataCalc();
		tabs.insertTab("PanelDataCalc", null, panel, null, index);
		tabs.setTabComponentAt(index, new TabPanel(tabs, "Data Calculation"));

		tabs.setSelectedComponent(panel);
		index++;
	}

	/* Open one new tab for GraphML Generator component */
	private void graphMLListener(ActionEvent event) {
		PanelGraphML panel = new PanelGraphML();
		tabs.insertTab("PanelGraphML", null, panel, null, index);
		tabs.setTabComponentAt(index, new TabPanel(tabs, "GraphML Generator"));

		tabs.setSelectedComponent(panel);
		index++;
	}

	/* Open one new tab for Split Large Data Files component */
	private void fileSplitListener(ActionEvent event) {
		PanelFileSplit panel = new PanelFileSplit();
		tabs.insertTab("PanelFileSplit", null, panel, null, index);
		tabs.setTabComponentAt(index, new TabPanel(tabs, "Split Large Data Files"));

		tabs.setSelectedComponent(panel);
		index++;
	}

	/* Open one new tab for Database & Configuration component */
	private void dbConfigListener(ActionEvent event) {
		// As with Import Data Files, a second Database & Configuration tab is refused while the
		// flag is set.
		if(StaticFields.WindowDBConfigOpen == false) {
			PanelDBConfig panel = new PanelDBConfig();
			tabs.insertTab("PanelDBConfig", null, panel, null, index);
			tabs.setTabComponentAt(index, new TabPanel(tabs, "Database & Configuration"));
			tabs.setSelectedComponent(panel);

			StaticFields.WindowDBConfigOpen = true;
			index++;
		} else {
			JOptionPane.showMessageDialog(null, "Database & Configuration window is already open.", "PelnoDex Information", JOptionPane.INFORMATION_MESSAGE);
		}
	}


/* Tab settings */
	/* Create customized JPanel for tab components to have custom tab title with close button */
	private class TabPanel extends JPanel { //title of TabPanel is different than title of Panel shown
		private TabPanel(final JTabbedPane pane, String title) {

			add(new JLabel(title));
			add(new TabCloseButton()); //close button with X

		}

		/* Create customized JButton close tab button */
		private class TabCloseButton extends JButton implements ActionListener {

			private TabCloseButton() {
				setButtonSize(this, new Dimension(17, 17)); //set size for the button
				setBorder(BorderFactory.createEmptyBorder());
				setFocusable(false);			//do not show focus
				addActionListener(this);

			}

		    @Override
			protected void paintComponent(Graphics g) {
		    	final int delta = 5;		//set margins for X
                g.setColor(Color.BLACK);
                // The two diagonals are inset by delta on every side; on the 17x17 button they run
                // from (5,5) to (11,11) and from (11,5) to (5,11).
                g.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
                g.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
                // This disposes of the Graphics passed in by Swing rather than a copy, and
                // super.paintComponent is never called, so only the X is painted.
                g.dispose();
            }

		    public void actionPerformed(ActionEvent event) {
		    	// The tab is located by its TabPanel rather than by a stored position, because
		    	// closing earlier tabs shifts every later index; the title read next is the
		    	// internal panel name passed to insertTab, not the label text shown on the tab.
		    	int i = tabs.indexOfTabComponent(TabPanel.this);
		        String title = tabs.getTitleAt(i); //get title of TabPanel
		        // Only the Import Data Files and Database & Configuration tabs ask for
		        // confirmation and reset their "already open" flag; declining the dialog leaves
		        // the tab, the flag and index unchanged.
		        if(title.equals("PanelImportData")) { //if about to close Import Data Files
		        	int dialogResult = JOptionPane.showConfirmDialog(null, "All imported data will be lost if this window is closed. Proceed?", "PelnoDex Information", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		        	if(dialogResult == JOptionPane.YES_OPTION) {
		        		// The four static data collections are cleared together so that no file
		        		// remains listed without its values; the Memory window and the Data
		        		// Calculation labels read these collections afterwards.
		        		StaticFields.DataMap.clear(); //reset static data sets
		        		StaticFields.DataList.clear();
		        		StaticFields.DataListUnique.clear();
		        		StaticFields.DataMapVectors.clear();

		        		StaticFields.WindowDataOpen = false;
		        		tabs.removeTabAt(i);
		        		// Every path that removes a tab decrements index, so index stays equal to
		        		// the tab count and the next insertTab appends at the end.
		        		index--;
		        	}
		        } else if(title.equals("PanelDBConfig")) { //if about to close Database & Configuration
		        	int dialogResult = JOptionPane.showConfirmDialog(null, "Any unsaved changes will be lost if this window is closed. Proceed?", "PelnoDex Information", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		        	if(dialogResult == JOptionPane.YES_OPTION) {
		        		StaticFields.WindowDBConfigOpen = false;
		        		tabs.removeTabAt(i);
		        		index--;
		        	}
		        } else {
			        tabs.removeTabAt(i);
			        index--;
		        }
		    }

		}

	}

	/* Check if a new tab has been selected */
	private void tabChangeListener(ChangeEvent event) {
		// Every tab is walked on each selection change so that the selected label turns blue and
		// all others return to black, not only the previously selected one.
		for(int i = 0; i < tabs.getTabCount(); i++) {
			Component comp = tabs.getTabComponentAt(i); 		//get components of tabs
			if(comp instanceof TabPanel) {						//check if a tab is a TabPanel

				JPanel tabPanel = (TabPanel)comp;
				// This relies on the label being the first child added in the TabPanel
				// constructor; adding components before it would break the cast.
				JLabel tabLabel = (JLabel)tabPanel.getComponent(0); //get the Label component of current tab
				// Selecting or switching to any tab refreshes the Data Calculation counts, so they
				// reflect data imported in another tab since that tab was opened.
				if(tabs.getTitleAt(i).equals("PanelDataCalc")) {
					/* Data Calculation tab labels are updated with the actual amounts of files and genes */
					PanelDataCalc.staticLabelFiles.setText(String.valueOf(StaticFields.DataList.size()));
					PanelDataCalc.staticLabelGenes.setText(String.valueOf(StaticFields.SetGenes.size()));
				}
                if(i == tabs.getSelectedIndex()) {				//if currently selected tab
                	tabLabel.setForeground(Color.BLUE);
                } else {
                	tabLabel.setForeground(Color.BLACK);
                }

            }
        }
	}


/* Open Help window containing the documentation and navigation buttons (Home, Database, Changelog)
 */
	private void contentsListener(ActionEvent event) {
		JEditorPane editPane = new JEditorPane();
		editPane.setEditable(false);			//prevent from changing the content

		/* Open http links in the configured browser, other links inside the pane */
		editPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				try {
					if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						if(e.getURL().toString().startsWith("http://")) {
							// A missing path_to_browser leaves a null program name, which
							// ProcessBuilder rejects with a NullPointerException; that is caught
							// below and logged.
							new ProcessBuilder(StaticFields.Config.get("path_to_browser"), e.getURL().toString()).start();
						} else {
							editPane.setPage(e.getURL());
						}
					}
				} catch(IOException ex) {
					StaticFields.LogFile += ("PelnoDexMain: IOException: " + ex.getMessage() + "<br/>");

				} catch(NullPointerException ex) {
					StaticFields.LogFile += ("PelnoDexMain: NullPointerException: Failed to get property 'path_to_browser' <br/>");

				}

			}
		});

		/* Load index page into JEditorPane */
		JScrollPane scrollEditPane = new JScrollPane(editPane); //scrollbar for editPane to see larger amount of documentation
		try {
			// The "file:" URL is relative to the working directory, so the documentation loads
			// only when the program is started from the directory that contains PelnoDex_doc.
			URL url = new URL("file:PelnoDex_doc/Index.html");						// relative path to the PelnoDex_doc directory
			editPane.setPage(url);

		} catch (IOException ex) {										//if page cannot be loaded
			StaticFields.LogFile += ("PelnoDexMain: IOException: Could not load resource " + ex.getMessage() + "<br/>");
		}

		/* Navigation buttons */
		JButton btnHome = new JButton("Home");
		btnHome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					editPane.setPage(new URL("file:PelnoDex_doc/Index.html"));
				} catch(IOException ex) {
					StaticFields.LogFile += ("PelnoDexMain: IOException: Could not load resource " + ex.getMessage() + "<br/>");
				}
			}
		});

		JButton btnDatabase = new JButton("Database");
		btnDatabase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					editPane.setPage(new URL("file:PelnoDex_doc/PanelDBConfig.html"));
				} catch(IOException ex) {
					StaticFields.LogFile += ("PelnoDexMain: IOException: Could not load resource " + ex.getMessage() + "<br/>");
				}
			}
		});

		JButton btnChangelog = new JButton("Changelog");
		btnChangelog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					editPane.setPage(new URL("file:PelnoDex_doc/Changelog.html"));
				} catch(IOException ex) {
					StaticFields.LogFile += ("PelnoDexMain: IOException: Could not load resource " + ex.getMessage() + "<br/>");
				}
			}
		});

		JPanel panelNavigation = new JPanel();
		panelNavigation.add(btnHome);
		panelNavigation.add(btnDatabase);
		panelNavigation.add(btnChangelog);

		/* Close button */
		final JDialog dialog = new JDialog();
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dialog.dispose(); //close window
			}
		});

		/* Dialog window */
		dialog.setTitle("Contents");
		dialog.add(panelNavigation, BorderLayout.NORTH);
		dialog.add(scrollEditPane, BorderLayout.CENTER);
		dialog.add(btnClose, BorderLayout.SOUTH);
		int width = 900;			//set static window size
		int height = 600;
		Dimension dialogSize = new Dimension(width, height);
		dialog.setMinimumSize(dialogSize);
		dialog.setPreferredSize(dialogSize);
		dialog.setBounds(StaticFields.ScreenSize.width/2 - width/2, //get center of current screen
				  	  	 StaticFields.ScreenSize.height/2 - height/2,
				  	  	 width, height);
		// The modal setVisible call below blocks until the dialog is hidden, and the main frame
		// cannot be used meanwhile.
		dialog.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);			//disable main window while window opened
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

/* Clicking on Memory button opens Memory window
 * Memory window contains all samples or vectors (depending on DataType) and corresponding values
 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void memoryListener(ActionEvent event) {
		final String[] tableColumns =
		{
			"Sample",
			"ID Reference",
			"Value"
		};

		final Class[] tableTypes =
		{
			String.class,
			String.class,
			Float.class
		};

		ArrayList<Object[]> dataTable = new ArrayList<Object[]>();

		// Which map is read depends on DataType; if it is neither "Samples" nor "Vectors" the
		// table stays empty.
		if(StaticFields.DataType.equals("Samples")) {
			for(int i=0; i < StaticFields.DataList.size(); i++) {
				// DataList holds the imported files in order and also serves as the key into
				// DataMap, so every listed file is expected to have an entry here.
				TreeMap<String, Float> sample = StaticFields.DataMap.get(StaticFields.DataList.get(i)); //get file number i
				Iterator<String> iterator = sample.keySet().iterator();
				while(iterator.hasNext()) {
					String key = iterator.next(); //get gene name for value from second column of file
					dataTable.add(new Object[]
							      {
						      			StaticFields.DataList.get(i).getName(),
						      			key,
						      			sample.get(key)
							      });
				}
			}
		} else if(StaticFields.DataType.equals("Vectors")) {
			for(int i=0; i < StaticFields.DataList.size(); i++) {
				TreeMap<String, float[]> vector = StaticFields.DataMapVectors.get(StaticFields.DataList.get(i)); //get file number i
				Iterator<String> iterator = vector.keySet().iterator();
				while(iterator.hasNext()) {
					String key = iterator.next(); //get gene name for value from second column of file
					float[] data = vector.get(key);
					// A vector produces one row per element, all sharing the same file name and
					// key; for example, a key with 3 values adds 3 rows.
					for(int j = 0; j < data.length; j++) {
						dataTable.add(new Object[]
								      {
							      StaticFields.DataList.get(i).getName(),
							      key,
							      data[j]
								      });
					}
				}
			}
		}

		// The list of rows is copied into a fixed 3-column array because the table takes
		// Object[][]; the column order must match tableColumns and tableTypes.
		Object[][] tableData = new Object[dataTable.size()][3];
		for(int i = 0; i < dataTable.size(); i++) {
			for(int j = 0; j < 3; j++) {
				tableData[i][j] = dataTable.get(i)[j];
			}
		}

		PelnoDexTable table = new PelnoDexTable(tableData, tableColumns, tableTypes, false); //read-only table
		JScrollPane scrollPanel = new JScrollPane(table); //add scrollbar to JTable
		scrollPanel.setBorder(BorderFactory.createEmptyBorder());	//remove border

		/* Close button */
		final JDialog dialog = new JDialog();
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dialog.dispose(); //close window
			}
		});

		/* Dialog window */
		dialog.setTitle("Memory");
		dialog.add(scrollPanel, BorderLayout.CENTER);
		dialog.add(btnClose, BorderLayout.SOUTH);
		int width = 600;		//set static window size
		int height = 400;
		Dimension dialogSize = new Dimension(width, height);
		dialog.setMinimumSize(dialogSize);
		dialog.setPreferredSize(dialogSize);
		dialog.setBounds(StaticFields.ScreenSize.width/2 - width/2, //get center of current screen
				  	  	 StaticFields.ScreenSize.height/2 - height/2,
				  	  	 width, height);
		dialog.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);			//disable main window while window opened
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

/* Clicking on Log button opens Log window
 */
	private void logListener(ActionEvent event) {
		JLabel log = new JLabel();		//show static text log
		log.setVerticalAlignment(SwingConstants.TOP);
		// The log is built as HTML with <br/> separators, so it is wrapped in html tags here to
		// render those line breaks in a JLabel.
		log.setText("<html><body><p>" + StaticFields.LogFile + "</p></body></html>");
		JScrollPane scrollLog = new JScrollPane(log);
		scrollLog.setBorder(BorderFactory.createEmptyBorder());

		/* Close button */
		final JDialog dialog = new JDialog();
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dialog.dispose(); //close window
			}
		});

		/* Dialog window */
		dialog.setTitle("Log");
		dialog.add(scrollLog, BorderLayout.CENTER);
		dialog.add(btnClose, BorderLayout.SOUTH);
		int width = 600;		//set static window size
		int height = 400;
		Dimension dialogSize = new Dimension(width, height);
		dialog.setMinimumSize(dialogSize);
		dialog.setPreferredSize(dialogSize);
		dialog.setBounds(StaticFields.ScreenSize.width/2 - width/2, //get center of current screen
				  	  	 StaticFields.ScreenSize.height/2 - height/2,
				  	  	 width, height);
		dialog.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);			//disable main window while window opened
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

	private void aboutListener(ActionEvent event) {
		final Dimension label250x20 = new Dimension(250, 20);

		JLabel label = new JLabel();
		label.setPreferredSize(new Dimension(250, 120));
		label.setVerticalAlignment(SwingConstants.CENTER);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setText("<html><body><p><b>Standalone PelnoDex</b><br/>" +
					  "Relevance Networks</p><br/>" +
					  "<p>Version: 2.1<br/>" +
					  "Build ID: 201012202211_b05<br/>" +
					  "Compiled by: Eclipse 3.6</p></body></html>");

		JLabel label2 = new JLabel("i2b2 site");
		label2.setPreferredSize(label250x20);
		label2.setHorizontalAlignment(JLabel.CENTER);
		label2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					new ProcessBuilder(StaticFields.Config.get("path_to_browser"), "http://www.i2b2.org/").start();
				} catch(IOException ex) {
					StaticFields.LogFile += ("PelnoDexMain: IOException: Could not load resource " + ex.getMessage() + "<br/>");

				} catch(NullPointerException ex) {

					StaticFields.LogFile += ("PelnoDexMain: NullPointerException: Failed to get property 'path_to_browser' <br/>");

				}

			}
		});

		JLabel label3 = new JLabel("Vendor site");
		label3.setPreferredSize(label250x20);
		label3.setHorizontalAlignment(JLabel.CENTER);
		label3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					new ProcessBuilder(StaticFields.Config.get("path_to_browser"), "http://www.vendor.example/").start();
				} catch(IOException ex) {

					StaticFields.LogFile += ("PelnoDexMain: IOException: " + ex.getMessage() + "<br/>");

				} catch(NullPointerException ex) {

					StaticFields.LogFile += ("PelnoDexMain: NullPointerException: Failed to get property 'path_to_browser' <br/>");

				}

			}
		});

		JPanel labels = new JPanel();
		labels.add(label);
		labels.add(label2);
		labels.add(label3);

		/* Close button */
		final JDialog dialog = new JDialog();
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dialog.dispose(); //close window
			}
		});

		/* Dialog window */
		dialog.setTitle("About");
		dialog.add(labels, BorderLayout.CENTER);
		dialog.add(btnClose, BorderLayout.SOUTH);
		int width = 300;			//set static window size
		int height = 200;
		Dimension dialogSize = new Dimension(width, height);
		dialog.setMinimumSize(dialogSize);
		dialog.setPreferredSize(dialogSize);
		dialog.setBounds(StaticFields.ScreenSize.width/2 - width/2,	//get center of current screen
				  	  	 StaticFields.ScreenSize.height/2 - height/2,
				  	  	 width, height);
		dialog.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);			//disable main window while window opened
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setResizable(false);
		dialog.setVisible(true);
	}
}

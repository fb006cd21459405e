/*
 * Tests the main window: its menus, opening each panel in a tab, the guard against a second Import
 * Data or Database tab, the prompt when closing Import Data, and the Log and Memory dialogs. Each
 * test starts a fresh window on a settings file in a temporary folder that does not yet exist, and
 * finds the tabbed pane once to count and select tabs.
 */
package pelnodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {

	@TempDir
	Path dir;
	PelnoDexMain main;
	JTabbedPane tabs;

	@BeforeEach
	void start() throws Exception {
		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		tabs = Gui.find(main, JTabbedPane.class, t -> true);
	}

	@Test
	void opensWithItsMenusAndLogsAMissingSettingsFile() {
		assertEquals("PelnoDex 2.1", main.getTitle());
		assertEquals(3, main.getJMenuBar().getMenuCount());
		assertEquals("Main", main.getJMenuBar().getMenu(0).getText());
		assertEquals("Tools", main.getJMenuBar().getMenu(1).getText());
		assertEquals("Help", main.getJMenuBar().getMenu(2).getText());
		// The settings file was never created in the temporary folder, so loading it fails and the
		// failure is logged.
		assertTrue(StaticFields.LogFile.contains("Failed to load properties file"));
	}

	@Test
	void eachMenuItemOpensItsPanelInATab() throws Exception {
		String[][] items = { { "Main", "Import Data Files" }, { "Main", "Start Calculation" }, { "Main", "GraphML Generator" },
				{ "Tools", "Split Large Data Files" }, { "Tools", "Database & Configuration" } };
		Class<?>[] panels = { PanelImportData.class, PanelDataCalc.class, PanelGraphML.class, PanelFileSplit.class, PanelDBConfig.class };
		for (int i = 0; i < items.length; i++) {
			Gui.menu(main, items[i][0], items[i][1]);
			// A copy of i is needed because the lambda only takes effectively final values. Each
			// item adds one tab, so the count after item i is i+1.
			int count = i + 1;
			Gui.waitFor(() -> tabs.getTabCount() == count);
			assertTrue(panels[i].isInstance(tabs.getSelectedComponent()));
		}
	}

	@Test
	void importDataAndDatabaseOpenOnceOnly() throws Exception {
		Gui.open(main, "Import Data Files", PanelImportData.class);
		Gui.click(Gui.button(main, "Import Data Files"));
		// The second request shows a message instead of a new tab. Answering OK returns its text,
		// and the tab count below stays at 2.
		assertEquals("Import Data Files window is already open.", Gui.answer("OK"));
		Gui.open(main, "Database & Configuration", PanelDBConfig.class);
		Gui.click(Gui.button(main, "Database & Configuration"));
		assertEquals("Database & Configuration window is already open.", Gui.answer("OK"));
		assertEquals(2, tabs.getTabCount());
	}

	@Test
	void closingImportDataAsksAndClearsTheData() throws Exception {
		Gui.open(main, "Import Data Files", PanelImportData.class);
		Gui.click(Gui.button(main, "Open Files"));
		Gui.choose(Gui.write(dir, "s1.txt", "ID\tVALUE", "g1\t1.5"));
		Gui.waitFor(() -> StaticFields.DataList.size() == 1);

		JLabel title = Gui.find(tabs, JLabel.class, l -> l.getText().equals("Import Data Files"));
		// The close button sits beside the title label, inside the same tab header component.
		Gui.click(Gui.find(title.getParent(), javax.swing.JButton.class, b -> true));
		assertEquals("All imported data will be lost if this window is closed. Proceed?", Gui.answer("No"));
		// Answering No keeps both the tab and the loaded file.
		assertEquals(1, tabs.getTabCount());
		assertEquals(1, StaticFields.DataList.size());

		Gui.click(Gui.find(title.getParent(), javax.swing.JButton.class, b -> true));
		Gui.answer("Yes");
		Gui.waitFor(() -> tabs.getTabCount() == 0);
		// Answering Yes removes the tab and empties the shared file list and map. Opening the
		// panel again afterwards checks that the once-only guard allows it.
		assertTrue(StaticFields.DataList.isEmpty() && StaticFields.DataMap.isEmpty());
		Gui.open(main, "Import Data Files", PanelImportData.class);
	}

	@Test
	void switchingToDataCalculationShowsTheCounts() throws Exception {
		PanelImportData importData = Gui.open(main, "Import Data Files", PanelImportData.class);
		Gui.open(main, "Data Calculation", PanelDataCalc.class);
		Gui.onEdt(() -> {
			tabs.setSelectedComponent(importData);
			return null;
		});
		Gui.click(Gui.button(main, "Open Files"));
		// a.txt holds g1–g3 and b.txt holds g1 and g4, so the files share g1 and have 4 distinct
		// genes.
		Gui.choose(Gui.write(dir, "a.txt", "g1\t1", "g2\t2", "g3\t3"), Gui.write(dir, "b.txt", "g1\t4", "g4\t5"));
		Gui.waitFor(() -> StaticFields.DataList.size() == 2);
		// Refresh builds SetGenes, which the calculation panel's counts read.
		Gui.click(Gui.button(importData, "Refresh"));
		Gui.waitFor(() -> StaticFields.SetGenes.size() == 4);
		Gui.onEdt(() -> {
			// Index 1 is the Data Calculation tab, opened second. Switching to it refreshes its
			// file and gene counts.
			tabs.setSelectedIndex(1);
			return null;
		});
		assertEquals("2", PanelDataCalc.staticLabelFiles.getText());
		assertEquals("4", PanelDataCalc.staticLabelGenes.getText());
		// The selected tab's title is blue and the others are black.
		assertEquals(Color.BLUE, Gui.find(tabs, JLabel.class, l -> l.getText().equals("Data Calculation")).getForeground());
		assertEquals(Color.BLACK, Gui.find(tabs, JLabel.class, l -> l.getText().equals("Import Data Files")).getForeground());
	}

	@Test
	void logShowsTheLog() throws Exception {
		// LogFile is HTML, with lines separated by <br/>.
		StaticFields.LogFile += "a line of the log<br/>";
		Gui.click(Gui.button(main, "Log"));
		JDialog log = Gui.dialog("Log");
		assertTrue(Gui.find(log, JLabel.class, l -> l.getText().contains("a line of the log")) != null);
	}

	@Test
	void memoryShowsTheLoadedSamples() throws Exception {
		Gui.open(main, "Import Data Files", PanelImportData.class);
		Gui.click(Gui.button(main, "Open Files"));
		File sample = Gui.write(dir, "s1.txt", "#comment", "ID_REF\tVALUE", "g1\t1.5", "g2\t-2");
		Gui.choose(sample);
		Gui.waitFor(() -> StaticFields.DataList.size() == 1);
		Gui.menu(main, "Help", "Memory");
		JTable table = Gui.find(Gui.dialog("Memory"), JTable.class, t -> true);
		// The comment line and the ID_REF header are not data, so only g1 and g2 appear, one row
		// each.
		assertEquals(2, table.getRowCount());
		assertEquals("s1.txt", table.getValueAt(0, 0));
		assertEquals("g1", table.getValueAt(0, 1));
		assertEquals(1.5f, table.getValueAt(0, 2));
		assertEquals(-2f, table.getValueAt(1, 2));
	}
}

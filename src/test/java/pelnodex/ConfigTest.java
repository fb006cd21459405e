/*
 * Tests saving and resetting the properties file from the Database & Configuration panel, working
 * the GUI through the Gui helper. Each test starts the program against a properties file in a
 * fresh temporary directory, so no file exists when a test begins. Both actions are checked by
 * loading the written file with Properties. The save test also restarts the program and checks
 * that a newly opened panel shows the saved values.
 */
package pelnodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

	/**
	 * Each row gives a text field of the panel, the property key it is saved under, and the value
	 * the save test types in, read as index 0, 1 and 2.
	 */
	static final String[][] FIELDS = { { "textPathYed", "path_to_yed", "/opt/yed" }, { "textPathBrowser", "path_to_browser", "/usr/bin/browser" },
			{ "textServer", "sql_server", "db.local" }, { "textPort", "sql_port", "1444" }, { "textInstance", "sql_instance", "LAB" },
			{ "textDatabase", "sql_database", "genes" }, { "textUser", "sql_user", "me" }, { "textPass", "sql_pass", "secret" } };

	@TempDir
	Path dir;
	File config;
	PelnoDexMain main;
	PanelDBConfig panel;

	@BeforeEach
	void start() throws Exception {
		// The file is only named here; the reset test relies on it not existing until a save or
		// reset writes it.
		config = dir.resolve("pelnodex.properties").toFile();
		main = Gui.start(config);
		panel = Gui.open(main, "Database & Configuration", PanelDBConfig.class);
	}

	private Properties saved() throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(config)) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	void saveWritesEveryKeyAndTheNextPanelShowsThem() throws Exception {
		Gui.onEdt(() -> {
			Gui.<JComboBox<?>>field(panel, "comboLookAndFeel").setSelectedIndex(1);
			Gui.<JComboBox<?>>field(panel, "comboDriver").setSelectedIndex(1);
			for (String[] field : FIELDS) {
				Gui.<JTextField>field(panel, field[0]).setText(field[2]);
			}
			return null;
		});
		Gui.click(Gui.button(panel, "Save Configuration"));
		assertEquals("Configuration saved.", Gui.answer("OK"));
		Properties saved = saved();
		// Ten keys are expected: the eight of FIELDS plus look_and_feel and sql_driver, whose
		// index-1 choices are saved as metal and jtdsjdbc.
		assertEquals(10, saved.size());
		assertEquals("metal", saved.getProperty("look_and_feel"));
		assertEquals("jtdsjdbc", saved.getProperty("sql_driver"));
		for (String[] field : FIELDS) {
			assertEquals(field[2], saved.getProperty(field[1]));
		}

		// Gui.start disposes every window and clears the static state first, so the new panel can
		// only take its values from the saved file.
		main = Gui.start(config);
		PanelDBConfig next = Gui.open(main, "Database & Configuration", PanelDBConfig.class);
		assertEquals(1, Gui.<JComboBox<?>>field(next, "comboLookAndFeel").getSelectedIndex());
		assertEquals(1, Gui.<JComboBox<?>>field(next, "comboDriver").getSelectedIndex());
		for (String[] field : FIELDS) {
			assertEquals(field[2], Gui.<JTextField>field(next, field[0]).getText());
		}
	}

	@Test
	void resetWritesTheDefaultsOnlyAfterYes() throws Exception {
		Gui.click(Gui.button(panel, "Reset Configuration"));
		assertEquals("This will write the default configuration file. Proceed?", Gui.answer("No"));
		assertFalse(config.exists());
		Gui.click(Gui.button(panel, "Reset Configuration"));
		Gui.answer("Yes");
		// The file is polled until it has content before it is parsed, since the write may land
		// after the Yes answer returns.
		Properties saved = Gui.waitFor(() -> config.length() > 0 ? saved() : null);
		assertEquals(10, saved.size());
		assertEquals("system", saved.getProperty("look_and_feel"));
		assertEquals("sqljdbc", saved.getProperty("sql_driver"));
		assertEquals("localhost", saved.getProperty("sql_server"));
		assertEquals("1433", saved.getProperty("sql_port"));
		assertEquals("relnetcalc", saved.getProperty("sql_database"));
	}
}

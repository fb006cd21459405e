/*
 * Tests the database side of the Database & Configuration panel against an H2 TCP server that each
 * test starts in its temporary directory and stops afterwards. The panel connects once its driver
 * combo and text fields are set on the event thread. The table pelnodex2 is then reset, filled
 * from a result file or from StaticFields.TableData, and queried back into a file or into memory,
 * which the GraphML Generator then loads. Row counts are checked over a separate JDBC connection.
 */
package pelnodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Database & Configuration against an H2 TCP server on a free port of this machine. */
class DatabaseTest {

	@TempDir
	Path dir;
	Server server;
	PelnoDexMain main;
	PanelDBConfig panel;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the server pick a free port, read back with getPort. -ifNotExists lets the
		// relnetcalc database be created on first connect, inside the temporary folder.
		server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", dir.resolve("db").toString()).start();
		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		panel = Gui.open(main, "Database & Configuration", PanelDBConfig.class);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * The driver argument is the combo index, 0 or 1 here, and port 1 is used to make the
	 * connection fail. The button is clicked within the same event-thread call, and the tests read
	 * its outcome as soon as this returns.
	 */
	private void connect(int driver, int port) throws Exception {
		Gui.onEdt(() -> {
			Gui.<JComboBox<?>>field(panel, "comboDriver").setSelectedIndex(driver);
			// The sa/pass login set here is the same one that count() uses for its own connection.
			String[][] fields = { { "textServer", "localhost" }, { "textPort", String.valueOf(port) }, { "textInstance", "SQLEXPRESS" },
					{ "textDatabase", "relnetcalc" }, { "textUser", "sa" }, { "textPass", "pass" } };
			for (String[] field : fields) {
				Gui.<JTextField>field(panel, field[0]).setText(field[1]);
			}
			Gui.<JButton>field(panel, "btnConnect").doClick();
			return null;
		});
	}

	private void connectAndReset() throws Exception {
		// The button text "Connection: true" is the only sign of success that the tests read.
		connect(0, server.getPort());
		assertTrue(Gui.<JButton>field(panel, "btnConnect").getText().equals("Connection: true"));
		Gui.click(Gui.button(panel, "Reset SQL Table"));
		Gui.answer("Yes");
		// The reset is polled because it may finish after the answer returns. A count of 0 means
		// the table exists and is empty, unlike the -1 returned when the table is missing.
		Gui.waitFor(() -> count() == 0);
	}

	/** The rows of the table pelnodex2, or -1 without the table, read past the program. */
	private int count() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/relnetcalc", "sa", "pass")) {
			// The table is looked up by its exact lower-case name. The quotes in the query stop H2
			// from upper-casing the unquoted identifier.
			ResultSet rs = conn.getMetaData().getTables(null, null, "pelnodex2", null);
			if (!rs.next()) {
				return -1;
			}
			ResultSet count = conn.createStatement().executeQuery("SELECT COUNT(*) FROM \"pelnodex2\"");
			count.next();
			return count.getInt(1);
		}
	}

	private void label(String text) throws Exception {
		Gui.onEdt(() -> {
			Gui.<JTextField>field(panel, "textUpdate").setText(text);
			return null;
		});
	}

	/**
	 * Copies the combo's items in order, for comparison with the labels of earlier updates.
	 */
	private List<Object> labels() throws Exception {
		JComboBox<?> combo = Gui.field(panel, "comboQuery");
		List<Object> labels = new ArrayList<Object>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			labels.add(combo.getItemAt(i));
		}
		return labels;
	}

	/** A result file as Start Calculation writes it. */
	private File resultFile() throws Exception {
		String header = String.join("\t", StaticFields.TableColumns);
		// Three index lines, the column header and three rows of 18 columns, for the pairs g1-g2,
		// g1-g3 and g2-g3.
		return Gui.write(dir, "result.txt", "#1\tg1", "#2\tg2", "#3\tg3", header,
				"1\tg1\tg2\t0.9183\t0.5\t1.585\t2.0\t40\t0.1,0.2,\t0.1,\t2,\t0.1\t0.9\t-0.5\t0.5\t1.0\t2.0\t2026-12-12 10:00:00.000",
				"2\tg1\tg3\t0.25\t-0.75\t1.0\t3.5\t40\t0.1,\t0.2,\t3,\t0.05\t0.5\t-0.9\t0.9\t1.5\t4.0\t2026-12-12 10:00:00.001",
				"3\tg2\tg3\t0.0\t0.0\t0.0\t1.0\t40\t0,\t0,\t1,\t0.0\t0.0\t0.0\t0.0\t1.0\t1.0\t2026-12-12 10:00:00.002");
	}

	/**
	 * Expects success after the file is chosen. An empty or already stored label is refused before
	 * the chooser opens, as the next test shows.
	 */
	private void updateFromFile(String text) throws Exception {
		label(text);
		Gui.click(Gui.button(panel, "Update Database from File"));
		Gui.choose(resultFile());
		assertEquals("Database updated from file.", Gui.answer("OK"));
	}

	@Test
	void connectResetAndDisconnect() throws Exception {
		JPanel panelSQL = Gui.field(panel, "panelSQL");
		// Reset SQL Table is looked up inside panelSQL and stays disabled until a connection
		// succeeds.
		assertFalse(Gui.button(panelSQL, "Reset SQL Table").isEnabled());
		connect(0, server.getPort());
		assertTrue(Gui.button(panelSQL, "Reset SQL Table").isEnabled());

		Gui.click(Gui.button(panel, "Reset SQL Table"));
		Gui.answer("No");
		// After No, count() still finds no table, so nothing was created.
		assertEquals(-1, count());
		Gui.click(Gui.button(panel, "Reset SQL Table"));
		Gui.answer("Yes");
		Gui.waitFor(() -> count() == 0);

		// press can wait on the event thread because Disconnect opens no modal dialog.
		Gui.press(panel, "Disconnect");
		assertEquals("Connection: false", Gui.<JButton>field(panel, "btnConnect").getText());
		assertFalse(Gui.button(panelSQL, "Reset SQL Table").isEnabled());
	}

	@Test
	void aWrongPortIsLoggedAndLeavesThePanelDisconnected() throws Exception {
		connect(0, 1);
		// A failed connect reaches the test only through StaticFields.LogFile and the button text
		// staying "Connect".
		assertTrue(StaticFields.LogFile.contains("SQLException: Failed to connect to SQL Server"));
		assertEquals("Connect", Gui.<JButton>field(panel, "btnConnect").getText());
		assertFalse(Gui.button(Gui.field(panel, "panelSQL"), "Reset SQL Table").isEnabled());
	}

	@Test
	void updateFromFileWithJtdsRefusesEmptyAndTakenLabelsAndListsTheLabels() throws Exception {
		// Driver index 1 is the choice the configuration test saves as jtdsjdbc; here it must
		// still reach the H2 server.
		connect(1, server.getPort());
		assertEquals("Connection: true", Gui.<JButton>field(panel, "btnConnect").getText());
		Gui.click(Gui.button(panel, "Reset SQL Table"));
		Gui.answer("Yes");
		Gui.waitFor(() -> count() == 0);

		label("");
		Gui.click(Gui.button(panel, "Update Database from File"));
		assertEquals("Label the update.", Gui.answer("OK"));
		updateFromFile("run1");
		assertEquals(3, count());
		// An update adds its label to comboQuery, and after disconnecting and reconnecting the
		// same list comes back.
		assertEquals(Arrays.asList("run1"), labels());
		Gui.click(Gui.button(panel, "Update Database from File"));
		assertEquals("Entry with this name already exists.", Gui.answer("OK"));

		Gui.press(panel, "Disconnect");
		connect(1, server.getPort());
		assertEquals(Arrays.asList("run1"), labels());
	}

	@Test
	void updateFromMemoryStoresTheRowsInMemory() throws Exception {
		connectAndReset();
		for (int i = 1; i <= 2; i++) {
			// Each row holds the 18 columns as Integer, Float and String values, so two rows
			// should give a count of 2.
			StaticFields.TableData.add(new ArrayList<Object>(Arrays.asList(i, "g" + i, "g9", 0.5f, -0.25f, 1f, 2f, 40, "0.1,", "0.2,", "3,", 0.1f,
					0.9f, -0.5f, 0.5f, 1f, 2f, "2026-12-12 10:00:00.000")));
		}
		label("memory");
		Gui.click(Gui.button(panel, "Update Database from Memory"));
		assertEquals("Database updated from memory.", Gui.answer("OK"));
		assertEquals(2, count());
		Gui.click(Gui.button(panel, "Update Database from Memory"));
		assertEquals("Entry with this name already exists.", Gui.answer("OK"));
		// A repeated label is refused and leaves the count at 2.
		assertEquals(2, count());
	}

	@Test
	void queryToFileGivesAResultFileThatTheGraphMLGeneratorOpens() throws Exception {
		connectAndReset();
		updateFromFile("run1");
		Gui.click(Gui.button(panel, "Query Database and Save as File"));
		// The chooser is given "query" and the file is expected at query.txt: the header line and
		// the three rows of run1.
		File saved = dir.resolve("query.txt").toFile();
		Gui.choose(dir.resolve("query").toFile());
		assertEquals("Query saved as file.", Gui.answer("OK"));
		List<String> lines = Gui.read(saved);
		assertEquals(4, lines.size());
		assertEquals(String.join("\t", StaticFields.TableColumns), lines.get(0));
		// Row two is compared only up to its 0.05 column; the columns after it are not asserted.
		assertTrue(lines.get(2).startsWith("2\tg1\tg3\t0.25\t-0.75\t1.0\t3.5\t40\t0.1,\t0.2,\t3,\t0.05\t"));

		PanelGraphML graphML = Gui.open(main, "GraphML Generator", PanelGraphML.class);
		Gui.click(Gui.button(graphML, "Open File"));
		Gui.choose(saved);
		Gui.waitFor(() -> Gui.field(graphML, "table") != null);
		PelnoDexTable table = Gui.field(graphML, "table");
		assertEquals(3, table.getModel().getRowCount());
		// The values come back typed: row 1, column 4 is the Float -0.75 of the g1-g3 row.
		assertEquals(-0.75f, table.getModel().getValueAt(1, 4));
	}

	@Test
	void queryToMemoryIsLoadedByTheGraphMLGenerator() throws Exception {
		connectAndReset();
		updateFromFile("run1");
		updateFromFile("run2");
		Gui.onEdt(() -> {
			// Both labels hold the same three rows, so getting three rather than six shows that
			// only run2 is queried.
			Gui.<JComboBox<?>>field(panel, "comboQuery").setSelectedItem("run2");
			return null;
		});
		Gui.click(Gui.button(panel, "Query Database and Save to Memory"));
		assertEquals("Query saved to memory.", Gui.answer("OK"));
		assertEquals(3, StaticFields.TableData.size());

		PanelGraphML graphML = Gui.open(main, "GraphML Generator", PanelGraphML.class);
		Gui.click(Gui.button(graphML, "Load Data from Memory"));
		Gui.waitFor(() -> Gui.field(graphML, "table") != null);
		PelnoDexTable table = Gui.field(graphML, "table");
		assertEquals(3, table.getModel().getRowCount());
		assertEquals("g3", table.getModel().getValueAt(2, 2));
		// Column 12 of the first row is its 0.9, returned as a Float.
		assertEquals(0.9f, table.getModel().getValueAt(0, 12));
	}

	@Test
	void updateFromFileSkipsABlankLastLineAndLogsAShortLine() throws Exception {
		connectAndReset();
		List<String> lines = new ArrayList<String>(Gui.read(resultFile()));
		// A trailing empty line is added; the file still gives three rows, so the blank line adds
		// none.
		lines.add("");
		label("blank");
		Gui.click(Gui.button(panel, "Update Database from File"));
		Gui.choose(Gui.write(dir, "blank.txt", lines.toArray(new String[0])));
		assertEquals("Database updated from file.", Gui.answer("OK"));
		assertEquals(3, count());

		label("short");
		Gui.click(Gui.button(panel, "Update Database from File"));
		// A row of four fields instead of 18; no message is awaited here, only the entry in the
		// log.
		Gui.choose(Gui.write(dir, "short.txt", "1\tg1\tg2\t0.9"));
		Gui.waitFor(() -> StaticFields.LogFile.contains("Failed to update from file"));
	}
}

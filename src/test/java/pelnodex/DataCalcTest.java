/*
 * Tests the Data Calculation panel on data loaded through Import Data Files, either as sample
 * files or as vector files. Each run takes the bin and permutation fields and either writes a
 * result file chosen in a file chooser or fills StaticFields.TableData. A run shows a Working...
 * dialog, so the tests wait for the output and then for that dialog to close. Other tests check
 * the refusal messages for bad input, stopping a long run, and runs that may finish before their
 * dialog appears.
 */
package pelnodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataCalcTest {

	@TempDir
	Path dir;
	PelnoDexMain main;

	@BeforeEach
	void start() throws Exception {
		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
	}

	/** Three samples of the genes g1..g4: g2 is twice g1, g3 is minus g1, g4 is missing from the last. */
	private PanelDataCalc threeSamples() throws Exception {
		// The three files differ in layout: a SAMPLE line with an ID_REF/VALUE header, bare
		// comma-separated pairs, and a tab-separated header alone. The later assertions expect all
		// four genes from them, although g4 is absent from s3.
		Gui.load(main, "Open Files", Gui.write(dir, "s1.txt", "^SAMPLE = s1", "ID_REF\tVALUE", "g1\t1", "g2\t2", "g3\t-1", "g4\t5"),
				Gui.write(dir, "s2.txt", "g1,2", "g2,4", "g3,-2", "g4,1"), Gui.write(dir, "s3.txt", "ID_REF\tVALUE", "g1\t4", "g2\t8", "g3\t-4"));
		return Gui.open(main, "Data Calculation", PanelDataCalc.class);
	}

	/**
	 * Sets both fields on the event thread without checking the text, so tests can hand
	 * non-numbers and zero to the panel's own validation.
	 */
	private void fields(PanelDataCalc panel, String bins, String perms) throws Exception {
		Gui.onEdt(() -> {
			Gui.<JTextField>field(panel, "textBins").setText(bins);
			Gui.<JTextField>field(panel, "textPerms").setText(perms);
			return null;
		});
	}

	@Test
	void startCalculationWritesEveryPair() throws Exception {
		PanelDataCalc panel = threeSamples();
		fields(panel, "3", "7");
		Gui.click(Gui.button(panel, "Start Calculation"));
		// The chooser is given "pairs" with no extension, and the output is expected at pairs.txt.
		Gui.choose(dir.resolve("pairs").toFile());
		File out = dir.resolve("pairs.txt").toFile();
		// Eleven lines are expected: four index lines for g1..g4, the column header, and one row
		// for each of the 4·3/2 = 6 gene pairs. Checking the size keeps the test from reading a
		// half-written file.
		List<String> lines = Gui.waitFor(() -> out.exists() && Gui.read(out).size() == 11 ? Gui.read(out) : null);
		Gui.closed("Working...");

		assertEquals("#1\tg1", lines.get(0));
		assertEquals("#4\tg4", lines.get(3));
		assertEquals(String.join("\t", StaticFields.TableColumns), lines.get(4));
		String[] pairs = { "g1\tg2", "g1\tg3", "g1\tg4", "g2\tg3", "g2\tg4", "g3\tg4" };
		for (int i = 0; i < 6; i++) {
			String[] row = lines.get(5 + i).split("\t");
			assertEquals(18, row.length);
			assertEquals(String.valueOf(i + 1), row[0]);
			assertEquals(pairs[i], row[1] + "\t" + row[2]);
			// Column 7 holds the permutation count typed in. Column 9 holds a comma list with one
			// entry per permutation, so it splits into seven pieces.
			assertEquals("7", row[7]);
			assertEquals(7, row[9].split(",").length);
		}
		// g2 is twice g1 in every sample, so column 4 of the g1-g2 row is expected to be 1; g3 is
		// minus g1, so g1-g3 gives -1.
		assertEquals("1", lines.get(5).split("\t")[4]);
		assertEquals("-1", lines.get(6).split("\t")[4]);
	}

	@Test
	void saveToMemoryKeepsRowsOfTheTableTypes() throws Exception {
		PanelDataCalc panel = threeSamples();
		Gui.click(Gui.button(panel, "Start Calculation (save to memory)"));
		assertEquals("Calculations will be saved to memory. Proceed?", Gui.answer("Yes"));
		// With no file to wait on, the run is awaited through TableData reaching its six rows.
		Gui.waitFor(() -> StaticFields.TableData.size() == 6);
		Gui.closed("Working...");
		List<Object> ids = new ArrayList<Object>();
		for (ArrayList<Object> row : StaticFields.TableData) {
			assertEquals(18, row.size());
			for (int i = 0; i < 18; i++) {
				// Each cell must be an instance of the class that TableTypes lists for its column;
				// the column name serves as the failure message.
				assertTrue(StaticFields.TableTypes[i].isInstance(row.get(i)), StaticFields.TableColumns[i]);
			}
			ids.add(row.get(0));
		}
		// Row ids are checked as a set rather than by position, since the order of rows in
		// TableData is not asserted.
		for (int id = 1; id <= 6; id++) {
			assertTrue(ids.contains(id));
		}
	}

	@Test
	void wrongInputIsRefused() throws Exception {
		PanelDataCalc panel = threeSamples();
		fields(panel, "ten", "40");
		Gui.click(Gui.button(panel, "Start Calculation"));
		assertEquals("Text fields accept only integers.", Gui.answer("OK"));
		fields(panel, "30", "0");
		Gui.click(Gui.button(panel, "Start Calculation (save to memory)"));
		assertEquals("Input positive integers.", Gui.answer("OK"));
		// Both refusals leave TableData empty, which shows that no run started.
		assertTrue(StaticFields.TableData.isEmpty());

		// A fresh start with a single file of two genes checks the refusal when fewer than two
		// data files are loaded.
		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		Gui.load(main, "Open Files", Gui.write(dir, "one.txt", "g1\t1", "g2\t2"));
		Gui.click(Gui.button(Gui.open(main, "Data Calculation", PanelDataCalc.class), "Start Calculation"));
		assertEquals("Import two or more data files with at least two genes.", Gui.answer("OK"));

		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		// v1 holds vectors of three values and v2 vectors of two, which must be refused as unequal
		// lengths.
		Gui.load(main, "Import Vectors", Gui.write(dir, "v1.txt", "a\t1\t2\t3", "b\t4\t5\t6"), Gui.write(dir, "v2.txt", "c\t1\t2", "d\t3\t4"));
		Gui.click(Gui.button(Gui.open(main, "Data Calculation", PanelDataCalc.class), "Start Calculation"));
		assertEquals("Vector lengths do not match.", Gui.answer("OK"));
	}

	@Test
	void stopEndsALongRun() throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int g = 0; g < 12; g++) {
			// Twelve genes of four values each, run with 4000 permutations, give a run long enough
			// to be stopped while it writes.
			lines.add("g" + g + "\t" + (g % 3) + "\t" + (g * g % 7) + "\t" + g + "\t" + (g % 5));
		}
		Gui.load(main, "Import Vectors", Gui.write(dir, "vectors.txt", lines.toArray(new String[0])));
		PanelDataCalc panel = Gui.open(main, "Data Calculation", PanelDataCalc.class);
		fields(panel, "30", "4000");
		Gui.click(Gui.button(panel, "Start Calculation"));
		Gui.choose(dir.resolve("long").toFile());
		JDialog working = Gui.dialog("Working...");
		Gui.click(Gui.button(working, "Stop"));
		Gui.waitFor(() -> !working.isShowing());
		// A full run would write 12 index lines, one header and 12·11/2 = 66 rows, so fewer lines
		// show that Stop ended the run.
		assertTrue(Gui.read(dir.resolve("long.txt").toFile()).size() < 12 + 1 + 66);
	}

	@Test
	void aRunThatEndsAtOnceClosesItsWindow() throws Exception {
		Gui.load(main, "Open Files", Gui.write(dir, "a.txt", "g1\t1", "g2\t2"), Gui.write(dir, "b.txt", "g1\t2", "g2\t1"));
		PanelDataCalc panel = Gui.open(main, "Data Calculation", PanelDataCalc.class);
		fields(panel, "1", "1");
		// A run of one pair often ends before its window shows, so forty runs nearly always meet that case.
		for (int i = 0; i < 40; i++) {
			// The panel's dialog field is read before each run. The wait below needs both a new
			// dialog object and the single row, so each run is seen to start and finish before the
			// next begins.
			JDialog before = Gui.field(panel, "dialog");
			Gui.click(Gui.button(panel, "Start Calculation (save to memory)"));
			Gui.answer("Yes");
			Gui.waitFor(() -> Gui.field(panel, "dialog") != before && StaticFields.TableData.size() == 1);
		}
		Gui.closed("Working...");
	}
}

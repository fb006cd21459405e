/*
 * Tests the Split Large Data Files panel, which writes each sample of an input file to its own
 * file in a folder named after the input plus _output. Sample files are cut at each ^SAMPLE line,
 * and each piece is named after its sample. With comboDataType at index 1, a table with a header
 * row is split by column instead. The tests wait for list2, which grows as files are written,
 * before reading any output.
 */
package pelnodex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSplitTest {

	@TempDir
	Path dir;
	PelnoDexMain main;
	PanelFileSplit panel;

	@BeforeEach
	void start() throws Exception {
		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		panel = Gui.open(main, "Split Large Data Files", PanelFileSplit.class);
	}

	private void waitForWritten(int files) throws Exception {
		JList<?> written = Gui.field(panel, "list2");
		// Polls the size of list2 until it equals the number of files expected.
		Gui.waitFor(() -> written.getModel().getSize() == files);
	}

	@Test
	void largeSamplesAreSplitOnePerSample() throws Exception {
		Gui.click(Gui.button(panel, "Open Files"));
		Gui.choose(Gui.write(dir, "family.txt", "^SAMPLE = GSM1", "!Sample_title = first", "ID_REF\tVALUE", "g1\t1.5", "^SAMPLE = GSM2",
				"ID_REF\tVALUE", "g1\t2.5", "g2\t3"));
		waitForWritten(2);
		assertEquals(Arrays.asList("^SAMPLE = GSM1", "!Sample_title = first", "ID_REF\tVALUE", "g1\t1.5"),
				Gui.read(dir.resolve("family_output/GSM1.txt").toFile()));
		assertEquals(Arrays.asList("^SAMPLE = GSM2", "ID_REF\tVALUE", "g1\t2.5", "g2\t3"), Gui.read(dir.resolve("family_output/GSM2.txt").toFile()));
		JList<?> read = Gui.field(panel, "list");
		// The panel's other list is expected to hold one entry, for the one input file.
		Gui.waitFor(() -> read.getModel().getSize() == 1);
	}

	@Test
	void openDirectorySplitsEveryFileInIt() throws Exception {
		Gui.write(dir, "in/a.txt", "^SAMPLE = A1", "g1\t1");
		Gui.write(dir, "in/b.txt", "^SAMPLE = B1", "g1\t2", "^SAMPLE = B2", "g1\t3");
		Gui.click(Gui.button(panel, "Open Directory"));
		Gui.choose(dir.resolve("in").toFile());
		waitForWritten(3);
		// Each input gets its own _output folder beside it, named after the file without .txt.
		assertEquals(Arrays.asList("^SAMPLE = B2", "g1\t3"), Gui.read(dir.resolve("in/b_output/B2.txt").toFile()));
		assertEquals(Arrays.asList("^SAMPLE = A1", "g1\t1"), Gui.read(dir.resolve("in/a_output/A1.txt").toFile()));
	}

	@Test
	void aVectorTableBecomesSampleFilesThatImportReadsBack() throws Exception {
		Gui.onEdt(() -> {
			Gui.<JComboBox<?>>field(panel, "comboDataType").setSelectedIndex(1);
			return null;
		});
		Gui.click(Gui.button(panel, "Open Files"));
		Gui.choose(Gui.write(dir, "table.txt", "gene,tumour,normal", "g1,1.5,2", "g2,-3,4"));
		waitForWritten(2);
		File normal = dir.resolve("table_output/normal.txt").toFile();
		// Each column file starts with a lower-case sample line, empty ID_REF and VALUE lines and
		// a header in the input's delimiter, followed by one line per gene.
		assertEquals(Arrays.asList("^sample = normal", "#ID_REF = ", "#VALUE = ", "ID_REF,VALUE", "g1,2", "g2,4"), Gui.read(normal));

		Gui.load(main, "Open Files", normal);
		TreeMap<String, Float> expected = new TreeMap<String, Float>();
		expected.put("g1", 2f);
		expected.put("g2", 4f);
		// DataMap is keyed by the File and maps each gene to a Float, so a file written by the
		// split can be read back by import.
		assertEquals(expected, StaticFields.DataMap.get(normal));
	}

	@Test
	void aPreambleBlankLinesAndEmptyLastCellsLoseNoSample() throws Exception {
		Gui.click(Gui.button(panel, "Open Files"));
		// The lines before the first ^SAMPLE line are written to no sample file.
		Gui.choose(Gui.write(dir, "family.txt", "^DATABASE = GeoMiame", "!Database_name = GEO", "^SAMPLE = GSM1", "g1\t1"));
		waitForWritten(1);
		assertEquals(Arrays.asList("^SAMPLE = GSM1", "g1\t1"), Gui.read(dir.resolve("family_output/GSM1.txt").toFile()));

		Gui.onEdt(() -> {
			Gui.<JComboBox<?>>field(panel, "comboDataType").setSelectedIndex(1);
			return null;
		});
		Gui.click(Gui.button(panel, "Open Files"));
		// list2 already holds GSM1.txt, so a count of three means two more files, one for column a
		// and one for column b.
		Gui.choose(Gui.write(dir, "table.txt", "gene\ta\tb", "g1\t1\t2", "g2\t3\t", ""));
		waitForWritten(3);
		// The two gene lines come after the four header lines; g2 keeps its empty value instead of
		// being dropped.
		assertEquals(Arrays.asList("g1\t2", "g2\t"), Gui.read(dir.resolve("table_output/b.txt").toFile()).subList(4, 6));
	}
}

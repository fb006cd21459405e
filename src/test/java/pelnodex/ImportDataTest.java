/*
 * Tests the Import Data panel through the running window: reading sample files and vector files
 * into the shared StaticFields maps, showing one file as a table, removing files and exporting a
 * gene-by-sample table. The shared DataType keeps samples and vectors apart, which switches
 * buttons on and off. Each test writes its input files into a temporary folder and waits on
 * StaticFields, since loading ends after the click returns.
 */
package pelnodex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportDataTest {

	@TempDir
	Path dir;
	PelnoDexMain main;
	File tab;
	File comma;

	@BeforeEach
	void start() throws Exception {
		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		// The lines starting with # and !, and the header row, are not data, so this file holds
		// two genes.
		tab = Gui.write(dir, "tab.txt", "#comment", "!note", "ID_REF\tVALUE\tDETECTION", "g1\t1.5\tP", "g2\t2.25\tA");
		// Comma-separated with no header; g2 is also in the tab file, so the two files share one
		// gene.
		comma = Gui.write(dir, "comma.txt", "g2,7.5", "g4,-1.25");
	}

	private static boolean hasLabel(PanelImportData panel, String text) {
		return Gui.find(panel, JLabel.class, l -> l.getText().equals(text)) != null;
	}

	private void openFiles(PanelImportData panel, File file) throws Exception {
		// The count is taken before the click so the wait can tell when exactly one more file has
		// been read.
		int before = StaticFields.DataList.size();
		Gui.click(Gui.button(panel, "Open Files"));
		Gui.choose(file);
		Gui.waitFor(() -> StaticFields.DataList.size() == before + 1);
	}

	private void select(PanelImportData panel, int... indices) throws Exception {
		JList<?> list = Gui.field(panel, "list");
		Gui.onEdt(() -> {
			list.setSelectedIndices(indices);
			// Setting the selection alone does not show the file; the panel is also sent a click,
			// as a user selecting with the mouse would.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			return null;
		});
	}

	@Test
	void samplesAreReadCountedAndShown() throws Exception {
		PanelImportData panel = Gui.load(main, "Open Files", tab, comma);
		assertEquals(1.5f, StaticFields.DataMap.get(tab).get("g1"));
		assertEquals(-1.25f, StaticFields.DataMap.get(comma).get("g4"));
		// g1 and g2 from the tab file plus g2 and g4 from the comma file make 3 distinct genes.
		assertTrue(hasLabel(panel, "Genes: 3"));
		assertFalse(Gui.button(panel, "Import Vectors").isEnabled());

		select(panel, StaticFields.DataList.indexOf(tab));
		// The table is built after the click is handled, so it is polled for.
		JTable table = Gui.waitFor(() -> Gui.find(Gui.<JScrollPane>field(panel, "scrollTable"), JTable.class, t -> true));
		assertEquals("DETECTION", table.getColumnName(2));
		assertEquals("P", table.getValueAt(0, 2));
		// Two data rows (g1, g2) and three columns (ID_REF, VALUE, DETECTION).
		assertTrue(hasLabel(panel, "Data rows: 2") && hasLabel(panel, "Data columns: 3"));
	}

	@Test
	void openDirectoryReadsEveryFile() throws Exception {
		Gui.write(dir, "in/a.txt", "g1\t1");
		Gui.write(dir, "in/b.txt", "g2\t2");
		PanelImportData panel = Gui.open(main, "Import Data Files", PanelImportData.class);
		Gui.click(Gui.button(panel, "Open Directory"));
		Gui.choose(dir.resolve("in").toFile());
		Gui.waitFor(() -> StaticFields.DataList.size() == 2);
		assertEquals(2f, StaticFields.DataMap.get(dir.resolve("in/b.txt").toFile()).get("g2"));
	}

	@Test
	void vectorsInRowsAndInColumns() throws Exception {
		File rows = Gui.write(dir, "rows.txt", "gene\tx\ty\tz", "v1\t1\t2\t3", "v2\t4\t5\t6");
		File columns = Gui.write(dir, "columns.txt", "w1,w2", "1,4", "2,5", "3,6");
		PanelImportData panel = Gui.load(main, "Import Vectors", rows);
		Gui.onEdt(() -> {
			// Index 1 makes the next vector file be read with its vectors in columns. Index 0,
			// used for the first file, reads them in rows.
			Gui.<JComboBox<?>>field(panel, "comboVectors").setSelectedIndex(1);
			return null;
		});
		Gui.click(Gui.button(panel, "Import Vectors"));
		Gui.choose(columns);
		Gui.waitFor(() -> StaticFields.DataList.size() == 2);

		assertEquals("Vectors", StaticFields.DataType);
		assertArrayEquals(new float[] { 4, 5, 6 }, StaticFields.DataMapVectors.get(rows).get("v2"));
		File transposed = dir.resolve("columns_transpose.txt").toFile();
		// The column file is first written out transposed next to the original, one vector per
		// line, and that new file is then loaded.
		assertEquals(Arrays.asList("w1,1,2,3", "w2,4,5,6"), Gui.read(transposed));
		assertArrayEquals(new float[] { 1, 2, 3 }, StaticFields.DataMapVectors.get(transposed).get("w1"));

		Gui.menu(main, "Help", "Memory");
		JTable memory = Gui.find(Gui.dialog("Memory"), JTable.class, t -> true);
		// Two vectors of three values in each of the two files give 2×3 + 2×3 = 12 rows. Rows 0–2
		// belong to v1, so row 3 is the first value of v2, which is 4.
		assertEquals(12, memory.getRowCount());
		assertEquals("v2", memory.getValueAt(3, 1));
		assertEquals(4f, memory.getValueAt(3, 2));
	}

	@Test
	void samplesAndVectorsAreNeverMixed() throws Exception {
		PanelImportData panel = Gui.open(main, "Import Data Files", PanelImportData.class);
		openFiles(panel, comma);
		Gui.click(Gui.button(panel, "Import Vectors"));
		// With samples loaded, the vector import ends with its button disabled and no vectors
		// stored.
		Gui.waitFor(() -> !Gui.button(panel, "Import Vectors").isEnabled());
		assertTrue(StaticFields.DataMapVectors.isEmpty());

		// A fresh window is started so that the second half begins with vectors and not samples.
		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		PanelImportData vectors = Gui.load(main, "Import Vectors", Gui.write(dir, "v.txt", "v1\t1\t2"));
		assertFalse(Gui.button(vectors, "Open Files").isEnabled());
		assertFalse(Gui.button(vectors, "Open Directory").isEnabled());
		assertFalse(Gui.button(vectors, "Export Vectors").isEnabled());
	}

	@Test
	void removeSelectedFilesAndTheResetWhenNoneIsLeft() throws Exception {
		PanelImportData panel = Gui.load(main, "Open Files", tab, comma);
		select(panel, 0);
		Gui.click(Gui.button(panel, "Remove Selected Files"));
		Gui.waitFor(() -> StaticFields.DataList.size() == 1);
		assertEquals(1, StaticFields.DataMap.size());
		select(panel, 0);
		Gui.click(Gui.button(panel, "Remove Selected Files"));
		Gui.waitFor(() -> StaticFields.DataList.isEmpty());
		// Once the last file is gone, DataType returns to Undefined, so vectors may be imported
		// again.
		assertEquals("Undefined", StaticFields.DataType);
		assertTrue(Gui.button(panel, "Import Vectors").isEnabled());
	}

	@Test
	void exportVectorsWritesTheGeneBySampleTable() throws Exception {
		PanelImportData panel = Gui.open(main, "Import Data Files", PanelImportData.class);
		openFiles(panel, tab);
		openFiles(panel, comma);
		// Refresh builds the gene set that the export walks.
		Gui.click(Gui.button(panel, "Refresh"));
		Gui.waitFor(() -> hasLabel(panel, "Genes: 3"));
		Gui.click(Gui.button(panel, "Export Vectors"));
		Gui.choose(dir.resolve("export").toFile());
		File export = dir.resolve("export.txt").toFile();
		// Each sample is a column in the order the files were opened. A gene missing from a sample
		// is written as 0.0: g1 is not in comma.txt and g4 is not in tab.txt.
		assertEquals(Arrays.asList("Gene\tSample0\tSample1", "g1\t1.5\t0.0", "g2\t2.25\t7.5", "g4\t0.0\t-1.25"),
				Gui.waitFor(() -> export.length() > 0 ? Gui.read(export) : null));
	}

	@Test
	void aBlankLastLineAndADecimalAfterAnIntegerAreRead() throws Exception {
		// The integer 2 comes before the decimal 2.5 in the same column, and a blank last line
		// follows.
		PanelImportData panel = Gui.load(main, "Open Files", Gui.write(dir, "blank.txt", "ID_REF\tVALUE", "g1\t2", "g2\t2.5", ""));
		select(panel, 0);
		JTable table = Gui.waitFor(() -> Gui.find(Gui.<JScrollPane>field(panel, "scrollTable"), JTable.class, t -> true));
		assertEquals(2.5f, table.getValueAt(1, 1));

		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		Gui.load(main, "Import Vectors", Gui.write(dir, "v.txt", "v1\t1\t2", ""));
		assertArrayEquals(new float[] { 1, 2 }, StaticFields.DataMapVectors.values().iterator().next().get("v1"));
	}
}

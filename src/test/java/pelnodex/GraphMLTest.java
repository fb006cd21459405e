/*
 * Tests the GraphML Generator panel on a result file of the ten pairs of g1..g5. Before each test
 * the file is opened with Pearson as the metric and ID Reference 2 as the second reference. The
 * panel selects rows by a gene pattern and a threshold, or keeps the most correlated pairs.
 * Generate Graph writes a GraphML file, whose edges are parsed with a regular expression to check
 * their widths and colours. Other tests cover the colour chosen for negative values, an empty
 * selection, and node labels taken from an annotation file.
 */
package pelnodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphMLTest {

	/**
	 * The values are indexed by pair in the order g1-g2, g1-g3, g1-g4, g1-g5, g2-g3, ..., g4-g5,
	 * which is the order the rows are written.
	 */
	static final float[] PEARSON = { 0.9f, -0.8f, 0.7f, 0.1f, 0.5f, -0.3f, 0.6f, 0.2f, 0.4f, 0.3f };

	@TempDir
	Path dir;
	PanelGraphML panel;

	/** Opens a result file of the genes g1..g5, a row a pair, with the Pearson values above, the last with no time stamp. */
	@BeforeEach
	void openFile() throws Exception {
		PelnoDexMain main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		List<String> lines = new ArrayList<String>();
		lines.add("#1\tg1");
		lines.add(String.join("\t", StaticFields.TableColumns));
		// n counts the pairs; it gives row ids 1..10 and indexes PEARSON.
		for (int a = 1, n = 0; a <= 5; a++) {
			for (int b = a + 1; b <= 5; b++, n++) {
				// Only the tenth row, g4-g5, is written with its last column empty.
				lines.add((n + 1) + "\tg" + a + "\tg" + b + "\t0.5\t" + PEARSON[n] + "\t1.5\t2.5\t40\t0.1,\t0.2,\t3,\t0.1\t0.9\t-0.5\t0.5\t1.0\t2.0\t"
						+ (n < 9 ? "2026-12-12 10:00:00.000" : ""));
			}
		}
		lines.add("");
		panel = Gui.open(main, "GraphML Generator", PanelGraphML.class);
		Gui.click(Gui.button(panel, "Open File"));
		Gui.choose(Gui.write(dir, "result.txt", lines.toArray(new String[0])));
		Gui.waitFor(() -> Gui.field(panel, "table") != null);
		select("comboMetric", "Pearson");
		select("comboRef2", "ID Reference 2");
	}

	private void select(String combo, String item) throws Exception {
		Gui.onEdt(() -> {
			Gui.<JComboBox<?>>field(panel, combo).setSelectedItem(item);
			return null;
		});
	}

	private void text(String field, String text) throws Exception {
		Gui.onEdt(() -> {
			Gui.<JTextField>field(panel, field).setText(text);
			return null;
		});
	}

	/** Generates the graph into a file, answers No to viewing it, and returns its edges: id to width and colour. */
	private TreeMap<String, String> generate(String answer) throws Exception {
		Gui.click(Gui.button(panel, "Generate Graph"));
		Gui.choose(dir.resolve("graph").toFile());
		assertEquals("File created. Do you want to view the graph?", Gui.answer(answer));
		TreeMap<String, String> edges = new TreeMap<String, String>();
		// The lazy match runs from each edge id to the first width and color attributes after it,
		// so each edge keeps its own pair of values.
		Matcher m = Pattern.compile("<edge id=\"([^\"]+)\"[\\s\\S]*?width=\"([^\"]+)\" color=\"([^\"]+)\"").matcher(graph());
		while (m.find()) {
			edges.put(m.group(1), m.group(2) + " " + m.group(3));
		}
		return edges;
	}

	private String graph() throws Exception {
		return String.join("\n", Gui.read(dir.resolve("graph.graphml").toFile()));
	}

	@Test
	void openFileFillsTheTableAndTheLists() throws Exception {
		assertEquals(10, Gui.<PelnoDexTable>field(panel, "table").getRowCount());
		JComboBox<?> metric = Gui.field(panel, "comboMetric");
		assertEquals("MIC", metric.getItemAt(0));
		assertEquals("Pearson", metric.getItemAt(1));
		// Ten metric names with MIC first; comboRef1 holds six items, starting with ID Reference
		// 1.
		assertEquals(10, metric.getItemCount());
		JComboBox<?> ref = Gui.field(panel, "comboRef1");
		assertEquals("ID Reference 1", ref.getItemAt(0));
		assertEquals(6, ref.getItemCount());
	}

	@Test
	void viewSelectionCountsTheRowsAboveTheThresholdMatchingThePattern() throws Exception {
		text("textReference", "g1");
		Gui.press(panel, "View Selection");
		// g1's pairs carry 0.9, -0.8, 0.7 and 0.1. The expected 2 under threshold 0.1 leaves only
		// 0.9 and 0.7, so the comparison is on the signed value and excludes 0.1 itself.
		assertEquals("4", Gui.<JTextField>field(panel, "textRowsInSelection").getText());
		text("textThreshold", "0.1");
		Gui.press(panel, "View Selection");
		assertEquals("2", Gui.<JTextField>field(panel, "textRowsInSelection").getText());
	}

	@Test
	void generateGraphTakesTheMostCorrelatedPairs() throws Exception {
		text("textMostPairs", "3");
		TreeMap<String, String> edges = generate("No");
		// By signed value the three largest are 0.9 (g1-g2), 0.7 (g1-g4) and 0.6 (g2-g5), so -0.8
		// is left out; the widths 5, 2 and 1 fall in that order.
		assertEquals("{g1-g2=5 #000000, g1-g4=2 #000000, g2-g5=1 #000000}", edges.toString());
		// Splitting on "<node " gives one piece more than there are nodes: g1, g2, g4 and g5.
		assertEquals(4, graph().split("<node ").length - 1);
		assertTrue(graph().contains(">0.9</y:EdgeLabel>"));
	}

	@Test
	void widthsStayWithinOneToFiveAfterASelectionAndNegativesGetTheChosenColour() throws Exception {
		text("textReference", "g1");
		Gui.press(panel, "View Selection");
		// The button labelled with the negative colour opens a JColorChooser; its OK button is
		// found in the chooser's own window.
		Gui.click(Gui.button(panel, "#FF0000"));
		JColorChooser chooser = Gui.find(Gui.dialog(JColorChooser.class), JColorChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setColor(new Color(0x12, 0x34, 0xAB));
			Gui.button(SwingUtilities.getWindowAncestor(chooser), "OK").doClick();
			return null;
		});
		// The button's label changes to the new hex code once the choice is taken.
		Gui.waitFor(() -> Gui.find(panel, JButton.class, b -> "#1234AB".equals(b.getText())));
		TreeMap<String, String> edges = generate("No");
		// Of g1's four pairs, only g1-g3 is negative and gets the chosen colour, and every width
		// stays between 1 and 5.
		assertEquals("{g1-g2=5 #000000, g1-g3=1 #1234AB, g1-g4=5 #000000, g1-g5=3 #000000}", edges.toString());
	}

	@Test
	void aSelectionOfNoRowsGivesAnEmptyGraph() throws Exception {
		text("textReference", "g9");
		Gui.press(panel, "View Selection");
		assertEquals("0", Gui.<JTextField>field(panel, "textRowsInSelection").getText());
		assertTrue(generate("No").isEmpty());
		// No "<node " appears anywhere in the written file.
		assertEquals(-1, graph().indexOf("<node "));
	}

	@Test
	void annotationsLabelTheNodesAndYesOpensTheGraphInYed() throws Exception {
		// path_to_yed is set in the shared Config map to a copy of stubs/yed in the temporary
		// folder, so its log is written there.
		StaticFields.Config.put("path_to_yed", Gui.standIn(dir, "yed").getPath());
		text("textMostPairs", "1");
		Gui.click(Gui.button(panel, "Load Affy GeneChip Annotations"));
		// The CSV maps probe set ids to gene symbols; node labels then take the form of the id, a
		// newline and the symbol in brackets.
		Gui.choose(Gui.write(dir, "annotations.csv", "\"Probe Set ID\",\"Gene Symbol\"", "g1,TP53", "g2,BRCA1"));
		assertEquals("Affymetrix annotations will be loaded on Generate Graph.", Gui.answer("OK"));
		generate("Yes");
		assertTrue(graph().contains(">g1\n(TP53)</y:NodeLabel>"));
		assertTrue(graph().contains(">g2\n(BRCA1)</y:NodeLabel>"));
		File log = dir.resolve("yed.log").toFile();
		String line = Gui.waitFor(() -> log.length() > 0 ? Gui.read(log).get(0) : null);
		// The expected first log line names the graph file, with two nodes and the one edge that
		// textMostPairs 1 allows.
		assertEquals(dir.resolve("graph.graphml") + " nodes=2 edges=1", line);
	}
}

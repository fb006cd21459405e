package pelnodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpTest {

	@TempDir
	Path dir;
	PelnoDexMain main;
	File browserLog;

	@BeforeEach
	void start() throws Exception {
		main = Gui.start(dir.resolve("pelnodex.properties").toFile());
		StaticFields.Config.put("path_to_browser", Gui.standIn(dir, "browser").getPath());
		browserLog = dir.resolve("browser.log").toFile();
	}

	private static String text(JEditorPane pane) throws Exception {
		// The page loads in the background and is read on the event thread, so the tests poll it
		// with waitFor instead of reading it once.
		return Gui.onEdt(() -> pane.getText());
	}

	@Test
	void contentsShowsEachPageAndOpensLinks() throws Exception {
		Gui.menu(main, "Help", "Contents");
		JDialog contents = Gui.dialog("Contents");
		JEditorPane pane = Gui.find(contents, JEditorPane.class, p -> true);
		Gui.waitFor(() -> text(pane).contains("Split Large Data Files"));

		Gui.click(Gui.button(contents, "Database"));
		Gui.waitFor(() -> text(pane).contains("Reset SQL Table"));
		Gui.click(Gui.button(contents, "Changelog"));
		Gui.waitFor(() -> text(pane).contains("201012202211_b05"));
		Gui.click(Gui.button(contents, "Home"));
		Gui.waitFor(() -> text(pane).contains("Split Large Data Files"));

		Gui.onEdt(() -> {
			// The relative link is resolved against the page now shown, so it should load the
			// changelog inside the dialog and not go to the browser.
			pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL(pane.getPage(), "Changelog.html")));
			return null;
		});
		Gui.waitFor(() -> text(pane).contains("201012202211_b05"));

		Gui.onEdt(() -> {
			pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL("http://www.i2b2.org/")));
			return null;
		});
		assertEquals(Collections.singletonList("http://www.i2b2.org/"), Gui.waitFor(() -> browserLog.length() > 0 ? Gui.read(browserLog) : null));
	}

	@Test
	void aboutLinksOpenTheBrowser() throws Exception {
		Gui.menu(main, "Help", "About");
		JDialog about = Gui.dialog("About");
		JLabel site = Gui.find(about, JLabel.class, l -> "i2b2 site".equals(l.getText()));
		assertTrue(site.isShowing());
		assertTrue(Gui.find(about, JLabel.class, l -> "Vendor site".equals(l.getText())).isShowing());
		Gui.onEdt(() -> {
			site.dispatchEvent(new MouseEvent(site, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			return null;
		});
		assertEquals(Collections.singletonList("http://www.i2b2.org/"), Gui.waitFor(() -> browserLog.length() > 0 ? Gui.read(browserLog) : null));
	}
}

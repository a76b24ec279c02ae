/*
 * Tests how the plugin connects, switches and disconnects among the first two bricks named in
 * nxt.bricks, and how the debug window's log and alive and lost lists show it. All tests share one
 * static plugin, so each test begins from what the previous test left behind; the @After method
 * switches both bricks on and disconnects everything to give the next test a clean start. The
 * helper current() finds the brick that commands reach by playing a tone and checking which brick
 * recorded it.
 */
package obrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Test;

import brick.Brick;

/** Runs with the stand-in bricks NXT1 and NXT3 (nxt.bricks, set in pom.xml). */
public class ConnectionTest {
	
	/**
	 * Static, so connections carry over between tests; this is why disconnect() runs after every
	 * test.
	 */
	private static ObriLor plugin = new ObriLor();
	/**
	 * Brick.inReach keeps one brick for each name in a map, so every test instance gets the same
	 * two objects, in the order of the names in nxt.bricks.
	 */
	private Brick nxt1 = Brick.inReach().get(0);
	private Brick nxt3 = Brick.inReach().get(1);
	
	@After
	public void disconnect() {
		// Switching both bricks on first means a test that switched one off does not leave it off
		// for the next test.
		nxt1.switchOn();
		nxt3.switchOn();
		plugin.nxtdisconnectall();
	}
	
	/**
	 * Returns the first debug window among all frames created in this JVM, or null if there is
	 * none.
	 */
	static NXTDebug debugWindow() {
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof NXTDebug) {
				return (NXTDebug) frame;
			}
		}
		return null;
	}
	
	/**
	 * Joins the listed elements' strings with single spaces; an empty model gives "", so two empty
	 * lists concatenate to "".
	 */
	private static String names(SortedListModel list) {
		String names = "";
		for (int i = 0; i < list.getSize(); i++) {
			names += list.getElementAt(i) + " ";
		}
		return names.trim();
	}
	
	/** The brick the plugin's commands reach. */
	private Brick current() {
		// Both frequencies are cleared so that a 440 can only come from this call; with no brick
		// reached, the method returns null.
		nxt1.toneFrequency = nxt3.toneFrequency = 0;
		plugin.nxtplaytone(440, 10);
		return nxt1.toneFrequency == 440 ? nxt1 : nxt3.toneFrequency == 440 ? nxt3 : null;
	}
	
	@Test
	public void connectsByNameAndToTheFirstBrickFound() {
		// Each connect makes the newly connected brick current while the earlier one stays linked;
		// nxtconnect() with no name reaches nxt1, the first brick in reach.
		assertEquals(1, plugin.nxtconnect("NXT3"));
		assertEquals(nxt3, current());
		assertEquals(1, plugin.nxtconnect());
		assertEquals(nxt1, current());
		assertTrue(nxt1.isLinked() && nxt3.isLinked());
		// NXT3 is still linked here, and Brick.open refuses a brick that is linked already; the
		// test still expects 1 and NXT3 current.
		assertEquals(1, plugin.nxtconnect("NXT3"));
		assertEquals(nxt3, current());
	}
	
	@Test
	public void logsFailedConnectsInBlackAndTheConnectorInGray() throws Exception {
		assertEquals(-1, plugin.nxtconnect("NXT9"));
		// Brick.open throws NXTCommException "NXT1 is switched off", and that text must turn up in
		// the log.
		nxt1.switchOff();
		assertEquals(-1, plugin.nxtconnect("NXT1"));
		// An empty task run with invokeAndWait returns only after the event thread has run
		// everything queued before it, so the log is read after those writes.
		SwingUtilities.invokeAndWait(() -> { });
		StyledDocument log = ((JTextPane) ((JScrollPane) debugWindow().getContentPane().getComponent(0))
			.getViewport().getView()).getStyledDocument();
		String text = log.getText(0, log.getLength());
		// lastIndexOf picks the newest entries, since the shared log still holds text from earlier
		// tests.
		int plugins = text.lastIndexOf("nxtconnect -> Problem occured while connecting to NXT9!");
		int connectors = text.lastIndexOf("Searching for NXT9");
		assertTrue(plugins > 0 && connectors > 0 && text.contains("NXTCommException: NXT1 is switched off"));
		assertEquals(Color.BLACK, StyleConstants.getForeground(log.getCharacterElement(plugins).getAttributes()));
		assertEquals(Color.GRAY, StyleConstants.getForeground(log.getCharacterElement(connectors).getAttributes()));
	}
	
	@Test
	public void switchesBetweenBricksAndDisconnectLeavesTheNeighbourCurrent() {
		plugin.nxtconnect("NXT1");
		plugin.nxtconnect("NXT3");
		// A failed connect to an unknown brick must not change the current brick; after that,
		// disconnecting NXT1 leaves the plugin connected with NXT3 current.
		assertEquals(1, plugin.nxtswitchto("NXT1"));
		assertEquals(nxt1, current());
		assertEquals(-1, plugin.nxtconnect("NXT9"));
		assertEquals(nxt1, current());
		plugin.nxtdisconnect();
		assertFalse(nxt1.isLinked());
		assertTrue(plugin.nxtisconnected());
		assertEquals(nxt3, current());
	}
	
	@Test
	public void disconnectAllAndStopEmptyBothLists() {
		NXTDebug debug = debugWindow();
		plugin.nxtconnect("NXT1");
		plugin.nxtconnect("NXT3");
		plugin.nxtdisconnectall();
		// A second disconnect with nothing connected must not fail; the Stop button must then
		// clear links and lists just as disconnect-all does.
		plugin.nxtdisconnect();
		assertFalse(plugin.nxtisconnected() || nxt1.isLinked() || nxt3.isLinked());
		assertEquals("", names(debug.aliveListModel) + names(debug.lostListModel));
		plugin.nxtconnect("NXT1");
		plugin.nxtconnect("NXT3");
		plugin.stopPressed();
		assertFalse(plugin.nxtisconnected() || nxt1.isLinked() || nxt3.isLinked());
		assertEquals("", names(debug.aliveListModel) + names(debug.lostListModel));
	}
	
	@Test
	public void disconnectingALostBrickThatAConnectDroppedLeavesAnotherCurrent() {
		plugin.nxtconnect("NXT1");
		plugin.nxtconnect("NXT3");
		// NXT3 is current and stops answering, so the failed connect to NXT9 runs while the
		// current brick is lost.
		nxt3.switchOff();
		assertEquals(-1, plugin.nxtconnect("NXT9"));
		plugin.nxtdisconnect();
		assertTrue(nxt1.isLinked());
		assertEquals(nxt1, current());
	}
	
	@Test
	public void listsStaySortedWithEachBrickOnce() throws InterruptedException {
		NXTDebug debug = debugWindow();
		plugin.nxtconnect("NXT3");
		plugin.nxtconnect("NXT1");
		// Polls until both bricks are listed, because the list may be filled after nxtconnect
		// returns.
		while (debug.aliveListModel.getSize() < 2) {
			Thread.sleep(10);
		}
		// The list is sorted, so index 1 is NXT3 even though NXT3 connected first; adding it again
		// changes nothing, because SortedListModel only inserts when the binary search finds no
		// equal element.
		debug.addAlive((RemoteNXT) debug.aliveListModel.getElementAt(1));
		assertEquals("NXT1 NXT3", names(debug.aliveListModel));
		debug.addLost((RemoteNXT) debug.aliveListModel.getElementAt(1));
		assertEquals("NXT1", names(debug.aliveListModel));
		assertEquals("NXT3", names(debug.lostListModel));
	}
	
	/**
	 * The timeout bounds the polling loops below, which would spin forever if the brick never
	 * moved between lists.
	 */
	@Test(timeout = 20000)
	public void aLostBrickMovesToLostAndBackToAlive() throws InterruptedException {
		NXTDebug debug = debugWindow();
		plugin.nxtconnect("NXT1");
		// A switched-off brick throws IOException on every request, and the plugin must report it
		// as not connected at once.
		nxt1.switchOff();
		assertFalse(plugin.nxtisconnected());
		while (!names(debug.lostListModel).equals("NXT1")) {
			Thread.sleep(50);
		}
		assertEquals("", names(debug.aliveListModel));
		nxt1.switchOn();
		while (!names(debug.aliveListModel).equals("NXT1")) {
			Thread.sleep(50);
		}
		assertEquals("", names(debug.lostListModel));
		assertTrue(plugin.nxtisconnected());
	}
	
}

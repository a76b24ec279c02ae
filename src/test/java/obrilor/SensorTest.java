/*
 * Drives the plugin's sensor, battery, tone and wait functions on NXT1. Each test sets what the
 * brick reads through its public fields, then checks the value the plugin returns or the sensor
 * type and register it writes back. Script ports 1 to 4 are array indexes 0 to 3, and every test
 * connects first and disconnects all at the end.
 */
package obrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brick.Brick;

/** Sensors on the plugin's default ports of the stand-in brick NXT1: touch 3, light 2, sound 4, ultrasonic 1. */
public class SensorTest {
	
	private static ObriLor plugin = new ObriLor();
	private Brick nxt1 = Brick.inReach().get(0);
	
	@Before
	public void connect() {
		plugin.nxtconnect("NXT1");
	}
	
	@After
	public void disconnect() {
		plugin.nxtdisconnectall();
	}
	
	@Test
	public void lightValueFollowsTheReadingAndTheCalibration() {
		// Port 2 is index 1: 100 · 512 / 1023 gives 50 in integer division. After calibrating 200
		// and 800, a reading of 500 gives 100 · 300 / 600 = 50; with 0 and 1000 it gives 100 · 500
		// / 1000 = 50.
		nxt1.reading[1] = 512;
		assertEquals(50, plugin.nxtgetlight());
		nxt1.reading[1] = 1023;
		assertEquals(100, plugin.nxtgetlight());
		nxt1.reading[1] = 200;
		plugin.nxtlscalibratelow(2);
		nxt1.reading[1] = 800;
		plugin.nxtlscalibratehigh(2);
		assertEquals(200, plugin.nxtlsgetlow(2));
		assertEquals(800, plugin.nxtlsgethigh(2));
		nxt1.reading[1] = 500;
		assertEquals(50, plugin.nxtgetlight());
		plugin.nxtlssetlow(2, 0);
		plugin.nxtlssethigh(2, 1000);
		assertEquals(50, plugin.nxtgetlight(2));
	}
	
	@Test
	public void floodlightSwitchesTheLightSensorType() {
		// The floodlight is on by default, as type 0x05; switching it off sends type 0x06.
		assertTrue(plugin.nxtlsisfloodlighton(2));
		assertEquals(0x05, nxt1.sensorType[1]);
		plugin.nxtlssetfloodlighton(2, false);
		assertFalse(plugin.nxtlsisfloodlighton(2));
		assertEquals(0x06, nxt1.sensorType[1]);
	}
	
	@Test
	public void soundInDbAndDba() {
		// In mode 0x80 the brick scales as reading · 100 / 1023, so 1023 gives 100 and 512 gives
		// 50. dB uses type 0x07 and dBA uses 0x08.
		nxt1.reading[3] = 1023;
		assertEquals(100, plugin.nxtgetsound());
		assertEquals(0x07, nxt1.sensorType[3]);
		plugin.nxtsssetdba(4, true);
		assertEquals(0x08, nxt1.sensorType[3]);
		nxt1.reading[3] = 512;
		assertEquals(50, plugin.nxtgetsound());
	}
	
	@Test
	public void touchPressedAndReleased() {
		// The touch mode reports pressed only when the reading is below 512.
		nxt1.reading[2] = 180;
		assertTrue(plugin.nxtispressed());
		nxt1.reading[2] = 1023;
		assertFalse(plugin.nxtispressed(3));
	}
	
	@Test
	public void ultrasonicDistanceAndModes() {
		// Each command writes register 0x41: capture 3, ping 1, reset 4, which the brick turns
		// back into continuous mode 2, and off 0. Each returns status 0.
		nxt1.setDistance(0, 42);
		assertEquals(42, plugin.nxtgetdistance());
		assertEquals(0, plugin.nxtuscapture(1));
		assertEquals(0x03, nxt1.ultrasonicRegisters[0][0x41]);
		assertEquals(0, plugin.nxtusping(1));
		assertEquals(0x01, nxt1.ultrasonicRegisters[0][0x41]);
		assertEquals(0, plugin.nxtusreset(1));
		assertEquals(0x02, nxt1.ultrasonicRegisters[0][0x41]);
		assertEquals(0, plugin.nxtuscontinuous(1));
		assertEquals(0, plugin.nxtusoff(1));
		assertEquals(0, plugin.nxtusoff(1));
		assertEquals(0x00, nxt1.ultrasonicRegisters[0][0x41]);
		// A light sensor on the port turns it from a low-speed port into one the brick refuses.
		plugin.nxtgetlight(1);
		// The brick answers status 0xDD for low-speed commands on a port that is not typed 0x0B.
		assertEquals(0xDD, plugin.nxtusping(1));
	}
	
	@Test
	public void batteryToneAndWait() {
		nxt1.millivolts = 7450;
		assertEquals(7450, plugin.nxtgetmillivoltage());
		assertEquals(7.45, plugin.nxtgetvoltage(), 0.001);
		plugin.nxtplaytone(440, 200);
		assertEquals(440, nxt1.toneFrequency);
		assertEquals(200, nxt1.toneDuration);
		plugin.nxtplaytone(880);
		// The one-argument tone plays for 1000 ms.
		assertEquals(1000, nxt1.toneDuration);
		long start = System.currentTimeMillis();
		plugin.nxtwait(300);
		assertTrue(System.currentTimeMillis() - start >= 300);
	}
	
	@Test
	public void aPortOutOfRangeOrNoConnectionGivesNothing() {
		// Ports outside 1 to 4 give -1 or false; with no connection, the getters give -1 or NaN.
		assertEquals(-1, plugin.nxtgetlight(7));
		assertEquals(-1, plugin.nxtgetdistance(0));
		assertFalse(plugin.nxtispressed(5));
		plugin.nxtdisconnectall();
		assertEquals(-1, plugin.nxtgetsound());
		assertEquals(-1, plugin.nxtgetmillivoltage());
		assertTrue(Double.isNaN(plugin.nxtgetvoltage()));
		assertEquals(-1, plugin.nxtusoff(1));
	}
	
	@Test
	public void disconnectSwitchesFloodlightAndUltrasonicOff() {
		// Reads first so that the floodlight is on and the ultrasonic sensor is in use before the
		// disconnect.
		plugin.nxtgetlight();
		plugin.nxtgetdistance();
		plugin.nxtdisconnect();
		assertEquals(0x06, nxt1.sensorType[1]);
		assertEquals(0x00, nxt1.ultrasonicRegisters[0][0x41]);
	}
	
}

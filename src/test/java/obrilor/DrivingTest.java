/*
 * Drives the first brick through the plugin's movement functions and checks the pose it tracks,
 * the effect of wheel geometry on tacho counts, single-motor rotation, regulation modes and what
 * the getters return with no connection. Each test connects NXT1 in @Before and disconnects
 * everything in @After. The brick turns its motors in real time, at 9 degrees a second for each
 * unit of power, so every move takes time.
 */
package obrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brick.Brick;

/** Short moves at high speeds on the stand-in brick NXT1. */
public class DrivingTest {
	
	private static ObriLor plugin = new ObriLor();
	private Brick nxt1 = Brick.inReach().get(0);
	
	@Before
	public void connect() {
		plugin.nxtconnect("NXT1");
		plugin.nxtsetspeed(40, 360);
	}
	
	@After
	public void disconnect() {
		plugin.nxtdisconnectall();
	}
	
	/**
	 * Positions allow 0.2 of error. The heading is brought into 0 to 360 and allows 1 degree, so
	 * -90 becomes (-90 + 360) % 360 = 270.
	 */
	private void assertPose(double x, double y, double heading) {
		assertEquals(x, plugin.nxtgetx(), 0.2);
		assertEquals(y, plugin.nxtgety(), 0.2);
		assertEquals(heading, (plugin.nxtgetheading() % 360 + 360) % 360, 1);
	}
	
	@Test
	public void forwardTurnAndForwardLandWhereExpected() {
		// Heading 0 points along +x; after a 90-degree turn the heading points along +y, so
		// backing up 5 ends at (10, -5).
		plugin.nxtforward(10);
		assertPose(10, 0, 0);
		plugin.nxtturn(90);
		plugin.nxtbackward(5);
		assertPose(10, -5, 90);
	}
	
	@Test
	public void gotoReachesThePointThatAngleToAndDistanceToName() {
		// From the origin, (0, 10) lies at 90 degrees and (3, 4) at distance 5. (-3, -4) lies at
		// atan2(-4, -3) = -126.87 degrees, which is 233.13. From there, (3, 4) is 6 along x and 8
		// along y, at atan2(8, 6) = 53.13.
		assertEquals(90, plugin.nxtgetangleto(0, 10), 0.01);
		assertEquals(5, plugin.nxtgetdistanceto(3, 4), 0.01);
		plugin.nxtturnto(plugin.nxtgetangleto(-3, -4));
		plugin.nxtforward(plugin.nxtgetdistanceto(-3, -4));
		assertPose(-3, -4, 233.13);
		plugin.nxtgoto(3, 4);
		assertPose(3, 4, 53.13);
	}
	
	@Test
	public void poseFollowsMovesThatReturnAtOnce() throws InterruptedException {
		// With true, the move returns at once and runs on, so the test polls nxtismoving until it
		// ends.
		plugin.nxtgoto(0, 10, true);
		Thread.sleep(50);
		assertTrue(plugin.nxtismoving());
		while (plugin.nxtismoving()) {
			Thread.sleep(10);
		}
		assertPose(0, 10, 90);
		plugin.nxtturnleft();
		Thread.sleep(200);
		plugin.nxtstop();
		double heading = plugin.nxtgetheading();
		// Turning left counts the heading up from 90.
		assertTrue(heading > 90);
		plugin.nxtforward();
		Thread.sleep(200);
		plugin.nxtstop();
		assertFalse(plugin.nxtismoving());
		// The straight move must leave the heading unchanged, and the distance back to (0, 10)
		// must match the pose.
		assertEquals(Math.hypot(plugin.nxtgetx(), plugin.nxtgety() - 10), plugin.nxtgetdistanceto(0, 10), 0.01);
		assertEquals(heading, plugin.nxtgetheading(), 1);
	}
	
	@Test
	public void setPositionAndResetPositionSetThePose() {
		plugin.nxtsetposition(2, 3, 90);
		assertPose(2, 3, 90);
		plugin.nxtforward(1);
		// At heading 90, forward 1 moves along +y from (2, 3) to (2, 4).
		assertPose(2, 4, 90);
		plugin.nxtresetposition();
		assertPose(0, 0, 0);
		assertEquals(0, plugin.nxtmotorgettachocount(1));
	}
	
	@Test
	public void aNewWheelDiameterChangesHowFarTheWheelsTurn() {
		plugin.nxtforward(10);
		// The second 10 adds 102 degrees, since 10 / (π · 11.2) · 360 ≈ 102.3. The turn then adds
		// 180, because each wheel turns 90 · 22.4 / 11.2 degrees.
		assertEquals(205, plugin.nxtmotorgettachocount(1));
		plugin.nxtsetwheeldiameter(11.2);
		plugin.nxtsettrackwidth(22.4);
		assertEquals(11.2, plugin.nxtgetwheeldiameter(), 0.001);
		plugin.nxtforward(10);
		assertEquals(307, plugin.nxtmotorgettachocount(1));
		plugin.nxtturn(90);
		assertEquals(487, plugin.nxtmotorgettachocount(1));
	}
	
	@Test
	public void singleMotorsRotateByAndToAnAngle() {
		// Port 4 addresses all three motors at once: rotating it by 90 moves motors 1 and 2 from 0
		// to 90 and motor 3 from -45 to 45. Ports 5 and 0 are out of range and leave the counts as
		// they are.
		plugin.nxtmotorsetspeed(4, 900);
		plugin.nxtmotorresettachocount(4);
		plugin.nxtmotorrotate(3, 180);
		assertEquals(180, plugin.nxtmotorgettachocount(3));
		plugin.nxtmotorrotateto(3, -45);
		assertEquals(-45, plugin.nxtmotorgettachocount(3));
		plugin.nxtmotorrotate(4, 90);
		assertEquals(90, plugin.nxtmotorgettachocount(1));
		assertEquals(90, plugin.nxtmotorgettachocount(2));
		assertEquals(45, plugin.nxtmotorgettachocount(3));
		plugin.nxtmotorrotate(5, 90);
		plugin.nxtmotorrotateto(0, 0);
		assertEquals(45, plugin.nxtmotorgettachocount(3));
	}
	
	@Test
	public void aMotorRunsAtTheSpeedSetUntilStopped() {
		plugin.nxtmotorsetspeed(3, 450);
		// 450 degrees a second at 9 degrees per unit of power gives power 50.
		assertEquals(50, plugin.nxtmotorgetpower(3));
		plugin.nxtmotorforward(3);
		assertTrue(plugin.nxtmotorismoving(3));
		assertEquals(450, plugin.nxtmotorgetrotationspeed(3), 30);
		plugin.nxtmotorbackward(3);
		assertEquals(-450, plugin.nxtmotorgetrotationspeed(3), 30);
		plugin.nxtmotorflt(3);
		assertFalse(plugin.nxtmotorismoving(3));
	}
	
	@Test
	public void regulationModeStringsReachTheBrick() {
		plugin.nxtmotorsetregulationmode(1, "sync");
		plugin.nxtmotorsetregulationmode(2, "speed");
		plugin.nxtmotorsetregulationmode(3, "idle");
		plugin.nxtmotorrotate(4, 10);
		// The brick stores the regulation byte of each motor telegram: sync 2, speed 1, idle 0.
		// Modes take effect on the next move, so the test rotates before checking, and port 4 sets
		// motor 3's mode as well.
		assertEquals(2, nxt1.outputs[0].regulation);
		assertEquals(1, nxt1.outputs[1].regulation);
		assertEquals(0, nxt1.outputs[2].regulation);
		plugin.nxtmotorsetregulationmode(4, "sync");
		plugin.nxtmotorrotate(4, 10);
		assertEquals(2, nxt1.outputs[2].regulation);
	}
	
	@Test
	public void withoutAConnectionTheGettersGiveNothing() {
		plugin.nxtdisconnectall();
		// With no connection, the pose getters give NaN, the tacho count gives 0 and nxtismoving
		// gives false.
		assertTrue(Double.isNaN(plugin.nxtgetx()));
		assertTrue(Double.isNaN(plugin.nxtgetheading()));
		assertTrue(Double.isNaN(plugin.nxtgetangleto(1, 1)));
		assertEquals(0, plugin.nxtmotorgettachocount(1));
		assertFalse(plugin.nxtismoving());
	}
	
}

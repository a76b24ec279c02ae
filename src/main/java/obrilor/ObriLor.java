/*
 * Turns CindyScript calls into leJOS commands for NXT bricks, keeping every connected brick in a
 * static list and sending commands to one current brick. nxtconnect reuses or opens a link.
 * nxtswitchto makes a listed brick current by pointing the shared NXTCommand singleton at its link
 * and matching the brick's friendly name. nxtdisconnect closes the current link and picks the next
 * brick. Nearly all commands first check nxtisconnected, then act on currentNXT's navigator,
 * motors or lazily created sensors, returning -1, 0, false or NaN when the check or the port range
 * fails. Script y values and headings have the opposite sign to the navigator's, so both are
 * negated on the way in and out.
 */
package obrilor;

import de.cinderella.api.cs.CindyScript;
import de.cinderella.api.cs.CindyScriptPlugin;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import lejos.nxt.Battery;
import lejos.nxt.LightSensor;
import lejos.nxt.Motor;
import lejos.nxt.Sound;
import lejos.nxt.SoundSensor;
import lejos.nxt.TouchSensor;
import lejos.nxt.UltrasonicSensor;
import lejos.nxt.remote.NXTCommand;
import lejos.pc.comm.NXTConnector;
import lejos.robotics.navigation.SimpleNavigator;
import lejos.robotics.navigation.TachoPilot;
import lejos.util.Delay;

/**
 * All state is static, so every plugin instance shares the same brick list, current brick and log
 * window.
 */
public class ObriLor extends CindyScriptPlugin {
  
  /**
   * One command object for all bricks; setNXTComm retargets it, so whichever link it was last
   * pointed at receives the next command.
   */
  private static NXTCommand nxtCommand = NXTCommand.getSingleton();
  /**
   * Used only to open new links; after a successful connectTo its NXTComm and NXTInfo are handed
   * to a new RemoteNXT.
   */
  private static NXTConnector nxtConnector = new NXTConnector();
  private static NXTDebug debug = new NXTDebug();
  
  /**
   * Bricks connected so far; nxtconnect drops entries whose link has closed, and nxtdisconnect
   * removes the current one.
   */
  private static LinkedList<RemoteNXT> nxts = new LinkedList<RemoteNXT>();
  /**
   * Target of nearly all commands; null until the first connection and again after the last brick
   * is disconnected.
   */
  private static RemoteNXT currentNXT = null;
  
  /**
   * Static guard so that creating more plugin instances does not attach the log listener to the
   * shared connector again.
   */
  private static boolean logListenerAdded = false;

  public ObriLor() {
    if(!logListenerAdded) {
      nxtConnector.addLogListener(debug);
      nxtConnector.setDebug(true);
      
      logListenerAdded = true;
    }
    
    // On Swing's event thread, where the log is written, so the two cannot lock each other out.
    SwingUtilities.invokeLater(() -> debug.setVisible(true));
  }

  @Override
  public String getAuthor() {
    return "Alex Sample (alex@mail.example)";
  }
  
  /**
   * Stopping scripts in Cinderella closes every brick's link, which also halts motors and switches
   * sensors off on bricks still reachable.
   */
  @Override
  public void stopPressed() {
    nxtdisconnectall();
  }

  @Override
  public String getName() {
    return "ObriLor";
  }
  
  // NXT-Befehle:

  @CindyScript("nxtbackward")
  public void nxtbackward() {
    if(nxtisconnected()) {
      currentNXT.nav.backward();
    }
  }
  
  /**
   * Negates the distance so one travel call drives in reverse; for example 20 becomes travel(-20).
   */
  @CindyScript("nxtbackward")
  public void nxtbackward(double distance) {
    if(nxtisconnected()) {
      currentNXT.nav.travel((float)(-distance));
    }
  }
  
  @CindyScript("nxtbackward")
  public void nxtbackward(double distance, boolean immediateReturn) {
    if(nxtisconnected()) {
      currentNXT.nav.travel((float)(-distance), immediateReturn);
    }
  }
  
  /**
   * With a null name no listed brick matches, so this always opens a new link to whichever brick
   * the connector finds.
   */
  @CindyScript("nxtconnect")
  public int nxtconnect() {
    return nxtconnect(null);
  }
  
  @CindyScript("nxtconnect")
  public int nxtconnect(String name) {
    // Suchen, ob man bereits verbunden ist:

    Iterator<RemoteNXT> itr = nxts.iterator();
    
    // Each pass retargets the shared command object, so the open check and the name query apply to
    // that listed brick.
    while(itr.hasNext()) {
      RemoteNXT nxt = itr.next();
      nxtCommand.setNXTComm(nxt.nxtComm);
    
      if(nxtisconnected()) { // Verbindung besteht noch
        try {
          // With a null name equals is false, so the loop only prunes closed links and never
          // reuses a brick.
          if(nxtCommand.getFriendlyName().equals(name)) {
            nxtswitchto(name);
            return 1;
          }
        } catch (IOException e) {
          debug.logEvent("IO-Problem occured while switching to "+name+"!");
          // An IO error stops the search at once and reports failure without trying to open a new
          // link.
          return -1;
        }
      } else { // Verbindung verloren
        // Removing through the iterator avoids a ConcurrentModificationException while pruning
        // bricks whose link has closed.
        itr.remove();
      }
    }
    
    // Falls nicht, mit NXT verbinden:
    
    if(nxtConnector.connectTo(name, null, 3, 1)) {
      // Replaces the requested name with the one the brick reported, so a null request still leads
      // to a usable name for the switch below.
      name = nxtConnector.getNXTInfo().name;
      RemoteNXT nxt = new RemoteNXT(nxtConnector.getNXTComm(), nxtConnector.getNXTInfo(), debug);
      (new Thread(nxt)).start();
      // Added to the list before switching, because nxtswitchto only looks through nxts.
      nxts.add(nxt);
      nxtswitchto(name);
      
      // Sets default travel and turn speeds on the new brick's navigator, which is current once
      // the switch above has succeeded.
      nxtsetspeed(8.0, 25.0);
      debug.logEvent("Successfully connected to "+name+".");
      
      return 1;
    } else {
      debug.logEvent("Problem occured while connecting to "+name+"!");
      // The search above left the shared command object on the last listed brick.
      if(currentNXT != null) {
        nxtCommand.setNXTComm(currentNXT.nxtComm);
      }
      
      return -1;
    }
  }
  
  @CindyScript("nxtdisconnect")
  public void nxtdisconnect() {
    // Nothing is open to close, so no list or log window changes happen.
    if(currentNXT == null) {
      return;
    }
    // Motors and sensors are only reset if the link still answers; a lost link is just closed and
    // removed.
    if(nxtisconnected()) {
      // Port 4 means all three motors, as in nxtmotorstop.
      nxtmotorstop(4);
      for(int i = 0; i < 4; ++i) {
        if(currentNXT.lightSensors[i] != null) {
          currentNXT.lightSensors[i].setFloodlight(false);
        }
        if(currentNXT.ultrasonicSensors[i] != null) {
          currentNXT.ultrasonicSensors[i].off();
        }
      }
    }
    currentNXT.tryReconnect = false;
    
    try {
      nxtCommand.close();
    } catch (IOException e) { } // Ignorieren...

    // Logged before the list changes so the name of the closed brick is still at hand.
    debug.logEvent("Connection to "+currentNXT.nxtInfo.name+" closed!");
    
    // The index is taken before removal, so it points at the brick that moves into this slot
    // afterwards.
    int i = nxts.indexOf(currentNXT);
    nxts.remove(currentNXT);
    
    // Removed from both log lists, since the brick may be shown as alive or as lost.
    debug.aliveListModel.removeElement(currentNXT);
    debug.lostListModel.removeElement(currentNXT);
    
    if(nxts.size() > 0) {
      // Selects the brick that moved into the removed one's place, or the new last brick if the
      // last one was removed. With three bricks and index 2 removed, index 1 becomes current. A
      // brick already dropped by nxtconnect (index -1) hands over to the first one.
      nxtswitchto(nxts.get(Math.min(Math.max(i, 0), nxts.size()-1)).nxtInfo.name);
    } else {
      currentNXT = null;
    }
  }
  
  @CindyScript("nxtdisconnectall")
  public void nxtdisconnectall() {
    // Each pass makes the first brick current so nxtdisconnect closes and removes it; the list
    // shrinks by one each time.
    while(nxts.size() > 0) {
      nxtswitchto(nxts.getFirst().nxtInfo.name);
      nxtdisconnect();
    }
  }
  
  @CindyScript("nxtforward")
  public void nxtforward() {
    if(nxtisconnected()) {
      currentNXT.nav.forward();
    }
  }
  
  @CindyScript("nxtforward")
  public void nxtforward(double distance) {
    if(nxtisconnected()) {
      currentNXT.nav.travel((float)(distance));
    }
  }
  
  @CindyScript("nxtforward")
  public void nxtforward(double distance, boolean immediateReturn) {
    if(nxtisconnected()) {
      currentNXT.nav.travel((float)(distance), immediateReturn);
    }
  }
  
  @CindyScript("nxtgetangleto")
  public double nxtgetangleto(double x, double y) {
    // Returns NaN rather than a number when no link is open, so scripts can tell a missing answer
    // from an angle of 0.
    if(nxtisconnected()) {
      // Mirrored like nxtgetheading, so nxtturnto(nxtgetangleto(x, y)) faces (x, y).
      return -currentNXT.nav.angleTo((float)(x),(float)(-y));
    } else {
      return Double.NaN;
    }
  }
  
  @CindyScript("nxtgetdistance")
  public int nxtgetdistance() {
    // Port 1 is the default for the ultrasonic sensor, just as 2 is for light, 3 for touch and 4
    // for sound.
    return nxtgetdistance(1);
  }
  
  @CindyScript("nxtgetdistance")
  public int nxtgetdistance(int sensorPort) {
    // Ports are numbered 1 to 4 in scripts and 0 to 3 in the sensor arrays, so 0 or 5 gives -1
    // without touching the brick.
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      // Sensor objects are created on first use and kept per port on the brick, so later calls
      // reuse the same object and its mode.
      if(currentNXT.ultrasonicSensors[sensorPort-1] == null) {
        currentNXT.ultrasonicSensors[sensorPort-1] = new UltrasonicSensor(currentNXT.sensorPorts[sensorPort-1]);
      }
      return currentNXT.ultrasonicSensors[sensorPort-1].getDistance();
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtgetdistanceto")
  public double nxtgetdistanceto(double x, double y) {
    if(nxtisconnected()) {
      // Only the target's y is negated; the navigator's own position is already held in its
      // mirrored frame, so the distance matches the script's view.
      return currentNXT.nav.distanceTo((float)(x), (float)(-y));
    } else {
      return Double.NaN;
    }
  }
  
  @CindyScript("nxtgetheading")
  public double nxtgetheading() {
    if(nxtisconnected()) {
      // Negated so the heading turns the same way as the script's mirrored y axis; a navigator
      // heading of -90 is reported as 90.
      return -currentNXT.nav.getHeading();
    } else {
      return Double.NaN;
    }
  }
  
  @CindyScript("nxtgetlight")
  public int nxtgetlight() {
    return nxtgetlight(2);
  }
  
  @CindyScript("nxtgetlight")
  public int nxtgetlight(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        // A new light sensor starts with its floodlight on; nxtlssetfloodlighton is the one place
        // that creates it in another state.
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], true);
      }
      return currentNXT.lightSensors[sensorPort-1].getLightValue();
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtgetmillivoltage")
  public int nxtgetmillivoltage() {
    if(nxtisconnected()) {
      // Read through the static Battery class rather than a field of currentNXT; -1 signals no
      // link.
      return Battery.getVoltageMilliVolt();
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtgetsound")
  public int nxtgetsound() {
    return nxtgetsound(4);
  }
  
  @CindyScript("nxtgetsound")
  public int nxtgetsound(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.soundSensors[sensorPort-1] == null) {
        // Created with dba false; nxtsssetdba changes the mode on the same stored object.
        currentNXT.soundSensors[sensorPort-1] = new SoundSensor(currentNXT.sensorPorts[sensorPort-1], false);
      }
      return currentNXT.soundSensors[sensorPort-1].readValue();
    } else {
      return -1;
    }
  }

  @CindyScript("nxtgettrackwidth")
  public double nxtgettrackwidth() {
    // Returns the stored value without a connection check; NaN when there is no current brick.
    if(currentNXT != null) {
      return currentNXT.trackWidth;
    } else {
      return Double.NaN;
    }
  }
  
  @CindyScript("nxtgetvoltage")
  public double nxtgetvoltage() {
    if(nxtisconnected()) {
      return Battery.getVoltage();
    } else {
      return Double.NaN;
    }
  }
  
  @CindyScript("nxtgetwheeldiameter")
  public double nxtgetwheeldiameter() {
    // Returns the stored value without a connection check; NaN when there is no current brick.
    if(currentNXT != null) {
      return currentNXT.wheelDiameter;
    } else {
      return Double.NaN;
    }
  }
  
  @CindyScript("nxtgetx")
  public double nxtgetx() {
    if(nxtisconnected()) {
      return currentNXT.nav.getX();
    } else {
      return Double.NaN;
    }
  }
  
  @CindyScript("nxtgety")
  public double nxtgety() {
    if(nxtisconnected()) {
      // Negated like every y value here; x passes through unchanged.
      return -currentNXT.nav.getY();
    } else {
      return Double.NaN;
    }
  }
  
  @CindyScript("nxtgoto")
  public void nxtgoto(double x, double y) {
    if(nxtisconnected()) {
      // Goes to script point (x, y) by handing the navigator (x, -y).
      currentNXT.nav.goTo((float)(x), (float)(-y));
    }
  }
  
  @CindyScript("nxtgoto")
  public void nxtgoto(double x, double y, boolean immediateReturn) {
    if(nxtisconnected()) {
      currentNXT.nav.goTo((float)(x), (float)(-y), immediateReturn);
    }
  }
  
  @CindyScript("nxtisconnected")
  public boolean nxtisconnected() {
    // Checks the link the shared command object points at. That is the last one set by nxtconnect
    // or nxtswitchto, currentNXT's unless a brick's name could not be read.
    return NXTCommand.getSingleton().isOpen();
  }
  
  @CindyScript("nxtismoving")
  public boolean nxtismoving() {
    if(nxtisconnected()) {
      // Reports whether the navigator is moving, not whether any single motor is; use
      // nxtmotorismoving for one motor.
      return currentNXT.nav.isMoving();
    } else {
      return false;
    }
  }
  
  @CindyScript("nxtispressed")
  public boolean nxtispressed() {
    return nxtispressed(3);
  }
  
  @CindyScript("nxtispressed")
  public boolean nxtispressed(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.touchSensors[sensorPort-1] == null) {
        currentNXT.touchSensors[sensorPort-1] = new TouchSensor(currentNXT.sensorPorts[sensorPort-1]);
      }
      return currentNXT.touchSensors[sensorPort-1].isPressed();
    } else {
      return false;
    }
  }

  @CindyScript("nxtlscalibratehigh")
  public void nxtlscalibratehigh(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], true);
      }
      // Calibration is stored in the kept sensor object, so it lasts only as long as that object
      // stays in currentNXT's array.
      currentNXT.lightSensors[sensorPort-1].calibrateHigh();
    }
  }
  
  @CindyScript("nxtlscalibratelow")
  public void nxtlscalibratelow(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], true);
      }
      currentNXT.lightSensors[sensorPort-1].calibrateLow();
    }
  }
  
  @CindyScript("nxtlsgethigh")
  public int nxtlsgethigh(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], true);
      }
      return currentNXT.lightSensors[sensorPort-1].getHigh();
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtlsgetlow")
  public int nxtlsgetlow(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], true);
      }
      return currentNXT.lightSensors[sensorPort-1].getLow();
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtlsisfloodlighton")
  public boolean nxtlsisfloodlighton(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], true);
      }
      return currentNXT.lightSensors[sensorPort-1].isFloodlightOn();
    } else {
      return false;
    }
  }

  @CindyScript("nxtlssetfloodlighton")
  public void nxtlssetfloodlighton(int sensorPort, boolean on) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        // If the sensor is new it is built in the requested state, and setFloodlight then sets the
        // same state again.
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], on);
      }
      currentNXT.lightSensors[sensorPort-1].setFloodlight(on);
    }
  }

  @CindyScript("nxtlssethigh")
  public void nxtlssethigh(int sensorPort, int high) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], true);
      }
      currentNXT.lightSensors[sensorPort-1].setHigh(high);
    }
  }
  
  @CindyScript("nxtlssetlow")
  public void nxtlssetlow(int sensorPort, int low) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.lightSensors[sensorPort-1] == null) {
        currentNXT.lightSensors[sensorPort-1] = new LightSensor(currentNXT.sensorPorts[sensorPort-1], true);
      }
      currentNXT.lightSensors[sensorPort-1].setLow(low);
    }
  }
  
  @CindyScript("nxtmotorbackward")
  public void nxtmotorbackward(int motorPort) {
    if(nxtisconnected()) {
      // Motor ports are 1 to 3; 4 applies the command to all three in turn and any other value
      // does nothing.
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].backward();
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].backward();
        currentNXT.remoteMotors[1].backward();
        currentNXT.remoteMotors[2].backward();
      }
    }
  }
  
  @CindyScript("nxtmotorflt")
  public void nxtmotorflt(int motorPort) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].flt();
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].flt();
        currentNXT.remoteMotors[1].flt();
        currentNXT.remoteMotors[2].flt();
      }
    }
  }
  
  @CindyScript("nxtmotorforward")
  public void nxtmotorforward(int motorPort) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].forward();
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].forward();
        currentNXT.remoteMotors[1].forward();
        currentNXT.remoteMotors[2].forward();
      }
    }
  }
  
  @CindyScript("nxtmotorgetpower")
  public int nxtmotorgetpower(int motorPort) {
    // Getters accept only ports 1 to 3, since 4 has no single value to return; other ports and a
    // closed link give 0.
    if((1 <= motorPort && motorPort <= 3) && nxtisconnected()) {
      return currentNXT.remoteMotors[motorPort-1].getPower();
    } else {
      return 0;
    }
  }
  
  @CindyScript("nxtmotorgetrotationspeed")
  public int nxtmotorgetrotationspeed(int motorPort) {
    if((1 <= motorPort && motorPort <= 3) && nxtisconnected()) {
      // Speed is measured by sampling the tacho count twice around a 200 ms sleep.
      long t0 = System.currentTimeMillis(); // Verstrichene Zeit seit t0 in ms bestimmen
      long tacho0 = currentNXT.remoteMotors[motorPort-1].getTachoCount(); // Anfangs-Tacho-Wert
      try {
        Thread.sleep(200); // Kurz warten, dann speed bestimmen
      } catch (InterruptedException e) { } // Ausnahme wird ignoriert
      // Tacho difference times 1000 over elapsed ms; a gain of 72 counts in 200 ms gives
      // 1000*72/200 = 360 counts per second. An interrupted sleep shortens the window but the
      // division still uses the real elapsed time.
      return (int)(1000L*(currentNXT.remoteMotors[motorPort-1].getTachoCount()-tacho0) / (System.currentTimeMillis()-t0)); // speed in 1 / s
      // end-tacho - start-tacho durch timer-dauer
    } else {
      return 0;
    }
  }
  
  @CindyScript("nxtmotorgetspeed")
  public int nxtmotorgetspeed(int motorPort) {
    if((1 <= motorPort && motorPort <= 3) && nxtisconnected()) {
      return currentNXT.remoteMotors[motorPort-1].getSpeed();
    } else {
      return 0;
    }
  }
  
  @CindyScript("nxtmotorgettachocount")
  public int nxtmotorgettachocount(int motorPort) {
    if((1 <= motorPort && motorPort <= 3) && nxtisconnected()) {
      return currentNXT.remoteMotors[motorPort-1].getTachoCount();
    } else {
      return 0;
    }
  }
  
  @CindyScript("nxtmotorismoving")
  public boolean nxtmotorismoving(int motorPort) {
    if((1 <= motorPort && motorPort <= 3) && nxtisconnected()) {
      return currentNXT.remoteMotors[motorPort-1].isMoving();
    } else {
      return false;
    }
  }
  
  @CindyScript("nxtmotorregulatespeed")
  public void nxtmotorregulatespeed(int motorPort, boolean yes) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].regulateSpeed(yes);
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].regulateSpeed(yes);
        currentNXT.remoteMotors[1].regulateSpeed(yes);
        currentNXT.remoteMotors[2].regulateSpeed(yes);
      }
    }
  }

  @CindyScript("nxtmotorresettachocount")
  public void nxtmotorresettachocount(int motorPort) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].resetTachoCount();
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].resetTachoCount();
        currentNXT.remoteMotors[1].resetTachoCount();
        currentNXT.remoteMotors[2].resetTachoCount();
      }
    }
  }
  
  @CindyScript("nxtmotorrotate")
  public void nxtmotorrotate(int motorPort, int angle) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].rotate(angle);
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].rotate(angle);
        currentNXT.remoteMotors[1].rotate(angle);
        currentNXT.remoteMotors[2].rotate(angle);
      }
    }
  }
  
  @CindyScript("nxtmotorrotate")
  public void nxtmotorrotate(int motorPort, int angle, boolean immediateReturn) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].rotate(angle, immediateReturn);
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].rotate(angle, immediateReturn);
        currentNXT.remoteMotors[1].rotate(angle, immediateReturn);
        currentNXT.remoteMotors[2].rotate(angle, immediateReturn);
      }
    }
  }
  
  @CindyScript("nxtmotorrotateto")
  public void nxtmotorrotateto(int motorPort, int angle) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].rotateTo(angle);
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].rotateTo(angle);
        currentNXT.remoteMotors[1].rotateTo(angle);
        currentNXT.remoteMotors[2].rotateTo(angle);
      }
    }
  }
  
  @CindyScript("nxtmotorrotateto")
  public void nxtmotorrotateto(int motorPort, int angle, boolean immediateReturn) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].rotateTo(angle, immediateReturn);
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].rotateTo(angle, immediateReturn);
        currentNXT.remoteMotors[1].rotateTo(angle, immediateReturn);
        currentNXT.remoteMotors[2].rotateTo(angle, immediateReturn);
      }
    }
  }
  
  @CindyScript("nxtmotorsetpower")
  public void nxtmotorsetpower(int motorPort, int power) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].setPower(power);
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].setPower(power);
        currentNXT.remoteMotors[1].setPower(power);
        currentNXT.remoteMotors[2].setPower(power);
      }
    }
  }
  
  @CindyScript("nxtmotorsetregulationmode")
  public void nxtmotorsetregulationmode(int motorPort, String mode) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        // Strings map to mode numbers: "speed" gives 1, "sync" gives 2 and any other string gives
        // 0.
        if(mode.equals("speed")) {
          currentNXT.remoteMotors[motorPort-1].setRegulationMode(1);
        } else if(mode.equals("sync")) {
          currentNXT.remoteMotors[motorPort-1].setRegulationMode(2);
        } else {
          currentNXT.remoteMotors[motorPort-1].setRegulationMode(0);
        }
      } else if(motorPort == 4) {
        // Starts at 0 so any unrecognised mode string leaves all three motors at mode 0, the same
        // fallback as for a single port.
        int all = 0;
        
        if(mode.equals("speed")) {
          all = 1;
        } else if(mode.equals("sync")) {
          all = 2;
        }
        
        currentNXT.remoteMotors[0].setRegulationMode(all);
        currentNXT.remoteMotors[1].setRegulationMode(all);
        currentNXT.remoteMotors[2].setRegulationMode(all);
      }
    }
  }
  
  @CindyScript("nxtmotorsetspeed")
  public void nxtmotorsetspeed(int motorPort, int speed) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].setSpeed(speed);
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].setSpeed(speed);
        currentNXT.remoteMotors[1].setSpeed(speed);
        currentNXT.remoteMotors[2].setSpeed(speed);
      }
    }
  }
  
  @CindyScript("nxtmotorsmoothacceleration")
  public void nxtmotorsmoothacceleration(int motorPort, boolean yes) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].smoothAcceleration(yes);
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].smoothAcceleration(yes);
        currentNXT.remoteMotors[1].smoothAcceleration(yes);
        currentNXT.remoteMotors[2].smoothAcceleration(yes);
      }
    }
  }
  
  @CindyScript("nxtmotorstop")
  public void nxtmotorstop(int motorPort) {
    if(nxtisconnected()) {
      if(1 <= motorPort && motorPort <= 3) {
        currentNXT.remoteMotors[motorPort-1].stop();
      } else if(motorPort == 4) {
        currentNXT.remoteMotors[0].stop();
        currentNXT.remoteMotors[1].stop();
        currentNXT.remoteMotors[2].stop();
      }
    }
  }
  
  @CindyScript("nxtplaytone")
  public void nxtplaytone(int frequency) {
    if(nxtisconnected()) {
      // A tone without a duration plays for 1000 ms.
      Sound.playTone(frequency, 1000);
    }
  }
  
  @CindyScript("nxtplaytone")
  public void nxtplaytone(int frequency, int duration) {
    if(nxtisconnected()) {
      Sound.playTone(frequency, duration);
    }
  }

  @CindyScript("nxtresetposition")
  public void nxtresetposition() {
    if(nxtisconnected()) {
      // Resets the tacho counts of motors A and B, which the navigator uses as its two wheel
      // motors.
      Motor.A.resetTachoCount();
      Motor.B.resetTachoCount();
      
      // A fresh pilot and navigator built from the stored wheel diameter and track width, so
      // nothing of the old pose carries over.
      currentNXT.nav = new SimpleNavigator(new TachoPilot(currentNXT.wheelDiameter, currentNXT.trackWidth, Motor.A, Motor.B));
    
      // Sets the origin explicitly, heading 0 included, so the reset does not depend on what the
      // navigator starts with.
      currentNXT.nav.setPosition(0f, 0f, 0f);
    }
  }

  @CindyScript("nxtsetposition")
  public void nxtsetposition(double x, double y, double heading) {
    if(nxtisconnected()) {
      // 360 minus the heading equals the negated heading modulo a full turn; script heading 90
      // becomes navigator 270, the same direction as -90.
      currentNXT.nav.setPosition((float)(x), (float)(-y), (float)(360.0-heading));
    }
  }

  @CindyScript("nxtsetspeed")
  public void nxtsetspeed(double travelSpeed) {
    // Changes only the travel speed; the turn speed keeps its last value.
    nxtsettravelspeed(travelSpeed);
  }

  @CindyScript("nxtsetspeed")
  public void nxtsetspeed(double travelSpeed, double turnSpeed) {
    nxtsettravelspeed(travelSpeed);
    nxtsetturnspeed(turnSpeed);
  }
  
  @CindyScript("nxtsettravelspeed")
  public void nxtsettravelspeed(double speed) {
    if(nxtisconnected()) {
      currentNXT.nav.setMoveSpeed((float)(speed));
    }
  }
  
  @CindyScript("nxtsetturnspeed")
  public void nxtsetturnspeed(double speed) {
    if(nxtisconnected()) {
      currentNXT.nav.setTurnSpeed((float)(speed));
    }
  }
  
  @CindyScript("nxtsetwheeldiameter")
  public void nxtsetwheeldiameter(double wheelDiameter) {
    if(nxtisconnected()) {
      // The new value is stored even if the rebuild below fails, and is reused by later rebuilds.
      currentNXT.wheelDiameter = (float)(wheelDiameter);
      
      // The pilot takes wheel size and track width when built, so a change needs a new navigator;
      // the pose tracked by the old one is lost.
      currentNXT.nav = new SimpleNavigator(new TachoPilot(currentNXT.wheelDiameter, currentNXT.trackWidth, Motor.A, Motor.B));
    }
  }
  
  @CindyScript("nxtsettrackwidth")
  public void nxtsettrackwidth(double trackWidth) {
    if(nxtisconnected()) {
      currentNXT.trackWidth = (float)(trackWidth);
      
      // Rebuilt for the same reason as in nxtsetwheeldiameter, so the tracked position is lost
      // here too.
      currentNXT.nav = new SimpleNavigator(new TachoPilot(currentNXT.wheelDiameter, currentNXT.trackWidth, Motor.A, Motor.B));
    }
  }
  
  @CindyScript("nxtsssetdba")
  public void nxtsssetdba(int sensorPort, boolean dba) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.soundSensors[sensorPort-1] == null) {
        currentNXT.soundSensors[sensorPort-1] = new SoundSensor(currentNXT.sensorPorts[sensorPort-1], false);
      }
      
      currentNXT.soundSensors[sensorPort-1].setDBA(dba);
    }
  }
  
  @CindyScript("nxtstop")
  public void nxtstop() {
    if(nxtisconnected()) {
      // Stops navigator movement; motors driven with the nxtmotor commands are stopped with
      // nxtmotorstop instead.
      currentNXT.nav.stop();
    }
  }
  
  @CindyScript("nxtswitchto")
  public int nxtswitchto(String name) {
    // Each pass retargets the shared command object so the friendly name is read from that brick;
    // if nothing matches it is left on the last brick tried.
    for(RemoteNXT nxt : nxts) {
      nxtCommand.setNXTComm(nxt.nxtComm);
      
      try {
        if(nxtCommand.getFriendlyName().equals(name)) {
          // Only here and in nxtdisconnect is currentNXT set; the command object already points at
          // this brick's link from the line above.
          currentNXT = nxt;
          
          debug.logEvent("Switched to "+name+".");
          // Keeps the log window's selection in step with the brick that now receives commands.
          debug.aliveList.setSelectedValue(nxt, true);
          
          return 1;
        }
      } catch (IOException ioe) {
        // An IO error on one brick is logged and the search goes on with the next one.
        debug.logEvent("IO-Problem while switching to "+name+".");
      }
    }
    
    // An unlisted name falls through to nxtconnect, which prunes closed links and tries to open a
    // new link by that name.
    return nxtconnect(name);
  }
  
  @CindyScript("nxtturn")
  public void nxtturn(double angle) {
    if(nxtisconnected()) {
      // Negated so a positive script angle turns the mirrored way; nxtturn(90) rotates the
      // navigator by -90.
      currentNXT.nav.rotate((float)(-angle));
    }
  }
  
  @CindyScript("nxtturn")
  public void nxtturn(double angle, boolean immediateReturn) {
    if(nxtisconnected()) {
      currentNXT.nav.rotate((float)(-angle), immediateReturn);
    }
  }
  
  @CindyScript("nxtturnleft")
  public void nxtturnleft() {
    if(nxtisconnected()) {
      // Left and right swap because headings are mirrored between script and navigator, so the
      // script's left is the navigator's right.
      currentNXT.nav.rotateRight();
    }
  }
  
  @CindyScript("nxtturnright")
  public void nxtturnright() {
    if(nxtisconnected()) {
      currentNXT.nav.rotateLeft();
    }
  }
  
  @CindyScript("nxtturnto")
  public void nxtturnto(double headingangle) {
    if(nxtisconnected()) {
      // The target heading is negated like nxtgetheading's result, so nxtturnto(nxtgetheading())
      // leaves the robot where it faces.
      currentNXT.nav.rotateTo((float)(-headingangle));
    }
  }
  
  @CindyScript("nxtturnto")
  public void nxtturnto(double headingangle, boolean immediateReturn) {
    if(nxtisconnected()) {
      currentNXT.nav.rotateTo((float)(-headingangle), immediateReturn);
    }
  }
  
  @CindyScript("nxtuscapture")
  public int nxtuscapture(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.ultrasonicSensors[sensorPort-1] == null) {
        currentNXT.ultrasonicSensors[sensorPort-1] = new UltrasonicSensor(currentNXT.sensorPorts[sensorPort-1]);
      }
      // Nur dann muss der Modus geändert werden,
      // wenn der Sensor gerade nicht im Capture-Modus ist!
      if(currentNXT.ultrasonicSensors[sensorPort-1].getMode() != 3) {
        // Returns the sensor's own result when the mode changes, and 0 when no command was needed.
        return currentNXT.ultrasonicSensors[sensorPort-1].capture();
      } else {
        return 0;
      }
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtuscontinuous")
  public int nxtuscontinuous(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.ultrasonicSensors[sensorPort-1] == null) {
        currentNXT.ultrasonicSensors[sensorPort-1] = new UltrasonicSensor(currentNXT.sensorPorts[sensorPort-1]);
      }
      // Nur dann muss der Modus geändert werden,
      // wenn der Sensor gerade nicht im
      // kontinuierlichen Modus ist!
      if(currentNXT.ultrasonicSensors[sensorPort-1].getMode() != 2) {
        // Calling this twice in a row sends the command once; the second call sees mode 2 and
        // returns 0.
        return currentNXT.ultrasonicSensors[sensorPort-1].continuous();
      } else {
        return 0;
      }
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtusoff")
  public int nxtusoff(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.ultrasonicSensors[sensorPort-1] == null) {
        currentNXT.ultrasonicSensors[sensorPort-1] = new UltrasonicSensor(currentNXT.sensorPorts[sensorPort-1]);
      }
      // Nur dann muss der Modus geändert werden,
      // wenn der Sensor gerade nicht im Off-Modus ist!
      if(currentNXT.ultrasonicSensors[sensorPort-1].getMode() != 0) {
        // Mode 0 is off here; an already-off sensor gives 0 without a command being sent.
        return currentNXT.ultrasonicSensors[sensorPort-1].off();
      } else {
        return 0;
      }
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtusping")
  public int nxtusping(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.ultrasonicSensors[sensorPort-1] == null) {
        currentNXT.ultrasonicSensors[sensorPort-1] = new UltrasonicSensor(currentNXT.sensorPorts[sensorPort-1]);
      }
      // Sends the ping on every call, with no mode check as in the other ultrasonic commands.
      return currentNXT.ultrasonicSensors[sensorPort-1].ping();
    } else {
      return -1;
    }
  }
  
  @CindyScript("nxtusreset")
  public int nxtusreset(int sensorPort) {
    if((1 <= sensorPort && sensorPort <= 4) && nxtisconnected()) {
      if(currentNXT.ultrasonicSensors[sensorPort-1] == null) {
        currentNXT.ultrasonicSensors[sensorPort-1] = new UltrasonicSensor(currentNXT.sensorPorts[sensorPort-1]);
      }
      // Like ping, reset is sent on every call; -1 means a bad port or no link.
      return currentNXT.ultrasonicSensors[sensorPort-1].reset();
    } else {
      return -1;
    }
  }

  @CindyScript("nxtwait")
  public void nxtwait(int milliseconds) {
    if(nxtisconnected()) {
      // Waits only while a link is open; without one the call returns at once, so scripts do not
      // stall on a missing brick.
      Delay.msDelay(milliseconds);
    }
  }
}

/*
 * Shows a debug window that logs timestamped messages and keeps two lists of NXTs, one alive and
 * one lost. logEvent records its caller on the calling thread, then queues append on Swing's event
 * thread. append adds a line prefixed with the time and the caller's method name, colored by
 * whether the caller class is obrilor.ObriLor. addAlive and addLost move an NXT between the two
 * list models. The constructor builds, lays out and shows the frame, so the window appears as soon
 * as an instance exists.
 */
package obrilor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import lejos.pc.comm.NXTCommLogListener;

public class NXTDebug extends JFrame implements NXTCommLogListener {
	
	private JPanel content;
	private JLabel textAlive;
	private JLabel textLost;
	private JTextPane messages;
	private StyledDocument doc;
	private JScrollPane scrollpane;
	
	/**
	 * Formats the time of day on a 24-hour clock, so a message logged at 2:05:09 pm reads
	 * [14:05:09].
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	
	protected SortedListModel aliveListModel;
	protected SortedListModel lostListModel;
	
	protected JList aliveList;
	protected JList lostList;
	
	public NXTDebug() {
		
		super("ObriLor - DEBUG");
		
		// alle Nachrichten Pane
		messages = new JTextPane();
		messages.setEditable(false);
		messages.setContentType("text/html");
		
		doc = messages.getStyledDocument();
		// logEvent looks these styles up by name: callers in ObriLor get BLACK and all other
		// callers get GRAY.
		Style style = doc.addStyle("GRAY", null);
		StyleConstants.setForeground(style, Color.GRAY);
		style = doc.addStyle("BLACK", null);
		StyleConstants.setForeground(style, Color.BLACK);
		
		scrollpane = new JScrollPane(messages);
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollpane.setPreferredSize(new Dimension(700, 200));
		scrollpane.setMinimumSize(new Dimension(10, 10));
		
		// NXT ALIVE
		textAlive = new JLabel("NXTs ALIVE:");
		aliveListModel = new SortedListModel();
		aliveList = new JList(aliveListModel);
		aliveList.setPreferredSize(new Dimension(100, 80));
		aliveList.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		
		// NXT LOST
		textLost = new JLabel("NXTs LOST:");
		lostListModel = new SortedListModel();
		lostList = new JList(lostListModel);
		lostList.setPreferredSize(new Dimension(100, 80));
		lostList.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		
		content = new JPanel();
		content.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		// The log spans all four rows of column 0, beside the two label/list pairs stacked in
		// column 1.
		c.gridheight = 4;
		c.fill = GridBagConstraints.BOTH;
		// These insets carry over to every later component, since c is reused and each add takes
		// its own copy of the constraint values.
		c.insets = new Insets(5, 5, 5, 5);
		
		content.add(scrollpane, c);
		
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		
		content.add(textAlive, c);
		
		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHEAST;
		
		content.add(aliveList, c);
		
		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		
		content.add(textLost, c);
		
		c.gridx = 1;
		c.gridy = 3;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHEAST;
		
		content.add(lostList, c);
		
		setContentPane(content);
		// pack sizes the frame from the preferred sizes, such as 700x200 for the log and 100x80
		// for each list.
		pack();
		setVisible(true);
		
	}
	
	public void logEvent(String message) {
		// The caller is taken here; the document and its views change on Swing's event thread only.
		Throwable t = new Throwable();
		SwingUtilities.invokeLater(() -> append(message, t));
	}
	
	/**
	 * Element [1] of t's stack trace is the method that called logEvent, because element [0] is
	 * logEvent itself; for logEvent(Throwable) it is that overload, so such entries are gray and
	 * show the method name logEvent.
	 */
	private void append(String message, Throwable t) {
		// A separating newline is inserted only when text already exists, so the first entry does
		// not start with a blank line.
		if (doc.getLength() > 0) {
			try {
				doc.insertString(doc.getLength(), "\n", doc.getStyle("regular"));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		// Meldungen aus ObriLor schwarz, alle anderen grau
        if (t.getStackTrace()[1].getClassName().equals("obrilor.ObriLor")) {
	        try {
				doc.insertString(doc.getLength(), "[" + formatter.format(new Date().getTime()) + "] " + t.getStackTrace()[1].getMethodName() + " -> " + message, doc.getStyle("BLACK"));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
        } else {
        	try {
				doc.insertString(doc.getLength(), "[" + formatter.format(new Date().getTime()) + "] " + t.getStackTrace()[1].getMethodName() + " -> " + message, doc.getStyle("GRAY"));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
        }
		// Moving the caret to the end makes the pane scroll to the newest entry.
		messages.setCaretPosition(messages.getDocument().getLength());
	}
	
	/**
	 * Logs only the throwable's toString text, its class name and message, without the stack
	 * trace.
	 */
	public void logEvent(Throwable throwable) {
		logEvent(throwable.toString());
	}
	
	public void addAlive(RemoteNXT nxt) {
		// Removing from the lost model first keeps a reconnected NXT from showing in both lists.
		lostListModel.removeElement(nxt);
		aliveListModel.add(nxt);
	}
	
	public void addLost(RemoteNXT nxt) {
		// Mirrors addAlive: the NXT leaves the alive model before it joins the lost one.
		aliveListModel.removeElement(nxt);
		lostListModel.add(nxt);
	}
	
}

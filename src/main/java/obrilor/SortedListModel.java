package obrilor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model for the debug window, kept sorted by the elements' natural order. An element that
 * compares equal to one already listed is not added again.
 */
public class SortedListModel extends AbstractListModel {
	
	private List elements = new ArrayList();
	
	public synchronized int getSize() {
		return elements.size();
	}
	
	public synchronized Object getElementAt(int index) {
		return elements.get(index);
	}
	
	public synchronized void add(Comparable element) {
		int index = Collections.binarySearch(elements, element);
		if (index < 0) {
			elements.add(-index - 1, element);
			fireIntervalAdded(this, -index - 1, -index - 1);
		}
	}
	
	public synchronized boolean removeElement(Comparable element) {
		int index = Collections.binarySearch(elements, element);
		if (index < 0) {
			return false;
		}
		elements.remove(index);
		fireIntervalRemoved(this, index, index);
		return true;
	}
	
}

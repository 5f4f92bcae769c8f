package app.core;

import java.io.Serializable;
import java.util.Comparator;

/**
 * RootFirstComparator is a comparator for {@link NamedItem} objects which puts
 * item {@code "ROOT"} first, followed by all other items in alphabetical order.
 */
public class RootFirstComparator implements Comparator<NamedItem>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Compares two {@link NamedItem} objects. Produces a lexicographic
	 * ordering with the exception that item {@code "ROOT"} is always less than
	 * any other item.
	 */
	@Override
	public int compare(NamedItem o1, NamedItem o2) {
		// Equal names return 0 first, so two ROOT items compare equal rather than each less than
		// the other.
		if(o1.getName().equals(o2.getName())) {
			return 0;
		}
		// ROOT is less than anything else
		if(o1.getName().equals("ROOT")) {
			// Names must be non-null. compareTo is case-sensitive, so "Zeta" sorts before "alpha".
			return -1;
		}
		if(o2.getName().equals("ROOT")) {
			return 1;
		}
		// Neither o1 or o2 are "ROOT"
		return o1.getName().compareTo(o2.getName());
	}
}

package quatano.logic;

import java.io.Serializable;

/**
 * A named sort. Sorts are made and interned only by Factory.mkSort, so two sorts of one name are
 * the same object.
 */
public class Sort implements Serializable {
	private static final long serialVersionUID = -2871930461725094183L;

	private final String sortName;

	Sort(String sortName) {
		this.sortName = sortName;
	}

	@Override
	public String toString() {
		return sortName;
	}
}

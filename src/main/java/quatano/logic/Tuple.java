/*
 * A term of named fields kept in insertion order; setField replaces any earlier value for that
 * name and returns it, or null if the name was new.
 */
package quatano.logic;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tuple extends Term {
	private static final long serialVersionUID = 8154512377152885951L;

	private Map<String, Term> fields = new LinkedHashMap<String, Term>();
	
	public Term getField(String fieldName) {
		return fields.get(fieldName);
	}
	
	public Term setField(String fieldName, Term value) {
		return fields.put(fieldName, value);
	}

	/**
	 * Prints the fields in insertion order, e.g. Tuple{f=x, g=1}.
	 */
	@Override
	public String toString() {
		return super.toString() + fields;
	}
}

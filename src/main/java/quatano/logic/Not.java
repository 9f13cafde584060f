/*
 * A unary negation term whose getOp gives "not".
 */
package quatano.logic;

public class Not extends UnaryTerm {
	private static final long serialVersionUID = -194659071245452321L;
	
	Not(Term term) {
		super(term);
	}

	@Override
	public String getOp() {
		return "not";
	}
}

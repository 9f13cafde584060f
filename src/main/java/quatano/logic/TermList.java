/*
 * An n-ary term for a list of terms whose getOp gives "[]".
 */
package quatano.logic;

public class TermList extends N_aryTerm {
	private static final long serialVersionUID = 4396594902313448051L;

	public TermList(Term[] terms) {
		super(terms);
	}

	@Override
	public String getOp() {
		return "[]";
	}
}

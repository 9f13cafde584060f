/*
 * An n-ary disjunction term; the two-argument constructor wraps its operands in an array, and
 * getOp gives "or".
 */
package quatano.logic;

public class Or extends N_aryTerm {
	private static final long serialVersionUID = -8474912202117763555L;

	Or(Term t1, Term t2) {
		super(new Term[] { t1, t2 });
	}


	Or(Term... terms) {
		super(terms);
	}

	@Override
	public String getOp() {
		return "or";
	}
}

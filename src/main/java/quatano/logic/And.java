/*
 * An n-ary conjunction term; the two-argument constructor wraps its operands in an array, and
 * getOp gives "and".
 */
package quatano.logic;

public class And extends N_aryTerm {
	private static final long serialVersionUID = -8199835594689745445L;

	And(Term t1, Term t2) {
		super(new Term[] { t1, t2 });
	}

	And(Term... terms) {
		super(terms);
	}

	@Override
	public String getOp() {
		return "and";
	}
}

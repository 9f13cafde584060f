/*
 * A term with one operand under the op from getOp; setTerm replaces that operand in place, as
 * SymState's substitution does.
 */
package quatano.logic;

public abstract class UnaryTerm extends Term {
	private static final long serialVersionUID = 2206387148329505123L;

	Term term;

	UnaryTerm(Term term) {
		this.term = term;
	}

	public Term getTerm() {
		return term;
	}

	public void setTerm(Term term) {
		this.term = term;
	}

	/**
	 * Prints in prefix form, e.g. (not a).
	 */
	@Override
	public String toString() {
		return "(" + getOp() + " " + term + ")";
	}

	public abstract String getOp();
}

/*
 * A term with two operands that subclasses name through getOp; the setters replace an operand in
 * place, which SymState's substitution uses to rewrite a tree without rebuilding it.
 */
package quatano.logic;

public abstract class BinTerm extends Term {
	private static final long serialVersionUID = -6309745628271064430L;

	protected Term lhs;

	protected Term rhs;

	BinTerm(Term lhs, Term rhs) {
		this.lhs = lhs;
		this.rhs = rhs;
	}

	public Term getLhs() {
		return lhs;
	}

	public Term getRhs() {
		return rhs;
	}

	public void setLhs(Term lhs) {
		this.lhs = lhs;
	}

	public void setRhs(Term rhs) {
		this.rhs = rhs;
	}

	/**
	 * Prints in prefix form, e.g. (+ a b).
	 */
	@Override
	public String toString() {
		return "(" + getOp() + " " + lhs + " " + rhs + ")";
	}

	public abstract String getOp();
}

/*
 * Base for terms with an array of operands; getTerms returns the stored array itself, and setTerm
 * writes into it, so changes are seen by every holder of that array.
 */
package quatano.logic;

public abstract class N_aryTerm extends Term {
	private static final long serialVersionUID = 1062322396245842346L;

	protected Term[] terms;

	N_aryTerm(Term[] terms) {
		this.terms = terms;
	}

	public Term[] getTerms() {
		return terms;
	}

	public Term getTerm(int idx) {
		return terms[idx];
	}

	public void setTerm(int idx, Term t) {
		terms[idx] = t;
	}

	public void setTerms(Term[] terms) {
		this.terms = terms;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Term t : terms)
			sb.append(t).append(" ");
		// Removes the trailing space, e.g. operands x and y under "and" give "(and x y)"; with an
		// empty operand array there is nothing to delete and this call throws.
		sb.deleteCharAt(sb.length() - 1);
		return "(" + getOp() + " " + sb.toString() + ")";
	}

	public abstract String getOp();
}

/*
 * An if-then-else term that keeps condition, then and else terms in slots 0, 1 and 2; its
 * accessors read and replace those slots in place, and getOp gives "ite".
 */
package quatano.logic;

public class Ite extends N_aryTerm {
	private static final long serialVersionUID = 7201392721033631865L;

	private Ite(Term... terms) {
		super(terms);
	}

	public Ite(Term cond, Term thenTerm, Term elseTerm) {
		this(new Term[] { cond, thenTerm, elseTerm });
	}

	public Term getCond() {
		return terms[0];
	}

	public Term getThenTerm() {
		return terms[1];
	}

	public Term getElseTerm() {
		return terms[2];
	}

	public void setCond(Term t) {
		setTerm(0, t);
	}

	public void setThenTerm(Term t) {
		setTerm(1, t);
	}

	public void setElseTerm(Term t) {
		setTerm(2, t);
	}

	@Override
	public String getOp() {
		return "ite";
	}

}

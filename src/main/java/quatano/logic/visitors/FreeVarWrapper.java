/*
 * Replaces each variable it reaches in a term with a new instance of a given VarModTerm subclass
 * built around that variable. Unary, binary and n-ary nodes are changed in place by setting their
 * rebuilt children, so the caller's tree is modified and the same root is returned unless the root
 * is itself a variable. wrap stores the target class in a field before visiting, so one instance
 * must not run two wraps at once.
 */
package quatano.logic.visitors;

import quatano.logic.BinTerm;
import quatano.logic.N_aryTerm;
import quatano.logic.Term;
import quatano.logic.UnaryTerm;
import quatano.logic.Var;
import quatano.logic.VarModTerm;
import quatano.utils.reflection.ReflectionUtils;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

@Deprecated
class FreeVarWrapper implements IVisitor<Term> {

	/**
	 * Set by wrap and read by visitVar; the class needs a constructor taking a Var.
	 */
	private Class<? extends VarModTerm> wrapWith;

	public Term wrap(Term termToVisit, Class<? extends VarModTerm> wrapWith) {
		this.wrapWith = wrapWith;
		return VisitorUtils.visit(termToVisit, this);
	}

	public Term visitUnaryTerm(UnaryTerm term) {
		Term innerTerm = VisitorUtils.visit(term.getTerm(), this);
		term.setTerm(innerTerm);
		return term;
	}

	public Term visitBinTerm(BinTerm term) {
		Term lhs = VisitorUtils.visit(term.getLhs(), this);
		Term rhs = VisitorUtils.visit(term.getRhs(), this);
		term.setLhs(lhs);
		term.setRhs(rhs);
		return term;
	}

	public Term visitN_aryTerm(N_aryTerm term) {
		Term[] terms = term.getTerms();
		Term[] newTerms = new Term[terms.length];
		for (int i = 0; i < terms.length; i++) {
			newTerms[i] = VisitorUtils.visit(terms[i], this);
		}
		term.setTerms(newTerms);
		return term;
	}

	/**
	 * Variables already inside a modifier term are not visited, so they are never wrapped twice.
	 */
	public Term visitVarModTerm(VarModTerm term) {
		// the inner var is not visited
		return term;
	}

	public Term visitVar(Var var) {
		return ReflectionUtils.newInstance(wrapWith, Var.class, var);
	}

	public Term visitTerm(Term term) {
		return term;
	}
}

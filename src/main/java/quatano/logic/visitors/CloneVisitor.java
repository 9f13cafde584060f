package quatano.logic.visitors;

import quatano.logic.App;
import quatano.logic.BinTerm;
import quatano.logic.Factory;
import quatano.logic.N_aryTerm;
import quatano.logic.Term;
import quatano.logic.UnaryTerm;
import quatano.logic.VarModTerm;
import quatano.utils.reflection.ReflectionUtils;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

/**
 * A visitor which generates a clone of a term. Unary, binary, n-ary terms and applications are rebuilt with
 * cloned subterms; all other terms are returned as they are.
 */
public class CloneVisitor implements IVisitor<Term> {

	public Term clone(Term termToClone) {
		return VisitorUtils.visit(termToClone, this);
	}

	public Term visitUnaryTerm(UnaryTerm term) {
		Term innerTerm = VisitorUtils.visit(term.getTerm(), this);
		// Rebuilt through the term class's constructor taking one Term, so every unary subclass
		// needs one; the clone holds the copied subterm.
		return ReflectionUtils.newInstance(term.getClass(), Term.class, innerTerm);
	}

	public Term visitBinTerm(BinTerm term) {
		Term lhs = VisitorUtils.visit(term.getLhs(), this);
		Term rhs = VisitorUtils.visit(term.getRhs(), this);
		// Needs a constructor taking (Term, Term) in lhs, rhs order.
		return ReflectionUtils.newInstance(term.getClass(), Term.class, Term.class, lhs, rhs);
	}

	public Term visitApp(App term) {
		Term[] terms = term.getTerms();
		Term[] newTerms = new Term[terms.length];
		for (int i = 0; i < terms.length; i++) {
			newTerms[i] = VisitorUtils.visit(terms[i], this);
		}
		return Factory.instance.mkApp(term.getAppName(), term.getRetSort(), newTerms);
	}

	public Term visitN_aryTerm(N_aryTerm term) {
		Term[] terms = term.getTerms();
		Term[] newTerms = new Term[terms.length];
		for (int i = 0; i < terms.length; i++) {
			newTerms[i] = VisitorUtils.visit(terms[i], this);
		}
		// Needs a constructor taking a Term[]; the new array is passed, so the clone shares no
		// array with the original.
		return ReflectionUtils.newInstance(term.getClass(), Term[].class, newTerms);
	}

	public Term visitVarModTerm(VarModTerm term) {
		// returned as is, the inner var is not cloned
		return term;
	}

	/**
	 * Leaves such as variables and constants are shared between the original and the clone, so
	 * only inner nodes are fresh.
	 */
	public Term visitTerm(Term term) {
		return term;
	}
}

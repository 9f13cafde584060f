/*
 * Walks a term tree depth first in pre-order, handing each node it reaches to a wrapped visitor
 * before descending into that node's children, left before right. Results of the wrapped visitor
 * are discarded, so it must collect what it needs in its own state.
 */
package quatano.logic.visitors;

import quatano.logic.BinTerm;
import quatano.logic.N_aryTerm;
import quatano.logic.Term;
import quatano.logic.UnaryTerm;
import quatano.logic.VarModTerm;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

public class DFSVisitor<T> implements IVisitor<T> {

	private final IVisitor<T> otherVisitor;

	public DFSVisitor(IVisitor<T> otherVisitor) {
		this.otherVisitor = otherVisitor;
	}

	public void visitUnaryTerm(UnaryTerm term) {
		VisitorUtils.visit(term, otherVisitor);
		VisitorUtils.visit(term.getTerm(), this);
	}

	public void visitBinTerm(BinTerm term) {
		VisitorUtils.visit(term, otherVisitor);
		VisitorUtils.visit(term.getLhs(), this);
		VisitorUtils.visit(term.getRhs(), this);
	}

	public void visitN_aryTerm(N_aryTerm term) {
		VisitorUtils.visit(term, otherVisitor);
		for (Term t : term.getTerms()) {
			VisitorUtils.visit(t, this);
		}		
	}

	public void visitVarModTerm(VarModTerm term) {
		VisitorUtils.visit(term, otherVisitor);
		// The variable inside a modifier term is also visited.
		VisitorUtils.visit(term.getVar(), this);
	}

	public void visitTerm(Term term) {
		VisitorUtils.visit(term, otherVisitor);
	}

}

package quatano.logic.visitors;

import quatano.logic.Sort;
import quatano.logic.Term;
import quatano.logic.Var;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

/**
 * Finds the first variable of a sort in a depth-first, left-to-right walk of a term.
 */
public class VarExtractor implements IVisitor<Void> {

	private Sort sort;

	private Var found;

	/**
	 * @return the first Var of the sort, or null when the term has none
	 */
	public Var extractVar(Term term, Sort sort) {
		this.sort = sort;
		this.found = null;
		VisitorUtils.visit(term, new DFSVisitor<Void>(this));
		return found;
	}

	public void visitVar(Var var) {
		if (found == null && var.getSort() == sort) {
			found = var;
		}
	}

	public void visitTerm(Term term) {
	}
}

package quatano.logic.visitors;

import quatano.logic.App;
import quatano.logic.BoolConst;
import quatano.logic.Factory;
import quatano.logic.Sort;
import quatano.logic.Term;
import quatano.logic.Var;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

/**
 * A visitor which infers the sort of a term. The sorts returned are the Factory's interned ones, so
 * they can be compared with ==.
 */
public class TermTypeInference implements IVisitor<Sort> {

	public Sort inferType(Term term) {
		return VisitorUtils.visit(term, this);
	}

	public Sort visitVar(Var var) {
		return var.getSort();
	}

	public Sort visitApp(App app) {
		return app.getRetSort();
	}

	public Sort visitBoolConst(BoolConst bc) {
		return Factory.instance.BOOL_SORT;
	}

	/**
	 * Any other term is taken to be an int.
	 */
	public Sort visitTerm(Term term) {
		return Factory.instance.INT_SORT;
	}
}

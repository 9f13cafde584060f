/*
 * Evaluates a boolean condition term to true or false against a map from variable names to values.
 * Connectives, constants and boolean variables are handled by visiting with this evaluator, while
 * each operand of a comparison is handed to a new ExprEvaluator sharing the same map, which
 * computes the arithmetic or array value. Terms handled by visitTerm throw, and eval wraps any
 * failure with the condition's text.
 */
package quatano.logic.visitors;

import java.util.Map;

import quatano.logic.And;
import quatano.logic.BoolConst;
import quatano.logic.Eq;
import quatano.logic.Ge;
import quatano.logic.Gt;
import quatano.logic.Implies;
import quatano.logic.Le;
import quatano.logic.Lt;
import quatano.logic.Neq;
import quatano.logic.Not;
import quatano.logic.Or;
import quatano.logic.Term;
import quatano.logic.Var;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

public class CondEvaluator implements IVisitor<Boolean> {

	private final Term term;

	private final Map<String, Object> values;

	public CondEvaluator(Term term, Map<String, Object> values) {
		this.term = term;
		this.values = values;
	}

	/**
	 * Any exception from the visit, including this class's own RuntimeExceptions, is rethrown
	 * wrapped with the condition text and the original as cause.
	 */
	public boolean eval() {
		try {
			return VisitorUtils.visit(term, this);
		} catch (Exception e) {
			throw new RuntimeException("Could not evaluate condition: " + term.toString(), e);
		}
	}

	public Boolean visitBoolConst(BoolConst bc) {
		return bc.getBoolConst();
	}

	public Boolean visitAnd(And and) {

		// Stops at the first false conjunct, so later conjuncts are never evaluated, even ones
		// with unknown variables; an And with no subterms yields true.
		for (Term t : and.getTerms()) {
			if (!evalCond(t)) {
				return false;
			}
		}

		return true;
	}

	public Boolean visitOr(Or or) {

		// Stops at the first true disjunct; an Or with no subterms yields false.
		for (Term t : or.getTerms()) {
			if (evalCond(t)) {
				return true;
			}
		}

		return false;
	}

	public Boolean visitNot(Not not) {
		return !evalCond(not.getTerm());
	}

	public Boolean visitEq(Eq eq) {
		Object lhs = evalExpr(eq.getLhs());
		Object rhs = evalExpr(eq.getRhs());
		// Values are compared with equals, so an Integer 3 on both sides is equal.
		return lhs.equals(rhs);
	}

	public Boolean visitNeq(Neq neq) {
		Object lhs = evalExpr(neq.getLhs());
		Object rhs = evalExpr(neq.getRhs());
		return !lhs.equals(rhs);
	}

	public Boolean visitGe(Ge ge) {
		// evalIntExpr casts the operand value to Integer, so a boolean or array operand raises a
		// ClassCastException that eval wraps.
		int lhs = evalIntExpr(ge.getLhs());
		int rhs = evalIntExpr(ge.getRhs());
		if (lhs >= rhs) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean visitGt(Gt gt) {
		int lhs = evalIntExpr(gt.getLhs());
		int rhs = evalIntExpr(gt.getRhs());
		if (lhs > rhs) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean visitLe(Le le) {
		int lhs = evalIntExpr(le.getLhs());
		int rhs = evalIntExpr(le.getRhs());
		if (lhs <= rhs) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean visitLt(Lt lt) {
		int lhs = evalIntExpr(lt.getLhs());
		int rhs = evalIntExpr(lt.getRhs());
		if (lhs < rhs) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean visitImplies(Implies impl) {
		// Both sides are evaluated before the check; the result is false only for true implies
		// false.
		boolean lhs = evalCond(impl.getLhs());
		boolean rhs = evalCond(impl.getRhs());
		if (lhs && !rhs) {
			return false;
		}
		return true;
	}

	public Boolean visitVar(Var var) {
		Object val = values.get(var.getVarName());
		// A missing name or a null value both throw; a non-Boolean value fails the cast below.
		if (val == null) {
			throw new RuntimeException("Unknown value for variable " + var.getVarName());
		}
		return (Boolean) val;
	}

	public Object visitTerm(Term t) {
		throw new RuntimeException("Cannot evaluate condition: " + t.toString());
	}

	private Boolean evalCond(Term t) {
		return VisitorUtils.visit(t, this);
	}

	private Object evalExpr(Term t) {
		return new ExprEvaluator(t, values).eval();
	}

	private int evalIntExpr(Term t) {
		return (Integer) evalExpr(t);
	}
}

/*
 * Computes the value of an integer, boolean or int-array expression term from a map of variable
 * values. Arithmetic and array nodes visit their operands with this evaluator and cast the results
 * to Integer or int[]; an if-then-else condition goes to a new CondEvaluator with the same map,
 * which in turn uses ExprEvaluator for comparison operands. Terms handled by visitTerm throw, and
 * eval prints and wraps any failure.
 */
package quatano.logic.visitors;

import java.util.Map;

import quatano.logic.Add;
import quatano.logic.ArraySelect;
import quatano.logic.ArrayStore;
import quatano.logic.BoolConst;
import quatano.logic.Div;
import quatano.logic.IntConst;
import quatano.logic.Ite;
import quatano.logic.Mod;
import quatano.logic.Mul;
import quatano.logic.Sub;
import quatano.logic.Term;
import quatano.logic.Var;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

public class ExprEvaluator implements IVisitor<Object> {

	private final Term term;

	private final Map<String, Object> values;

	public ExprEvaluator(Term term, Map<String, Object> values) {
		this.term = term;
		this.values = values;
	}

	public Object eval() {
		try {
			return VisitorUtils.visit(term, this);
		} catch (Exception e) {
			// Nested evaluators each print and wrap, so one failure deep in a condition can print
			// several stack traces.
			e.printStackTrace();
			throw new RuntimeException("Could not evaluate expression: " + term.toString(), e);
		}
	}
	
	public Object visitIntConst(IntConst ic) {
		return ic.getIntConst();
	}

	public Object visitBoolConst(BoolConst bc) {
		return bc.getBoolConst();
	}

	public Object visitAdd(Add add) {
		Integer lhs = (Integer) VisitorUtils.visit(add.getLhs(), this);
		Integer rhs = (Integer) VisitorUtils.visit(add.getRhs(), this);
		// Integer overflow wraps silently: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
		return lhs + rhs;
	}

	public Object visitSub(Sub sub) {
		Integer lhs = (Integer) VisitorUtils.visit(sub.getLhs(), this);
		Integer rhs = (Integer) VisitorUtils.visit(sub.getRhs(), this);
		return lhs - rhs;
	}

	public Object visitMul(Mul mul) {
		Integer lhs = (Integer) VisitorUtils.visit(mul.getLhs(), this);
		Integer rhs = (Integer) VisitorUtils.visit(mul.getRhs(), this);
		return lhs * rhs;
	}

	public Object visitDiv(Div div) {
		Integer lhs = (Integer) VisitorUtils.visit(div.getLhs(), this);
		Integer rhs = (Integer) VisitorUtils.visit(div.getRhs(), this);
		// Division truncates toward zero, so -7 / 2 gives -3; a zero divisor throws
		// ArithmeticException, which eval wraps.
		return lhs / rhs;
	}

	public Object visitMod(Mod mod) {
		int lhs = (Integer) VisitorUtils.visit(mod.getLhs(), this);
		int rhs = (Integer) VisitorUtils.visit(mod.getRhs(), this);
		// The remainder takes the sign of the dividend: -7 % 3 gives -1.
		return lhs % rhs;

	}

	public Object visitArraySelect(ArraySelect aselect) {

		int[] array = (int[]) VisitorUtils.visit(aselect.getArray(), this);
		int idx = (Integer) VisitorUtils.visit(aselect.getIndex(), this);
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return array[idx];
	}

	public Object visitArrayStore(ArrayStore astore) {

		int[] array = (int[]) VisitorUtils.visit(astore.getArray(), this);
		// The store writes into a copy, so the source array, possibly one held in the values map,
		// is left unchanged: storing 9 at index 1 of {4, 5} returns {4, 9}.
		int[] newArray = new int[array.length];
		System.arraycopy(array, 0, newArray, 0, array.length);
		int idx = (Integer) VisitorUtils.visit(astore.getIndex(), this);
		int value = (Integer) VisitorUtils.visit(astore.getValue(), this);
		newArray[idx] = value;

		return newArray;
	}

	public Object visitIte(Ite ite) {

		boolean cond = new CondEvaluator(ite.getCond(), values).eval();
		// Only the chosen branch is evaluated, so the other branch may mention variables absent
		// from the map.
		if (cond) {
			return VisitorUtils.visit(ite.getThenTerm(), this);
		} else {
			return VisitorUtils.visit(ite.getElseTerm(), this);
		}
	}

	public Object visitVar(Var var) {
		// The stored value is returned as is, whether Integer, Boolean or int[]; a missing name or
		// null value throws.
		Object val = values.get(var.getVarName());
		if (val == null) {
			throw new RuntimeException("Unknown value for variable " + var.getVarName());
		}
		return val;
	}

	public Object visitTerm(Term t) {
		throw new RuntimeException("Cannot evaluate term: " + t.toString());
	}
}

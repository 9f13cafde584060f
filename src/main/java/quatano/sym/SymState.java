package quatano.sym;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import quatano.logic.BinTerm;
import quatano.logic.N_aryTerm;
import quatano.logic.Term;
import quatano.logic.UnaryTerm;
import quatano.logic.Var;
import quatano.logic.visitors.Simplifier;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

/**
 * The effects of a block or a transition: each assigned variable's name mapped to its new value,
 * stated over the values at entry, in insertion order.
 */
public class SymState {

	private final LinkedHashMap<String, Term> symValues = new LinkedHashMap<String, Term>();

	/**
	 * @return the assigned value, or null when the variable is not assigned
	 */
	public Term getSymValue(String varName) {
		return symValues.get(varName);
	}

	/**
	 * Leaves this state as it is and returns a new one with the entry set.
	 */
	public SymState setSymValue(String varName, Term symVal) {
		SymState newState = copy();
		newState.symValues.put(varName, symVal);
		return newState;
	}

	public Set<String> getVarNames() {
		return symValues.keySet();
	}

	/**
	 * Simplifies each value in place.
	 */
	public void simplifyTerms(Simplifier simplifier) {
		for (Map.Entry<String, Term> e : symValues.entrySet()) {
			e.setValue(simplifier.simplify(e.getValue()));
		}
	}

	private SymState copy() {
		SymState newState = new SymState();
		newState.symValues.putAll(symValues);
		return newState;
	}

	/**
	 * Replaces each variable that the effects assign by its value, giving the term as read after
	 * those effects. The term is changed in place, so callers pass a clone; the new root is
	 * returned, since a bare variable is replaced.
	 */
	public static Term updateExpr(Term term, SymState effects) {
		return VisitorUtils.visit(term, new ExprUpdater(effects));
	}

	/**
	 * The effects of first followed by those of second. Neither argument is changed.
	 */
	public static SymState mergeStates(SymState first, SymState second) {
		SymState merged = first.copy();
		for (Map.Entry<String, Term> e : second.symValues.entrySet()) {
			merged.symValues.put(e.getKey(), updateExpr(e.getValue().clone(), first));
		}
		return merged;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Term> e : symValues.entrySet()) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(e.getKey()).append(": ").append(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * Substitutes the assigned values for variables. The values put in are not visited again.
	 */
	private static class ExprUpdater implements IVisitor<Term> {

		private final SymState effects;

		ExprUpdater(SymState effects) {
			this.effects = effects;
		}

		public Term visitUnaryTerm(UnaryTerm term) {
			term.setTerm(VisitorUtils.visit(term.getTerm(), this));
			return term;
		}

		public Term visitBinTerm(BinTerm term) {
			term.setLhs(VisitorUtils.visit(term.getLhs(), this));
			term.setRhs(VisitorUtils.visit(term.getRhs(), this));
			return term;
		}

		public Term visitN_aryTerm(N_aryTerm term) {
			for (int i = 0; i < term.getTerms().length; i++) {
				term.setTerm(i, VisitorUtils.visit(term.getTerm(i), this));
			}
			return term;
		}

		public Term visitVar(Var var) {
			Term value = effects.getSymValue(var.getVarName());
			return value == null ? var : value;
		}

		public Term visitTerm(Term term) {
			return term;
		}
	}
}

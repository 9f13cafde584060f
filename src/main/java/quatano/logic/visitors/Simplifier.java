package quatano.logic.visitors;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import quatano.logic.And;
import quatano.logic.BinTerm;
import quatano.logic.BoolConst;
import quatano.logic.Factory;
import quatano.logic.N_aryTerm;
import quatano.logic.Not;
import quatano.logic.Or;
import quatano.logic.Term;
import quatano.logic.UnaryTerm;
import quatano.logic.VarModTerm;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

/**
 * A visitor which logically simplifies a term. For example if a term (x || false) is passed, the
 * visitor will return a term x. 
 * 
 */
public class Simplifier implements IVisitor<Term> {

	/**
	 * Simplifies given term
	 * 
	 * @param term
	 *            the term to simplify
	 * @return simplified term
	 */
	public Term simplify(Term term) {
		return VisitorUtils.visit(term, this);
	}

	/**
	 * Simplifies the negation term. The negated subterm is simplified first; if it is itself a negation, the
	 * double negation is removed.
	 */
	public Term visitNot(Not not) {

		Term negatedTerm = not.getTerm();

		// Simplified before the double-negation check, so !(!(x || false)) becomes x.
		negatedTerm = VisitorUtils.visit(negatedTerm, this);

		// double negation: !(!x) => x
		if (negatedTerm instanceof Not) {
			return ((Not) negatedTerm).getTerm();
		}

		// The input Not is modified in place and returned.
		not.setTerm(negatedTerm);
		return not;
	}

	/**
	 * Simplifies OR term.
	 * Following transformations are performed:
	 * <ul>
	 * <li>If any of subterms is a boolean constant <code>true</code>, then the visitor return <code>true</code></li>
	 * <li>If any of subterms is a boolean constant <code>false</code>, then the visitor skips this term</li>
	 * <li>If all subterms are removed, then the visitor return as result a boolean constant <code>false</code></li>
	 * <li>If the same terms present many times in the OR term, then the visitor removes the duplicate occurrences
	 * <li>If the OR term consists only of one term, then the visitor returns this term as result</li>
	 * <li>If opposite subterms are present in the term, then the visitor returns <code>true</code></li>
	 * <li>If subterms of the term are ANDed terms, then the visitor performs a factorization of common terms; in this process all duplicates are also removed</li>
	 * </ul>
	 */
	public Term visitOr(Or orTerm) {

		// x || true => true
		// x || false => x

		List<Term> terms = new LinkedList<Term>();

		// remove all false
		for (Term t : orTerm.getTerms()) {
			// A true constant returns at once, leaving later subterms unvisited; false constants
			// are dropped.
			if (t instanceof BoolConst) {
				BoolConst b = (BoolConst) t;
				if (b.getBoolConst()) {
					return b;
				}
			} else {
				// Non-constant subterms are simplified here, before duplicates and opposites are
				// compared.
				terms.add(VisitorUtils.visit(t, this));
			}
		}

		if (terms.size() == 0) {
			// Every subterm was false, for example (false || false) => false.
			return Factory.instance.mkBool(false);
		}

		// Keeps the first occurrence of each equal term.
		removeDups(terms);

		if (terms.size() == 1) {
			return terms.get(0);
		}

		// For example (a || !a) => true. This relies on equals matching a freshly built Not
		// against an existing subterm.
		if (searchOpposites(terms)) {
			return Factory.instance.mkBool(true);
		}

		boolean allTermsAnd = true;
		for (Term t : terms) {
			if (!(t instanceof And)) {
				allTermsAnd = false;
				break;
			}
		}

		List<Term> factors = new LinkedList<Term>();

		if (allTermsAnd) {
			// Candidate factors come only from the first conjunction, in its order, and each must
			// occur (by equals) in every other one: (a && b) || (a && c) gives a.
			And firstAnd = (And) terms.get(0);

			for (Term t : firstAnd.getTerms()) {

				boolean containsAll = true;

				for (int k = 1; k < terms.size(); k++) {
					And and2 = (And) terms.get(k);
					if (!contains(and2.getTerms(), t)) {
						containsAll = false;
						break;
					}
				}

				if (containsAll) {
					factors.add(t);
				}
			}
		}

		if (factors.isEmpty()) {
			Term[] newTerms = new Term[terms.size()];

			int idx = 0;
			for (Term t : terms) {
				// These subterms were simplified above and are simplified again here; the input Or
				// is modified in place.
				newTerms[idx++] = VisitorUtils.visit(t, this);
			}

			orTerm.setTerms(newTerms);
			return orTerm;
		} else {
			Term[] newTerms = new Term[factors.size() + 1];

			int idx = 0;
			for (Term t : factors) {
				newTerms[idx++] = VisitorUtils.visit(t, this);
			}

			// A set, so conjunctions that become equal after the factors are removed collapse into
			// one; their order is not kept.
			Set<Term> newOrTerms = new HashSet<Term>();
			for (Term t : terms) {
				And andTerm = (And) t;
				Term[] newAndTerms = remove(andTerm.getTerms(), factors);
				newOrTerms.add(Factory.instance.mkAnd(newAndTerms));
			}

			Term restOr = Factory.instance.mkOr(newOrTerms.toArray(new Term[0]));
			// Rebuilds the rest: (a && b) || (a && c) => a && (b || c). The new Or is simplified,
			// but the outer And is not.
			newTerms[idx++] = VisitorUtils.visit(restOr, this);

			return Factory.instance.mkAnd(newTerms);
		}

	}

	/**
	 * Simplifies AND term.
	 * Following transformations are performed:
	 * <ul>
	 * <li>If any of subterms is a boolean constant <code>false</code>, then the visitor return <code>false</code></li>
	 * <li>If any of subterms is a boolean constant <code>true</code>, then the visitor skips this term</li>
	 * <li>If all subterms are removed, then the visitor return as result a boolean constant <code>true</code></li>
	 * <li>If the same terms present many times in the AND term, then the visitor removes the duplicate occurrences
	 * <li>If the AND term consists only of one term, then the visitor returns this term as result</li>
	 * <li>If opposite subterms are present in the term, then the visitor returns <code>false</code></li>
	 * <li>If subterms of the term are ORed terms, then the visitor performs a factorization of common terms; in this process all duplicates are also removed</li>
	 * </ul>
	 * 
	 * @param andTerm
	 *            the term which is an <code>and</code>
	 * @return simplified term
	 */
	public Term visitAnd(And andTerm) {
		// x && true => x
		// x && false => false

		List<Term> terms = new LinkedList<Term>();

		// remove all true
		for (Term t : andTerm.getTerms()) {
			if (t instanceof BoolConst) {
				BoolConst b = (BoolConst) t;
				if (!b.getBoolConst()) {
					return b;
				}
			} else {
				// Unlike visitOr, subterms are kept as given here, so duplicates and opposites are
				// found before simplification; they are simplified only when the result is built.
				terms.add(t);
			}
		}

		if (terms.size() == 0) {
			return Factory.instance.mkBool(true);
		}

		removeDups(terms);

		if (terms.size() == 1) {
			return VisitorUtils.visit(terms.get(0), this);
		}

		// For example (a && !a) => false.
		if (searchOpposites(terms)) {
			return Factory.instance.mkBool(false);
		}

		boolean allTermsOr = true;
		for (Term t : terms) {
			if (!(t instanceof Or)) {
				allTermsOr = false;
				break;
			}
		}

		List<Term> pullOutTerms = new LinkedList<Term>();

		if (allTermsOr) {

			// Mirror of the Or factorization: (a || b) && (a || c) => a || (b && c).
			Or firstOr = (Or) terms.get(0);

			for (Term t : firstOr.getTerms()) {

				boolean containsAll = true;

				for (int k = 1; k < terms.size(); k++) {
					Or or2 = (Or) terms.get(k);
					if (!contains(or2.getTerms(), t)) {
						containsAll = false;
						break;
					}
				}

				if (containsAll) {
					pullOutTerms.add(t);
				}
			}
		}

		if (pullOutTerms.isEmpty()) {
			Term[] newTerms = new Term[terms.size()];

			int idx = 0;
			for (Term t : terms) {
				newTerms[idx++] = VisitorUtils.visit(t, this);
			}
			andTerm.setTerms(newTerms);
			return andTerm;
		} else {
			Term[] newTerms = new Term[pullOutTerms.size() + 1];

			int idx = 0;
			for (Term t : pullOutTerms) {
				newTerms[idx++] = VisitorUtils.visit(t, this);
			}

			Set<Term> newAndTerms = new HashSet<Term>();
			for (Term t : terms) {
				Or orTerm = (Or) t;
				Term[] newOrTerms = remove(orTerm.getTerms(), pullOutTerms);
				newAndTerms.add(Factory.instance.mkOr(newOrTerms));
			}

			Term restAnd = Factory.instance.mkAnd(newAndTerms.toArray(new Term[0]));
			newTerms[idx++] = VisitorUtils.visit(restAnd, this);

			return Factory.instance.mkOr(newTerms);
		}

	}

	private Term[] remove(Term[] terms, List<Term> pullOutTerms) {

		List<Term> newTerms = new LinkedList<Term>();
		for (Term t : terms) {
			if (!pullOutTerms.contains(t)) {
				newTerms.add(t);
			}
		}

		return newTerms.toArray(new Term[0]);
	}

	private boolean contains(Term[] terms, Term t) {

		for (Term tt : terms) {
			if (tt.equals(t)) {
				return true;
			}
		}

		return false;
	}

	private void removeDups(List<Term> terms) {
		// Pairwise O(n²) scan. After a removal, j steps back so that the element shifted into slot
		// j is also checked.
		for (int i = 0; i < terms.size() - 1; i++) {
			Term t1 = terms.get(i);
			for (int j = i + 1; j < terms.size(); j++) {
				if (t1.equals(terms.get(j))) {
					terms.remove(j);
					j--;
				}
			}
		}
	}

	private boolean searchOpposites(List<Term> terms) {

		for (int i = 0; i < terms.size() - 1; i++) {
			Term t1 = terms.get(i);

			for (int j = i + 1; j < terms.size(); j++) {
				Term t2 = terms.get(j);
				// Checks both directions because either term may be the negated one.
				if (t1.equals(Factory.instance.mkNot(t2)) || t2.equals(Factory.instance.mkNot(t1))) {
					return true;
				}
			}
		}

		return false;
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
	 * The variable inside is not simplified.
	 */
	public Term visitVarModTerm(VarModTerm term) {
		return term;
	}

	public Term visitTerm(Term term) {
		return term;
	}
}

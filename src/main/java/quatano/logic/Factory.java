package quatano.logic;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Single shared instance that interns Vars by name and Sorts by normalized name. It has no
 * synchronization, so calls from several threads need outside locking.
 */
public class Factory {
	public static final Factory instance = new Factory();

	public final Sort INT_SORT;
	public final Sort BOOL_SORT;
	public final Sort INT_ARRAY_SORT;

	private Map<String, Var> allVars = new HashMap<String, Var>();
	private Map<String, Sort> allSorts = new HashMap<String, Sort>();

	/**
	 * Built-in sorts go through mkSort, so later lookups of "int", "bool" or "boolean", and
	 * "int[]" return these same objects.
	 */
	private Factory() {
		INT_SORT = mkSort("int");
		BOOL_SORT = mkSort("bool");
		INT_ARRAY_SORT = mkSort("int_array");
	}

	/**
	 * Factory method for an Add.
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Add
	 */
	public Add mkAdd(Term lhs, Term rhs) {
		return new Add(lhs, rhs);
	}

	/**
	 * Factory method for an And.
	 * 
	 * @param term1
	 *            - the 1st term to 'and'
	 * @param term2
	 *            - the 2nd term to 'and'
	 * @return And
	 */
	public Term mkAnd(Term term1, Term term2) {
		// Goes through the simplifying varargs form, unlike mkOr(Term, Term).
		return mkAnd(new Term[] { term1, term2 });
	}

	/**
	 * Factory method for an And term.
	 * 
	 * @param terms
	 *            - the terms to 'and'
	 * @return And
	 */
	public Term mkAnd(Term... terms) {
		// Simplifies while building: a false constant is returned at once, true constants are
		// dropped, and And operands are spliced in one level. For example, mkAnd(a, true, And(b,
		// c)) gives And(a, b, c). With no operands left the result is true; with one, that operand
		// is returned itself.
		List<Term> operands = new LinkedList<Term>();
		for (Term t : terms) {
			if (t instanceof BoolConst) {
				BoolConst b = (BoolConst) t;
				if (!b.getBoolConst())
					return b;
			} else if (t instanceof And) {
				for (Term subAndTerm : ((And) t).getTerms())
					operands.add(subAndTerm);
			} else
				operands.add(t);
		}
		if (operands.size() == 0)
			return mkBool(true);
		if (operands.size() == 1)
			return operands.get(0);
		return new And(operands.toArray(new Term[] {}));
	}

	/**
	 * Factory method for an Or.
	 * 
	 * @param term1
	 *            - the 1st term to 'or'
	 * @param term2
	 *            - the 2nd term to 'or'
	 * @return Or
	 */
	public Term mkOr(Term term1, Term term2) {
		// Builds a plain two-operand Or with no simplification or flattening, unlike the varargs
		// mkOr.
		return new Or(term1, term2);
	}

	/**
	 * Factory method for an Or term.
	 * 
	 * @param terms
	 *            - the terms to 'or'
	 * @return Or
	 */
	public Term mkOr(Term... terms) {
		// Mirror of mkAnd: a true constant is returned at once, false constants are dropped, and
		// nested Ors are spliced. An empty result gives false, and a single operand is returned
		// itself.
		List<Term> operands = new LinkedList<Term>();
		for (Term t : terms) {
			if (t instanceof BoolConst) {
				BoolConst b = (BoolConst) t;
				if (b.getBoolConst())
					return b;
			} else if (t instanceof Or) {
				for (Term subOrTerm : ((Or) t).getTerms())
					operands.add(subOrTerm);
			} else
				operands.add(t);
		}
		if (operands.size() == 0)
			return mkBool(false);
		if (operands.size() == 1)
			return operands.get(0);
		return new Or(operands.toArray(new Term[] {}));
	}

	/**
	 * Factory method for an "func/U" App (uninterpreted function).
	 * 
	 * @param appName
	 *            - the app name of the "func/U"
	 * @param retSort
	 *            - the returned sort of the app
	 * @param args
	 *            - the arguments
	 * @return App
	 */
	public App mkApp(String appName, Sort retSort, Term... args) {
		return new App(appName, retSort, args);
	}

	/**
	 * Factory method for an "func/U" App (uninterpreted function).
	 * 
	 * @param appName
	 *            - the app name of the "func/U"
	 * @param retSortName
	 *            - the name of the returned sort of the app
	 * @param args
	 *            - the arguments
	 * @return App
	 */
	public App mkApp(String appName, String retSortName, Term... args) {
		// The sort name goes through mkSort, so it is normalized and interned.
		return new App(appName, mkSort(retSortName), args);
	}

	/**
	 * Factory method for an Div.
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Div
	 */
	public Div mkDiv(Term lhs, Term rhs) {
		return new Div(lhs, rhs);
	}

	/**
	 * Factory method for an Implies
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Implies
	 */
	public Implies mkImplies(Term lhs, Term rhs) {
		return new Implies(lhs, rhs);
	}

	/**
	 * Factory method for an Ite
	 * 
	 * @param cond
	 *            - the if condition
	 * @param thenTerm
	 *            - then term
	 * @param elseTerm
	 *            - else term
	 * @return Ite
	 */
	public Ite mkIte(Term cond, Term thenTerm, Term elseTerm) {
		return new Ite(cond, thenTerm, elseTerm);
	}

	/**
	 * Factory method for an IntConst
	 * 
	 * @param intValue
	 *            - integer value
	 * @return IntConst
	 */
	public IntConst mkInt(int intValue) {
		return new IntConst(intValue);
	}

	/**
	 * Factory method for an StrConst
	 * 
	 * @param strValue
	 *            - string value
	 * @return StrConst
	 */
	public StrConst mkStr(String strValue) {
		return new StrConst(strValue);
	}

	/**
	 * Factory method for an BoolConst
	 * 
	 * @param boolConst
	 *            - boolean value
	 * @return BoolConst
	 */
	public BoolConst mkBool(boolean boolConst) {
		return new BoolConst(boolConst);
	}

	/**
	 * Factory method for an Mod
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Mod
	 */
	public Mod mkMod(Term lhs, Term rhs) {
		return new Mod(lhs, rhs);
	}

	/**
	 * Factory method for an Mul
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Mul
	 */
	public Mul mkMul(Term lhs, Term rhs) {
		return new Mul(lhs, rhs);
	}

	/**
	 * Factory method for a NextNodeVar
	 * 
	 * @param var
	 *            - the var to get the next node
	 * @return NextNodeVar
	 */
	public NextNodeVar mkNextNodeVar(Var var) {
		return new NextNodeVar(var);
	}

	/**
	 * Factory method for a Sub
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Sub
	 */
	public Sub mkSub(Term lhs, Term rhs) {
		return new Sub(lhs, rhs);
	}

	/**
	 * Factory method for an Eq
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Eq
	 */
	public Eq mkEq(Term lhs, Term rhs) {
		return new Eq(lhs, rhs);
	}

	/**
	 * Factory method for a Not if necessary
	 * 
	 * @param term
	 *            - the term to 'not'
	 * @return Not if necessary
	 */
	public Term mkNot(Term term) {
		// Double negation collapses: mkNot(Not(x)) returns x itself rather than a new term.
		if (term instanceof Not)
			return ((Not) term).term;
		return new Not(term);
	}

	/**
	 * Factory method for a negated Eq
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Not of an Eq
	 */
	public Term mkNeq(Term lhs, Term rhs) {
		// Always yields Not(Eq), never the Neq class.
		return mkNot(new Eq(lhs, rhs));
	}

	/**
	 * Factory method for an Lt
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Lt
	 */
	public Lt mkLt(Term lhs, Term rhs) {
		return new Lt(lhs, rhs);
	}

	/**
	 * Factory method for an Le
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Le
	 */
	public Le mkLe(Term lhs, Term rhs) {
		return new Le(lhs, rhs);
	}

	/**
	 * Factory method for an Gt
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Gt
	 */
	public Gt mkGt(Term lhs, Term rhs) {
		return new Gt(lhs, rhs);
	}

	/**
	 * Factory method for an Ge
	 * 
	 * @param lhs
	 *            - Left hand side
	 * @param rhs
	 *            - Right hand side
	 * @return Ge
	 */
	public Ge mkGe(Term lhs, Term rhs) {
		return new Ge(lhs, rhs);
	}

	/**
	 * Factory method for an EndOfList.
	 * 
	 * @param hops
	 *            - the number of node hops necessary to get to end of list
	 * @return EndOfList
	 */
	public Term mkEndOfList(int hops) {
		return new EndOfList(hops);
	}

	/**
	 * Factory method for a NotEndOfList.
	 * 
	 * @param hops
	 *            the number of node hops necessary to get to end of list
	 * @return NotEndOfList
	 */
	public Term mkNotEndOfList(int hops) {
		return new NotEndOfList(hops);
	}

	/**
	 * Factory method for an TermList.
	 * 
	 * @param terms
	 *            - the terms in the list to create
	 * @return TermList
	 */
	public TermList mkTermList(Term... terms) {
		return new TermList(terms);
	}

	/**
	 * Factory method for a Var.
	 * 
	 * @param varName
	 *            - the name to give the var
	 * @param varTypeName
	 *            - the type name to give the var type
	 * @return Var
	 */
	public Var mkVar(String varName, String varTypeName) {
		// The sort name is normalized and interned by mkSort.
		return mkVar(varName, mkSort(varTypeName));
	}

	/**
	 * Factory method for a SpecialVar.
	 * 
	 * @param varName
	 *            - the name to give the var
	 * 
	 * @param op
	 *            - the special var operation
	 * 
	 * @param varTypeName
	 *            - the type name to give the var type
	 * @return SpecialVar
	 */
	public SpecialVar mkSpecialVar(String varName, String op, String varTypeName) {
		// The inner Var is interned by name, so repeated calls share it. Each call still returns a
		// new SpecialVar.
		Var var = mkVar(varName, varTypeName);
		return new SpecialVar(var, op);
	}

	/**
	 * Factory method for an empty Tuple
	 * 
	 * @return Tuple
	 */
	public Tuple mkTuple() {
		return new Tuple();
	}

	public ArraySelect mkArraySelect(Term array, Term index) {
		return new ArraySelect(array, index);
	}

	public ArrayStore mkArrayStore(Term array, Term index, Term value) {
		return new ArrayStore(array, index, value);
	}

	/**
	 * Factory method for a Var.
	 * 
	 * @param varName
	 *            - the name to give the var
	 * 
	 * @param varType
	 *            - the type of the var
	 * @return Var
	 */
	public Var mkVar(String varName, Sort varType) {
		// Vars are interned by name only. A second call with the same name returns the first Var
		// and ignores varType.
		Var var = allVars.get(varName);
		if (var == null) {
			var = new Var(varName, varType);
			allVars.put(varName, var);
		}
		return var;
	}

	/**
	 * Factory method for a Sort.
	 * 
	 * @param sortName
	 *            - the name to give the sort
	 * @return Sort
	 */
	public Sort mkSort(String sortName) {
		// Java type names map to sort names: "boolean" becomes "bool" and every "[]" becomes
		// "_array", so "int[][]" becomes "int_array_array". A null name throws
		// NullPointerException.
		if ("boolean".equals(sortName))
			sortName = "bool";
		sortName = sortName.replace("[]", "_array");
		Sort sort = allSorts.get(sortName);
		if (sort == null) {
			sort = new Sort(sortName);
			allSorts.put(sortName, sort);
		}
		return sort;
	}

	public UnknownTerm mkUnknownTerm(String string) {
		return new UnknownTerm(string);
	}
}

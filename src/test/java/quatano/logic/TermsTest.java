/*
 * Unit tests for the term layer, run against fixed variables and sample values. Factory builds
 * terms that fold boolean constants and flatten nested and/or. CondEvaluator and ExprEvaluator
 * compute results against the map from values(). Simplifier reduces boolean terms, clone copies
 * them, and PrettyPrinter and DFSVisitor traverse them. Every test builds its terms from the
 * shared factory and the fields below, and each evaluation gets its own map from values().
 */
package quatano.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import quatano.logic.visitors.CondEvaluator;
import quatano.logic.visitors.DFSVisitor;
import quatano.logic.visitors.ExprEvaluator;
import quatano.logic.visitors.PrettyPrinter;
import quatano.logic.visitors.Simplifier;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

public class TermsTest {

	private final Factory f = Factory.instance;
	/**
	 * The factory returns the stored Var when a name is reused, so these fields are the same
	 * objects any later mkVar of the same name returns.
	 */
	private final Var a = f.mkVar("a", f.BOOL_SORT), b = f.mkVar("b", f.BOOL_SORT), c = f.mkVar("c", f.BOOL_SORT);
	private final Var x = f.mkVar("x", f.INT_SORT), y = f.mkVar("y", f.INT_SORT);
	private final Var arr = f.mkVar("arr", f.INT_ARRAY_SORT);

	/**
	 * Each call builds a new map: x=3, y=5, a=true, b=false and arr={1,2,3}; c has no value, so no
	 * evaluated condition here mentions it.
	 */
	private Map<String, Object> values() {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("x", 3);
		values.put("y", 5);
		values.put("a", true);
		values.put("b", false);
		values.put("arr", new int[] { 1, 2, 3 });
		return values;
	}

	/**
	 * Evaluates a boolean term under the values above and returns its truth value.
	 */
	private boolean cond(Term t) {
		return new CondEvaluator(t, values()).eval();
	}

	@Test
	public void factoryFoldsAndFlattens() {
		// The constant true inside the nested and is dropped and the inner and is merged into the
		// outer one, leaving three flat conjuncts.
		assertEquals("(and a b c)", f.mkAnd(a, f.mkAnd(b, f.mkBool(true), c)).toString());
		assertEquals("false", f.mkAnd(a, f.mkBool(false)).toString());
		assertEquals("true", f.mkAnd(f.mkBool(true), f.mkBool(true)).toString());
		// With one operand left after folding, mkAnd returns that operand itself rather than a
		// one-element and.
		assertSame(a, f.mkAnd(a, f.mkBool(true)));
		assertEquals("(or a b c)", f.mkOr(a, f.mkOr(b, c), f.mkBool(false)).toString());
		assertEquals("true", f.mkOr(a, f.mkBool(true), b).toString());
		assertSame(a, f.mkNot(f.mkNot(a)));
		// mkNeq prints as a negated equality, while evaluatesConditions also builds a Neq directly
		// with its constructor.
		assertEquals("(not (= x y))", f.mkNeq(x, y).toString());
		assertSame(f.BOOL_SORT, f.mkSort("boolean"));
		assertSame(f.INT_ARRAY_SORT, f.mkSort("int[]"));
		// A second mkVar with the name "a" returns the first variable and keeps its boolean sort,
		// ignoring the int sort passed here.
		assertSame(a, f.mkVar("a", f.INT_SORT));
		assertSame(f.BOOL_SORT, a.getSort());
		assertFalse(f.mkEndOfList(1).equals(f.mkEndOfList(2)));
		assertFalse(f.mkNotEndOfList(1).equals(f.mkNotEndOfList(2)));
		// A tuple with a field set is not equal to an empty tuple.
		Tuple t = f.mkTuple();
		t.setField("f", x);
		assertFalse(t.equals(f.mkTuple()));
	}

	@Test
	public void evaluatesConditions() {
		// With x=3 and y=5: 3<5, 3<=3, 5>3 and 5>=5 all hold, so the conjunction is true.
		assertTrue(cond(f.mkAnd(f.mkLt(x, y), f.mkLe(x, f.mkInt(3)), f.mkGt(y, x), f.mkGe(y, f.mkInt(5)))));
		assertFalse(cond(f.mkAnd(a, f.mkLt(y, x))));
		assertTrue(cond(f.mkOr(b, f.mkEq(x, f.mkInt(3)))));
		assertFalse(cond(f.mkOr(b, f.mkNot(a))));
		// 3 and 5 differ, so this is true; the next line compares 3 with 3 and is false.
		assertTrue(cond(new Neq(x, y)));
		assertFalse(cond(f.mkNeq(x, f.mkInt(3))));
		try {
			// A variable absent from the map makes evaluation throw, and the message must contain
			// the failing subterm as printed.
			cond(f.mkGt(f.mkVar("missing", f.INT_SORT), f.mkInt(0)));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("(> missing 0)"));
		}
	}

	@Test
	public void evaluatesImplications() {
		// With a=true and b=false: a implies b is false; b implies a and b implies b are true
		// because the premise is false.
		assertFalse(cond(f.mkImplies(a, b)));
		assertTrue(cond(f.mkImplies(b, a)));
		assertTrue(cond(f.mkImplies(b, b)));
	}

	@Test
	public void evaluatesExpressions() {
		Map<String, Object> values = values();
		// Trace: x*y=15; -7/2 truncates to -3; -3 % 3 = 0; y - 0 = 5; total 20. The expected value
		// is written with Java's own operators, so the evaluator must truncate the same way.
		Term arith = f.mkAdd(f.mkMul(x, y), f.mkSub(y, f.mkMod(f.mkDiv(f.mkInt(-7), f.mkInt(2)), x)));
		assertEquals(15 + (5 - (-3 % 3)), new ExprEvaluator(arith, values).eval());
		Term stored = f.mkArrayStore(arr, f.mkInt(0), f.mkInt(9));
		// The store yields {9,2,3}, while the array in the map still reads {1,2,3} afterwards.
		assertArrayEquals(new int[] { 9, 2, 3 }, (int[]) new ExprEvaluator(stored, values).eval());
		assertArrayEquals(new int[] { 1, 2, 3 }, (int[]) values.get("arr"));
		// Selecting index 0 of the stored term reads the 9 written by the store.
		assertEquals(9, new ExprEvaluator(f.mkArraySelect(stored, f.mkInt(0)), values).eval());
		// 3 > 5 is false, so the if-then-else yields y, that is 5.
		assertEquals(5, new ExprEvaluator(f.mkIte(f.mkGt(x, y), x, y), values).eval());
	}

	@Test
	public void simplifies() {
		// The terms below use constructors rather than the factory, so that the Simplifier, not
		// factory folding, does the reductions.
		Simplifier s = new Simplifier();
		assertSame(a, s.simplify(new Or(a, f.mkBool(false))));
		assertSame(a, s.simplify(new And(new Or(a, f.mkBool(false)), f.mkBool(true))));
		// The repeated conjunct a is kept only once.
		assertEquals("(and a b)", s.simplify(new And(a, a, b)).toString());
		// A literal with its own negation gives true under or and false under and.
		assertEquals("true", s.simplify(new Or(a, new Not(a))).toString());
		assertEquals("false", s.simplify(new And(new Not(a), a)).toString());
		assertSame(a, s.simplify(new Not(new Not(a))));
		// The shared operand a is factored out; in the next case it sits first in one disjunction
		// and last in the other and is still found.
		assertEquals("(and a (or b c))", s.simplify(new Or(new And(a, b), new And(a, c))).toString());
		assertEquals("(or a (and b c))", s.simplify(new And(new Or(a, b), new Or(c, a))).toString());
	}

	@Test
	public void clonesInnerNodes() {
		// Clone is checked to be deep: the copy prints the same, yet the term list, each child and
		// the nested left operand of the equality are new objects.
		And t = (And) f.mkAnd(f.mkEq(f.mkAdd(x, f.mkInt(1)), y), f.mkNot(a), f.mkArraySelect(arr, x));
		And copy = (And) t.clone();
		assertEquals(t.toString(), copy.toString());
		assertNotSame(t, copy);
		assertNotSame(t.getTerms(), copy.getTerms());
		for (int i = 0; i < 3; i++)
			assertNotSame(t.getTerm(i), copy.getTerm(i));
		assertNotSame(((Eq) t.getTerm(0)).getLhs(), ((Eq) copy.getTerm(0)).getLhs());
	}

	@Test
	public void prettyPrintsOneSubtermALine() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PrettyPrinter().print(f.mkAnd(f.mkNot(a), f.mkEq(x, f.mkInt(1))), new PrintStream(out));
		// Each subterm goes on its own line, indented two spaces per level, and the output has no
		// trailing newline.
		assertEquals("(and\n  (not\n    a)\n  (=\n    x\n    1))", out.toString());
	}

	@Test
	public void walksDepthFirstParentsFirst() {
		final List<String> seen = new ArrayList<String>();
		IVisitor<Void> collector = new IVisitor<Void>() {
			// No code calls visitTerm by name; VisitorUtils.visit reaches it through the visitor,
			// hence the unused warning is suppressed.
			@SuppressWarnings("unused")
			public void visitTerm(Term t) {
				seen.add(t.toString());
			}
		};
		VisitorUtils.visit(f.mkAnd(f.mkNot(a), f.mkEq(x, f.mkInt(1))), new DFSVisitor<Void>(collector));
		// Pre-order: each term is recorded before its children, and children are visited left to
		// right.
		assertEquals("[(and (not a) (= x 1)), (not a), a, (= x 1), x, 1]", seen.toString());
	}
}

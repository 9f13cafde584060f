/*
 * Tests VisitorUtils' reflective traversal of objects that hold terms. visit calls a visitor
 * method chosen by the node's class, falling back to a superclass method, and passes an extra
 * argument through. Children of a given type are discovered in fields, list elements and map
 * values. locate finds a node by identity, and substitute replaces matching children in place.
 */
package quatano.utils.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import quatano.logic.BinTerm;
import quatano.logic.Factory;
import quatano.logic.Term;
import quatano.logic.Var;
import quatano.utils.func.Func1;
import quatano.utils.func.Pred;

public class VisitorUtilsTest {

	private final Factory f = Factory.instance;
	private final Var x = f.mkVar("x", f.INT_SORT), y = f.mkVar("y", f.INT_SORT);

	/** A node that holds its children in a field, a list and a map. */
	static class Node {
		Term term;
		List<Object> list = new ArrayList<Object>();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		/**
		 * A String field is not a Term, so discovery and substitution pass over it.
		 */
		String name = "not a term";
	}

	/**
	 * visitBinTerm handles BinTerm nodes, and visitTerm serves any other term; each returns the
	 * prefix passed to visit.
	 */
	static class Describer implements IVisitor<String> {
		public String visitBinTerm(BinTerm t, String prefix) {
			return prefix + "bin " + t.getOp();
		}

		public String visitTerm(Term t, String prefix) {
			return prefix + "term " + t;
		}
	}

	/**
	 * Compares by identity, so only the variable x itself matches.
	 */
	private final Pred<Object> isX = new Pred<Object>() {
		public Boolean exe(Object e) {
			return e == x;
		}
	};

	private Node node() {
		Node node = new Node();
		node.term = f.mkAdd(x, y);
		node.list.add(x);
		node.list.add("skipped");
		node.map.put("k", f.mkNot(x));
		return node;
	}

	@Test
	public void dispatchesUpTheClassChainWithParameters() {
		// A multiplication is a BinTerm whose operator prints as *; the variable x falls back to
		// visitTerm; a null node gives null.
		assertEquals("> bin *", VisitorUtils.visit(f.mkMul(x, y), new Describer(), "> "));
		assertEquals("> term x", VisitorUtils.visit(x, new Describer(), "> "));
		assertNull(VisitorUtils.visit(null, new Describer(), "> "));
	}

	@Test
	public void discoversFieldListAndMapChildren() {
		Node node = node();
		// Terms are listed in field, list and map order, and the string in the list is ignored.
		assertEquals("[(+ x y), x, (not x)]", VisitorUtils.discoverASTSubNodes(node, Term.class).toString());
		final List<String> seen = new ArrayList<String>();
		VisitorUtils.descend(node.term, new IVisitor<Void>() {
			@SuppressWarnings("unused")
			public void visitTerm(Term t) {
				seen.add(t.toString());
			}
		}, Term.class);
		// descend applies the visitor only to the direct children of the sum, not to the sum
		// itself.
		assertEquals("[x, y]", seen.toString());
	}

	@Test
	public void locatesByIdentity() {
		Term target = f.mkNot(y);
		Term root = f.mkAdd(x, f.mkSub(x, target));
		// The target is the second operand of the subtraction, itself the second operand of the
		// addition; locating the root itself gives "*".
		assertEquals("(_, (_, *", VisitorUtils.locate(root, target, Term.class));
		assertEquals("*", VisitorUtils.locate(root, root, Term.class));
		// An equal-looking term built separately is a different object, so it is not found.
		assertNull(VisitorUtils.locate(root, f.mkNot(y), Term.class));
	}

	@Test
	public void substitutesInFieldsListsAndMaps() {
		Func1<Object, Object> toSeven = new Func1<Object, Object>() {
			public Object exe(Object arg) {
				return f.mkInt(7);
			}
		};
		Node node = node();
		// substitute returns the node it was given, with every x replaced by 7: in the field, in
		// the list and inside the negation in the map.
		assertEquals(node, VisitorUtils.substitute(node, Term.class, isX, toSeven));
		assertEquals("(+ 7 y)", node.term.toString());
		assertEquals("[7, skipped]", node.list.toString());
		assertEquals("{k=(not 7)}", node.map.toString());
		// A root that itself matches is replaced and the replacement returned.
		assertEquals("7", VisitorUtils.substitute(x, Term.class, isX, toSeven).toString());
	}
}

/*
 * Tests the path from a Fixtures method to symbolic states. CFG splits the bytecode into basic
 * blocks, and CFGPreProcessor removes the assertions-disabled check. CFG2StatesConverter then
 * builds a GlobalState of BlockStates joined by guarded StateTransitions. Locals are named by
 * variable name plus slot, so abs's parameter is x0. Later tests query and rewrite that graph:
 * eliminating states, unfolding a self-loop, splitting transitions and drawing it as dot.
 */
package quatano.sym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.bytecode.AccessFlag;
import javassist.bytecode.Bytecode;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.LocalVariableAttribute;
import javassist.bytecode.MethodInfo;
import javassist.bytecode.Opcode;

import org.junit.Test;

import quatano.instrumentation.bytecode.BytecodeInstruction;
import quatano.instrumentation.cfg.ast.BasicBlock;
import quatano.instrumentation.cfg.ast.CFG;
import quatano.instrumentation.cfg.ast.CFGMethodInfo;
import quatano.logic.Factory;
import quatano.logic.Var;

public class StatesTest {

	/**
	 * The default pool finds Fixtures on the test classpath and also receives the Branches class
	 * assembled in one test.
	 */
	private static final ClassPool cp = ClassPool.getDefault();

	private static CFG cfg(String method, String descriptor) throws Exception {
		return new CFG(cp, new CFGMethodInfo(Fixtures.class.getName(), method, descriptor));
	}

	/**
	 * The preprocessor runs before conversion, so the states are built from blocks that no longer
	 * hold the assertionsDisabled test.
	 */
	private static GlobalState states(String method, String descriptor) throws Exception {
		CFG cfg = cfg(method, descriptor);
		new CFGPreProcessor(cp).process(cfg);
		return new CFG2StatesConverter(cp).convertToStates(cfg);
	}

	/**
	 * Returns the opcode of the block's last instruction, the one that decides its successors; the
	 * block must not be empty.
	 */
	private static int lastOpcode(BasicBlock bb) {
		List<BytecodeInstruction> instrs = bb.getInstructions();
		return instrs.get(instrs.size() - 1).getOpcode();
	}

	/** The opcodes of all blocks reachable from the entry. */
	private static List<Integer> allOpcodes(CFG cfg) {
		List<Integer> opcodes = new ArrayList<Integer>();
		List<BasicBlock> seen = new ArrayList<BasicBlock>();
		// A work list walks the successors; null successors and blocks already seen are skipped,
		// so loops in the graph end the walk.
		LinkedList<BasicBlock> work = new LinkedList<BasicBlock>();
		work.add(cfg.getEntryBlock());
		while (!work.isEmpty()) {
			BasicBlock bb = work.removeFirst();
			if (bb == null || seen.contains(bb))
				continue;
			seen.add(bb);
			for (BytecodeInstruction i : bb.getInstructions())
				opcodes.add(i.getOpcode());
			work.add(bb.getThenBlock());
			work.add(bb.getElseBlock());
		}
		return opcodes;
	}

	/**
	 * Returns the guard of the first transition whose destination is dest by identity, or null if
	 * none leads there.
	 */
	private static String guardInto(GlobalState gs, BlockState dest) {
		for (StateTransition tr : gs.getAllTransitions())
			if (tr.getDest() == dest)
				return tr.getGuard().toString();
		return null;
	}

	@Test
	public void cfgHasBranchTargetAsThenAndFallThroughAsElse() throws Exception {
		// javac compiles x<0 as IFGE jumping over the negation. Then is the jump target, the
		// return block. Else is the fall-through that negates x and stores it back to slot 0.
		CFG cfg = cfg("abs", "(I)I");
		BasicBlock entry = cfg.getEntryBlock();
		assertEquals(Opcode.IFGE, lastOpcode(entry));
		assertEquals(Opcode.IRETURN, lastOpcode(entry.getThenBlock()));
		BasicBlock negate = entry.getElseBlock();
		assertEquals(Opcode.ISTORE_0, lastOpcode(negate));
		// A block without a branch keeps its single successor as then and leaves else null; the
		// return block has no successors.
		assertSame(entry.getThenBlock(), negate.getThenBlock());
		assertNull(negate.getElseBlock());
		assertNull(entry.getThenBlock().getThenBlock());
		assertTrue(cfg.checkRep());
	}

	@Test
	public void preProcessorRemovesAssertionsDisabledTest() throws Exception {
		CFG cfg = cfg("check", "(I)V");
		// Before preprocessing the entry block ends in IFNE, the test of the static
		// assertionsDisabled flag read by GETSTATIC.
		assertEquals(Opcode.IFNE, lastOpcode(cfg.getEntryBlock()));
		new CFGPreProcessor(cp).process(cfg);
		assertFalse(allOpcodes(cfg).contains(Opcode.GETSTATIC));
		// After preprocessing the entry tests x>0 itself, and its else branch throws.
		assertEquals(Opcode.IFGT, lastOpcode(cfg.getEntryBlock()));
		assertEquals(Opcode.ATHROW, lastOpcode(cfg.getEntryBlock().getElseBlock()));
		assertTrue(cfg.checkRep());
	}

	@Test
	public void preProcessorRedirectsEdgesIntoRemovedBlock() throws Exception {
		// The assertion check is a join point reached from both branches of the if.
		CFG cfg = cfg("clamp", "(I)I");
		new CFGPreProcessor(cp).process(cfg);
		BasicBlock entry = cfg.getEntryBlock();
		// After the check is removed, the if's jump and the block that sets x=5 both lead straight
		// to the block testing x>0.
		BasicBlock assertCheck = entry.getThenBlock();
		assertEquals(Opcode.IFGT, lastOpcode(assertCheck));
		assertSame(assertCheck, entry.getElseBlock().getThenBlock());
		assertTrue(cfg.checkRep());

		GlobalState gs = new CFG2StatesConverter(cp).convertToStates(cfg);
		assertEquals(1, gs.getErrorStates().size());
		// The only error state is entered when the asserted condition fails, written over x0.
		assertEquals("(not (> x0 0))", guardInto(gs, gs.getErrorStates().iterator().next()));
	}

	@Test
	public void convertsAbsToGuardedStates() throws Exception {
		GlobalState gs = states("abs", "(I)I");
		// Parameters are named by their local name and slot, so x in slot 0 becomes x0.
		assertEquals("[x0]", gs.getInputParams().toString());
		BlockState entry = gs.getEntryBlockState();
		// Transition 0 follows the then edge with the branch condition; transition 1 follows else
		// with its negation.
		assertEquals("(>= x0 0)", entry.getTransition(0).getGuard().toString());
		assertEquals("(not (>= x0 0))", entry.getTransition(1).getGuard().toString());
		BlockState negate = entry.getTransition(1).getDest();
		// Negation is stored as subtraction from zero.
		assertEquals("(- 0 x0)", negate.getVarSymVal("x0").toString());
		// Both paths join at one return state.
		assertSame(entry.getTransition(0).getDest(), negate.getTransition(0).getDest());
		assertTrue(gs.getErrorStates().isEmpty());
	}

	@Test
	public void assertionBecomesOneErrorState() throws Exception {
		GlobalState gs = states("check", "(I)V");
		assertEquals(1, gs.getErrorStates().size());
		BlockState error = gs.getErrorStates().iterator().next();
		assertTrue(error.isError());
		assertEquals("(not (> x0 0))", guardInto(gs, error));
		for (StateTransition tr : gs.getAllTransitions())
			assertFalse(tr.getGuard().toString().contains("assertionsDisabled"));
	}

	@Test
	public void negativeBipushKeepsItsSign() throws Exception {
		GlobalState gs = states("pick", "(I)I");
		BlockState entry = gs.getEntryBlockState();
		assertEquals("-5", entry.getVarSymVal("y1").toString());
		assertEquals("100", entry.getTransition(1).getDest().getVarSymVal("y1").toString());
	}

	@Test
	public void localsAreNamedBySlot() throws Exception {
		// Besides n0, s1 and i2, the variable list starts with id.
		GlobalState gs = states("sum", "(I)I");
		assertEquals("[n0]", gs.getInputParams().toString());
		assertEquals("[id, n0, s1, i2]", gs.getVars().toString());
		// Entry leads to the loop header, whose else edge (i<n holds) enters the body.
		BlockState body = gs.getEntryBlockState().getTransition(0).getDest().getTransition(1).getDest();
		// Both effects read values from before the body, so s1 adds the old i2.
		assertEquals("s1: (+ s1 i2)\ni2: (+ i2 1)", body.getSymState().toString());
	}

	@Test
	public void receiverIsSkippedAndBooleanIsTyped() throws Exception {
		// choose is an instance method: slot 0 holds the receiver, which is skipped, so the
		// parameters are a1 and b2.
		GlobalState gs = states("choose", "(IZ)I");
		assertEquals("[a1, b2]", gs.getInputParams().toString());
		assertFalse(gs.getVars().toString().contains("this0"));
		Var b = gs.getVarByName("b2");
		assertSame(Factory.instance.BOOL_SORT, b.getSort());
		// The Z descriptor gives b2 the boolean sort. if(b) compiles to IFEQ, so the then guard is
		// b2 = false.
		assertEquals("(= b2 false)", gs.getEntryBlockState().getTransition(0).getGuard().toString());
	}

	@Test
	public void arrayStoreAssignsTheArray() throws Exception {
		GlobalState gs = states("store", "([III)V");
		// An array store becomes an assignment to the array variable itself.
		assertEquals("arr0.set(k1, v2)", gs.getEntryBlockState().getVarSymVal("arr0").toString());
		gs = states("storeFourth", "(III[I)V");
		// The array in slot 3 is found from the stack, even though it is the last parameter.
		assertEquals("arr3.set(k0, v1)", gs.getEntryBlockState().getVarSymVal("arr3").toString());
	}

	@Test
	public void eachBranchStartsFromTheStackAtTheBranch() throws Exception {
		// y0 = y0 + (c1 ? 2 : 1), with the addition in each branch; javac emits no such code, so
		// the method is assembled.
		CtClass cc = cp.makeClass("Branches");
		ConstPool pool = cc.getClassFile().getConstPool();
		// The method uses at most two stack entries and two local slots.
		Bytecode code = new Bytecode(pool, 2, 2);
		code.addIload(0);
		code.addIload(1);
		code.addOpcode(Opcode.IFEQ);
		// IFEQ sits at byte 2 and each copy below is four one-byte instructions starting at byte
		// 5, so the offset 7 reaches byte 9, the start of the second copy.
		code.addIndex(7);
		// The first copy adds 2 and is the fall-through taken when c is nonzero; the second adds 1
		// and is the jump target taken when c is zero.
		for (int k = 2; k > 0; k--) {
			code.addIconst(k);
			code.addOpcode(Opcode.IADD);
			code.addIstore(0);
			code.addOpcode(Opcode.RETURN);
		}
		CodeAttribute ca = code.toCodeAttribute();
		LocalVariableAttribute lva = new LocalVariableAttribute(pool);
		// These entries name slot 0 y and slot 1 c, giving the variables y0 and c1.
		lva.addEntry(0, ca.getCodeLength(), pool.addUtf8Info("y"), pool.addUtf8Info("I"), 0);
		lva.addEntry(0, ca.getCodeLength(), pool.addUtf8Info("c"), pool.addUtf8Info("Z"), 1);
		ca.getAttributes().add(lva);
		MethodInfo mi = new MethodInfo(pool, "f", "(IZ)V");
		mi.setAccessFlags(AccessFlag.STATIC);
		mi.setCodeAttribute(ca);
		cc.getClassFile().addMethod(mi);

		// No preprocessing is needed, since the assembled method has no assertion.
		CFG cfg = new CFG(cp, new CFGMethodInfo("Branches", "f", "(IZ)V"));
		BlockState entry = new CFG2StatesConverter(cp).convertToStates(cfg).getEntryBlockState();
		// Both branches pop the y0 pushed before IFEQ, so each adds its constant to the unchanged
		// y0.
		assertEquals("(+ y0 1)", entry.getTransition(0).getDest().getVarSymVal("y0").toString());
		assertEquals("(+ y0 2)", entry.getTransition(1).getDest().getVarSymVal("y0").toString());
	}

	@Test
	public void unsupportedInstructionIsNamed() throws Exception {
		try {
			// text loads a string constant with ldc, which the converter rejects with an exception
			// naming the instruction.
			states("text", "()Ljava/lang/String;");
			fail();
		} catch (UnsupportedOperationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ldc"));
		}
	}

	@Test
	public void queriesTheStateGraph() throws Exception {
		GlobalState gs = states("sum", "(I)I");
		BlockState entry = gs.getEntryBlockState();
		BlockState header = entry.getTransition(0).getDest();
		BlockState exit = header.getTransition(0).getDest();
		// The loop has one leaf, the exit state.
		assertEquals("[" + exit + "]", gs.getLeafStates().toString());
		assertTrue(gs.getErrorStates().isEmpty());
		assertSame(header, gs.findStateById(header.getId()));
		assertNull(gs.findStateById(-1));
		// The four transitions are entry to header, header to exit, header to body and body to
		// header.
		assertEquals(4, gs.getAllTransitions().size());
		Set<String> mutable = gs.getMutableVarNamesCopy();
		// n0 is never assigned, so it is the constant among the variables and is left out of the
		// mutable names.
		assertEquals("[id, s1, i2]", mutable.toString());
		// Clearing the returned set leaves the global state's own set unchanged.
		mutable.clear();
		assertFalse(gs.getMutableVarNamesCopy().isEmpty());
		assertTrue(gs.isConstVar(gs.getVarByName("n0")));
		assertFalse(gs.isConstVar(gs.getVarByName("s1")));
	}

	@Test
	public void eliminatingTheLoopBodyMakesASelfLoop() throws Exception {
		GlobalState gs = states("sum", "(I)I");
		BlockState header = gs.getEntryBlockState().getTransition(0).getDest();
		BlockState body = header.getTransition(1).getDest();
		// The header-to-body and body-to-header transitions merge into one self-loop on the
		// header, with the first's guard and the second's effects.
		gs.eliminateState(body);
		StateTransition loop = header.getTransition(1);
		assertSame(header, loop.getDest());
		assertEquals("(not (>= i2 n0))\ns1: (+ s1 i2)\ni2: (+ i2 1)", loop.toString());
		assertNull(gs.findStateById(body.getId()));
	}

	@Test
	public void eliminationCasesThatAreRefused() throws Exception {
		GlobalState gs = states("sum", "(I)I");
		BlockState entry = gs.getEntryBlockState();
		BlockState header = entry.getTransition(0).getDest();
		BlockState body = header.getTransition(1).getDest();
		BlockState exit = header.getTransition(0).getDest();
		BlockState foreign = states("abs", "(I)I").getEntryBlockState();
		gs.eliminateState(body);
		// Each is refused: entry, exit, a state from another GlobalState, and the header, which
		// now loops to itself.
		for (BlockState bs : new BlockState[] { entry, exit, foreign, header }) {
			try {
				gs.eliminateState(bs);
				fail("eliminated " + bs);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void eliminatingABranchingStateSplitsEachIncomingTransition() throws Exception {
		GlobalState gs = states("sum", "(I)I");
		BlockState entry = gs.getEntryBlockState();
		BlockState header = entry.getTransition(0).getDest();
		// Entry's one transition into the header becomes one per header successor: first into the
		// body, then into the exit.
		gs.eliminateState(header);
		assertEquals(2, entry.getTransitions().size());
		assertEquals("(not (>= i2 n0))", entry.getTransition(0).getGuard().toString());
		assertEquals("(>= i2 n0)", entry.getTransition(1).getGuard().toString());
		BlockState body = entry.getTransition(0).getDest();
		// The body's transition back to the header is split the same way, so it too reaches the
		// exit, leaving two transitions each on entry and body.
		assertEquals(entry.getTransition(1).getDest(), body.getTransition(1).getDest());
		assertEquals(4, gs.getAllTransitions().size());
	}

	@Test
	public void unfoldsASelfLoopTakenTwice() throws Exception {
		GlobalState gs = states("sum", "(I)I");
		BlockState header = gs.getEntryBlockState().getTransition(0).getDest();
		gs.eliminateState(header.getTransition(1).getDest());
		StateTransition loop = header.getTransition(1);
		// Unfolding composes the self-loop with itself and inserts the result at index 1, pushing
		// the original to index 2.
		header.unfoldTransition(loop);
		StateTransition twice = header.getTransition(1);
		assertSame(loop, header.getTransition(2));
		assertSame(header, twice.getDest());
		// The second step's guard is evaluated after the first step's effects, so i2 is replaced
		// by (+ i2 1).
		assertEquals("(and (not (>= i2 n0)) (not (>= (+ i2 1) n0)))", twice.getGuard().toString());
		assertEquals("s1: (+ (+ s1 i2) (+ i2 1))\ni2: (+ (+ i2 1) 1)", twice.getEffects().toString());
		try {
			// The exit transition is not a self-loop, so unfolding it throws.
			header.unfoldTransition(header.getTransition(0));
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void splitsAndSimplifiesTransitions() throws Exception {
		GlobalState gs = states("abs", "(I)I");
		BlockState entry = gs.getEntryBlockState();
		BlockState exit = entry.getTransition(0).getDest();
		BlockState negate = entry.getTransition(1).getDest();
		// Splitting transition 0 by its own guard between exit and negate yields three
		// transitions; the one into negate conjoins that guard with its negation.
		entry.splitSucc(0, entry.getTransition(0).getGuard(), exit, negate);
		assertEquals(3, entry.getTransitions().size());
		assertEquals("(and (>= x0 0) (not (>= x0 0)))", entry.getTransition(1).getGuard().toString());
		// Simplifying rewrites the contradictory guard into false but keeps the transition.
		entry.simplifyAllTerms();
		assertEquals("(>= x0 0)", entry.getTransition(0).getGuard().toString());
		assertEquals("false", entry.getTransition(1).getGuard().toString());
		assertSame(negate, entry.getTransition(1).getDest());

		// An empty list of transitions to split by gives false.
		assertFalse(entry.splitTransition(2, new ArrayList<StateTransition>()));
		// Splitting the original transition into negate by negate's own transitions keeps its
		// guard and redirects it to the exit that negate leads to.
		assertTrue(entry.splitTransition(entry.getTransition(2), negate.getTransitions()));
		assertEquals("(not (>= x0 0))", entry.getTransition(2).getGuard().toString());
		assertSame(exit, entry.getTransition(2).getDest());
	}

	@Test
	public void drawsStatesAsDot() throws Exception {
		GlobalState gs = states("abs", "(I)I");
		BlockState entry = gs.getEntryBlockState();
		// One box per state; edges are labelled c0, c1, c2 in order, and table rows hold guards
		// with > escaped as &gt;, and effects.
		String dot = gs.toDot();
		String e = "bs_" + entry.getId(), x = "bs_" + entry.getTransition(0).getDest().getId(),
				n = "bs_" + entry.getTransition(1).getDest().getId();
		assertTrue(dot, dot.startsWith("digraph SymStates {\n"));
		assertEquals(3, dot.split("shape=box").length - 1);
		assertTrue(dot, dot.contains(e + " -> " + x + " [label=\"c0\"]"));
		assertTrue(dot, dot.contains(e + " -> " + n + " [label=\"c1\"]"));
		assertTrue(dot, dot.contains(n + " -> " + x + " [label=\"c2\"]"));
		assertTrue(dot, dot.contains("c0:</td><td align=\"left\">(&gt;= x0 0)</td>"));
		assertTrue(dot, dot.contains("x0:</td><td align=\"left\"> (- 0 x0)"));
	}
}

/*
 * Walks every block reachable from the CFG entry breadth-first. For a two-way block ending in
 * GETSTATIC of $assertionsDisabled followed by IFNE, it cuts the then edge, drops both
 * instructions, and removes the block if nothing is left. process must run first, because it sets
 * the constant pool that the field-name check reads.
 */
package quatano.sym;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.bytecode.ConstPool;
import javassist.bytecode.Opcode;

import quatano.instrumentation.bytecode.BytecodeInstruction;
import quatano.instrumentation.bytecode.BytecodeUtils;
import quatano.instrumentation.cfg.ast.BasicBlock;
import quatano.instrumentation.cfg.ast.CFG;

/**
 * Removes the branches added by assertion-enabled checks
 * (tests of <code>$assertionsDisabled</code>) from a CFG.
 */
public class CFGPreProcessor {

	private final ClassPool cp;

	private ConstPool constPool;
	private CtClass clz;

	public CFGPreProcessor(ClassPool cp) {
		this.cp = cp;
	}

	public void process(CFG cfg) throws Exception {
		clz = cp.get(cfg.getSrcMethod().className);
		constPool = clz.getClassFile2().getConstPool();
		removeAssertionEnabledChecks(cfg);
	}

	private void removeAssertionEnabledChecks(CFG cfg) {
		Set<BasicBlock> visited = new HashSet<BasicBlock>();
		LinkedList<BasicBlock> workList = new LinkedList<BasicBlock>();

		workList.add(cfg.getEntryBlock());
		while (!workList.isEmpty()) {
			BasicBlock bb = workList.removeFirst();

			if (!visited.add(bb)) {
				continue;
			}

			BasicBlock thenBlock = bb.getThenBlock();
			BasicBlock elseBlock = bb.getElseBlock();

			// Successors are queued before the block is changed, so the block behind a cut then
			// edge is still visited.
			if (thenBlock != null) {
				workList.add(thenBlock);
			}
			if (elseBlock != null) {
				workList.add(elseBlock);
			}
			if (thenBlock != null && elseBlock != null) {
				int nInstr = bb.getInstructions().size();
				// A block with fewer than two instructions cannot hold the GETSTATIC/IFNE pair.
				if (nInstr < 2) {
					continue;
				}
				BytecodeInstruction instr1 = bb.getInstructions().get(nInstr - 1);
				BytecodeInstruction instr2 = bb.getInstructions().get(nInstr - 2);
				if (instr1.getOpcode() == Opcode.IFNE &&
						instr2.getOpcode() == Opcode.GETSTATIC &&
						BytecodeUtils.GETSTATIC_fieldName(instr2, constPool).equals("$assertionsDisabled")) {
					bb.disconnectThen();
					bb.removeInstruction(nInstr - 1);
					bb.removeInstruction(nInstr - 2);
					if (bb.getInstructions().isEmpty()) { // block is now empty, remove it
						bb.removeMyself();
					}
				}
			}
		}

		// checkRep runs only when assertions are enabled.
		assert cfg.checkRep();
	}
}

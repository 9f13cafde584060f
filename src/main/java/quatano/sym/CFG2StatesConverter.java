/*
 * Turns a method's control-flow graph into a graph of BlockStates for symbolic execution.
 * convertToStates looks up the method's bytecode through javassist and registers its local
 * variables as logic Vars in a GlobalState. It then walks the blocks depth-first from the entry,
 * running a ConvVisitor over each instruction with a shared SymStack. Each state is linked to the
 * states of its then and else blocks. The class, constant pool and method fields are set per call
 * and read during the walk, so one instance handles one conversion at a time.
 */
package quatano.sym;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;
import javassist.bytecode.ClassFile;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.Descriptor;
import javassist.bytecode.LocalVariableAttribute;
import javassist.bytecode.MethodInfo;

import quatano.instrumentation.bytecode.BytecodeInstruction;
import quatano.instrumentation.cfg.ast.BasicBlock;
import quatano.instrumentation.cfg.ast.CFG;
import quatano.instrumentation.cfg.ast.CFGMethodInfo;
import quatano.logic.Factory;
import quatano.logic.Var;

public class CFG2StatesConverter {

	private final ClassPool cp;

	private ConstPool constPool;
	private CtClass clz;
	private ClassFile classFile;
	private MethodInfo mi;

	public CFG2StatesConverter(ClassPool cp) {
		this.cp = cp;
	}

	public GlobalState convertToStates(CFG cfg) throws Exception {
		clz = cp.get(cfg.getSrcMethod().className);
		classFile = clz.getClassFile2();
		constPool = classFile.getConstPool();
		mi = findMethod(classFile, cfg.getSrcMethod());

		GlobalState globalState = new GlobalState(); 
		populateAllVars(globalState, mi);
		Map<BasicBlock, BlockState> visited = new HashMap<BasicBlock, BlockState>();
		SymStack stack = new SymStack();
		globalState.setEntryBlockState(visitBasicBlock(cfg.getEntryBlock(), visited, stack));
		globalState.computeMutableVars();
		return globalState;
	}

	/**
	 * The slot index is appended, e.g. x in slot 2 gives x2, and this in slot 0 gives this0.
	 */
	static String getLocalVarName(LocalVariableAttribute lva, int idx) {
		return lva.variableNameByIndex(idx)+ idx;
	}

	private void populateAllVars(GlobalState globalState, MethodInfo mi) throws NotFoundException {
		Factory factory = Factory.instance;
		CodeAttribute ca = mi.getCodeAttribute();
		LocalVariableAttribute lva = (LocalVariableAttribute) ca.getAttribute(LocalVariableAttribute.tag);
		int argsNum = Descriptor.getParameterTypes(mi.getDescriptor(), cp).length;
		// Input parameters are the first argsNum slots left after skipping this0. For a static
		// m(int a, int b), slots 0 and 1 are inputs and slot 2 is a plain local.
		for (int idx = 0; idx < ca.getMaxLocals(); idx++) {
			String varName = getLocalVarName(lva, idx); 
			if ("this0".equals(varName)) { 
				continue;
			}
			// The table is ordered by scope, so the entry of this slot is looked up.
			int entry = 0;
			while (lva.index(entry) != idx) entry++;
			String varTypeName = Descriptor.toClassName(lva.signature(entry));
			Var var = factory.mkVar(varName, varTypeName);
			globalState.addVar(var);
			if (argsNum-- > 0) {
				globalState.addInputParam(var);
			}
		}
	}

	private BlockState visitBasicBlock(
			BasicBlock bb, 
			Map<BasicBlock, BlockState> visited, 
			SymStack stack) {
		BlockState bbState = visited.get(bb);
		if (bbState != null) {
			return bbState;
		}
		bbState = new BlockState();
		// The state is recorded before recursing, so a loop back to this block gets the same state
		// and recursion ends.
		visited.put(bb, bbState); 
		// A fresh visitor runs for each instruction, and all of them write into bbState and the
		// shared stack.
		for (BytecodeInstruction instr : bb.getInstructions()) {
			ConvVisitor visitor = new ConvVisitor(bbState, stack, cp, constPool, mi);
			instr.accept(visitor);
		}
		// Successors of an error block are not visited, and its transitions are left as the
		// instructions set them.
		if (bbState.isError()) {
			return bbState;
		}

		BasicBlock thenBlock = bb.getThenBlock();
		BasicBlock elseBlock = bb.getElseBlock();
		BlockState thenState = null, elseState = null;
		// update transitions 
		if (thenBlock != null) {
			// The then path works on a copy, so the else path starts from the stack this block left.
			thenState = visitBasicBlock(thenBlock, visited, stack.copy());
		}
		if (elseBlock != null) {
			elseState = visitBasicBlock(elseBlock, visited, stack);
		}
		bbState.update2wayBranchDests(thenState, elseState);
		return bbState;
	}

	/**
	 * Matches by both name and descriptor, so overloads are told apart; returns null when nothing
	 * matches.
	 */
	static MethodInfo findMethod(ClassFile classFile, CFGMethodInfo srcMethod) {
		List<MethodInfo> methods = classFile.getMethods();
		for (MethodInfo mi : methods) {
			if (mi.getName().equals(srcMethod.methodName) && 
					mi.getDescriptor().equals(srcMethod.methodType)) {
				return mi;
			}
		}
		return null;
	}
}

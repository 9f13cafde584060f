import javassist.ClassPool;
import javassist.CtMethod;
import quatano.instrumentation.cfg.ast.CFG;
import quatano.instrumentation.cfg.ast.CFGMethodInfo;
import quatano.sym.BlockState;
import quatano.sym.CFG2StatesConverter;
import quatano.sym.CFGPreProcessor;
import quatano.sym.GlobalState;

/**
 * Builds the symbolic states of each method of Sample and prints them as a dot graph, with the
 * error states.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ClassPool cp = ClassPool.getDefault();
		for (CtMethod m : cp.get("Sample").getDeclaredMethods()) {
			CFG cfg = new CFG(cp, new CFGMethodInfo("Sample", m.getName(), m.getSignature()));
			new CFGPreProcessor(cp).process(cfg);
			GlobalState states = new CFG2StatesConverter(cp).convertToStates(cfg);
			System.out.println("// " + m.getName() + m.getSignature());
			System.out.print(states.toDot());
			for (BlockState error : states.getErrorStates()) {
				System.out.println("// error state " + error.getId());
			}
		}
	}
}

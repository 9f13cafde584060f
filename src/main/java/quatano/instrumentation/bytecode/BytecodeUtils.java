package quatano.instrumentation.bytecode;

import javassist.bytecode.ConstPool;

public class BytecodeUtils {

	/**
	 * The name of the field that a GETSTATIC instruction reads.
	 */
	public static String GETSTATIC_fieldName(BytecodeInstruction instr, ConstPool constPool) {
		return constPool.getFieldrefName(instr.u16bitAt(1));
	}
}

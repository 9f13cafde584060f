package quatano.instrumentation.cfg.ast;

/**
 * Names a method: its class (dotted), its name and its JVM descriptor, such as (I)I.
 */
public class CFGMethodInfo {

	public final String className;

	public final String methodName;

	public final String methodType;

	public CFGMethodInfo(String className, String methodName, String methodType) {
		this.className = className;
		this.methodName = methodName;
		this.methodType = methodType;
	}
}

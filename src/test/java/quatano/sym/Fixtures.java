/*
 * Each method compiles to one control-flow shape for StatesTest: a branch, an assertion, an
 * assertion after a join, a loop, a receiver, array stores and a string constant.
 */
package quatano.sym;

/**
 * Methods whose bytecode the tests analyse. Maven compiles them with debug information.
 */
public class Fixtures {

	static int abs(int x) {
		if (x < 0)
			x = -x;
		return x;
	}

	static void check(int x) {
		assert x > 0;
	}

	static int clamp(int x) {
		if (x > 5)
			x = 5;
		assert x > 0;
		return x;
	}

	static int sum(int n) {
		int s = 0;
		for (int i = 0; i < n; i++)
			s += i;
		return s;
	}

	static int pick(int x) {
		// The negative constant tests that a signed byte operand keeps its sign.
		int y = -5;
		if (x > 0)
			y = 100;
		return y;
	}

	int choose(int a, boolean b) {
		if (b)
			return a;
		return 0;
	}

	static void store(int[] arr, int k, int v) {
		arr[k] = v;
	}

	/**
	 * The array here is the last parameter, in slot 3.
	 */
	static void storeFourth(int k, int v, int w, int[] arr) {
		arr[k] = v;
	}

	static String text() {
		return "text";
	}
}

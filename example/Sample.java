/**
 * The sample class that the example analyses: a branch, a loop and an assert.
 */
public class Sample {

	static int abs(int x) {
		if (x < 0)
			x = -x;
		return x;
	}

	static int sum(int n) {
		int s = 0;
		for (int i = 0; i < n; i++)
			s += i;
		return s;
	}

	static void check(int x) {
		assert x > 0;
	}
}

/*
 * Counts how often each caller-to-callee pair is recorded and writes the counts to a file. A
 * caller calls invokeFrom, which stores its name for the current thread. The next methodInvoked on
 * that thread counts the key "caller -> callee" through inc and then clears that thread's caller.
 * dumpAndReset serializes the whole count map and then empties it. Every public method is static
 * and synchronized on the class, so all of them share one lock over the map.
 */
package quatano.instrumentation.runtime;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class StatCollector {
	private static final String NO_MATCHING_INVOKED_FROM_MESSAGE = "No matching invokedFrom for this thread!";
	private static final String RESET_MESSAGE = "Reset coverage data";
	private static final String DUMPED_MESSAGE = "Dumped coverage data to: ";
	public static final StatCollector instance = new StatCollector();

	private static ObjectOutputStream serializeStream;
	private static Map<String, Integer> stats = new HashMap<String, Integer>();
	private static ThreadLocal<String> invokedFrom = new ThreadLocal<String>();

	private StatCollector() {

	}

	public static synchronized void invokeFrom(String name) {
		invokedFrom.set(name);
	}

	public static synchronized void methodInvoked(String name) {
		String invokedFromName = invokedFrom.get();
		if (invokedFromName != null) {
			// For example, invokeFrom("a") followed by methodInvoked("b") adds one to the key "a
			// -> b", and a missing key starts at 1.
			inc(String.format("%s -> %s", invokedFromName, name));
			invokedFrom.set(null);
		} else {
			System.out.println(NO_MATCHING_INVOKED_FROM_MESSAGE);
		}
	}

	public static synchronized void inc(String name) {
		Integer cnt = stats.get(name);
		if (cnt == null) {
			cnt = 0;
		}
		cnt = cnt + 1;
		stats.put(name, cnt);
	}

	public static synchronized void reset() {
		stats.clear();
		System.out.println(RESET_MESSAGE);
	}

	public static synchronized void dumpAndReset(File coverageFile) {
		try {
			serializeStream = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(coverageFile), 8 * 1024));
			try {
				serializeStream.writeObject(stats);
				serializeStream.flush();
			} finally {
				serializeStream.close();
			}
			System.out.println(DUMPED_MESSAGE
					+ coverageFile.getPath());
			// Counts are cleared only after the file is written and closed; an IOException skips
			// this reset and leaves the counts in memory.
			reset();
		} catch (IOException e) {
			throw new RuntimeException(
					"could not serialize object to disk", e);
		}
	}

}

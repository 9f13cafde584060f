/*
 * Checks that StatCollector counts a caller-to-callee edge each time invokeFrom is followed by
 * methodInvoked, and that dumpAndReset serializes the counts to the file and clears them.
 */
package quatano.instrumentation.runtime;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatCollectorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Object read(File file) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		}
	}

	@Test
	public void countsCallEdgesAndDumpsThem() throws Exception {
		StatCollector.invokeFrom("main");
		StatCollector.methodInvoked("abs");
		StatCollector.invokeFrom("main");
		StatCollector.methodInvoked("abs");
		StatCollector.methodInvoked("abs"); // no pending caller: not counted
		StatCollector.invokeFrom("abs");
		StatCollector.methodInvoked("sum");
		File file = tmp.newFile();
		StatCollector.dumpAndReset(file);
		// Copying into a TreeMap sorts the keys, so the expected text does not depend on the order
		// of the map that was written.
		assertEquals("{abs -> sum=1, main -> abs=2}", new TreeMap<Object, Object>((Map<?, ?>) read(file)).toString());
		// A second dump with no calls in between writes an empty map, which shows the counts were
		// cleared.
		StatCollector.dumpAndReset(file);
		assertEquals("{}", read(file).toString());
	}
}

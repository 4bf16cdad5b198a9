/*
 * Drives MutMain end to end: run swaps standard input for a byte array around a call to main and
 * restores it, and each test reads the .log and .like files written under an out prefix in a
 * temporary folder. Argument errors are checked by constructing MutPar directly, while errors in
 * file contents are checked through full runs on the example resources.
 */
package mutation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as a user does: MutMain.main with trio records on standard input.
 */
public class MutMainTest {

	private static final String MAP = "map=src/test/resources/example.map";
	private static final String NE = "ne=src/test/resources/example.ne";
	private static final Path TRIOS = Path.of("src/test/resources/example.trio");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void run(byte[] stdin, String... args) {
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(stdin));
		try {
			MutMain.main(args);
		}
		finally {
			// Restoring in finally stops a failing run from leaving later tests reading the byte
			// array.
			System.setIn(in);
		}
	}

	private static List<String> lines(String out, String suffix) throws IOException {
		return Files.readAllLines(Path.of(out + suffix));
	}

	/**
	 * Skips the header, splits each row on tabs and joins the distinct values of one column with
	 * spaces, in first-seen order, for example "1.0E-9 1.0E-8".
	 */
	private static String column(List<String> likeLines, int column) {
		return likeLines.stream().skip(1).map(s -> s.split("\t")[column]).distinct()
				.collect(Collectors.joining(" "));
	}

	@Test
	public void noArgumentsPrintsUsage() throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// A separate JVM lets the test check the exit status and the merged output of a process
		// that ends on its own.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"mutation.MutMain").redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		assertTrue(output, output.contains("usage: cat [ibd] | java -jar addGC.v3.jar [args]"));
	}

	@Test
	public void stage3WritesEveryGridPointAndTheMaximum() throws IOException {
		String out = tmp.getRoot() + "/ex";
		run(Files.readAllBytes(TRIOS), MAP, NE, "out=" + out, "ng1=30", "ng2=30");
		List<String> log = lines(out, ".log");
		List<String> like = lines(out, ".like");
		assertTrue(log.contains("IBD Trio count    : 3"));
		assertEquals("err1\terr2\tgc\tmu\tlog.likelihood", like.get(0));
		// 9 mu values times 6 gc values (the gc grid overshoots gc.end)
		assertEquals(1 + 9*6, like.size());
		double max = Double.NEGATIVE_INFINITY;
		String maxLine = null;
		for (String line : like.subList(1, like.size())) {
			double logLike = Double.parseDouble(line.split("\t")[4]);
			assertTrue(line, Double.isFinite(logLike));
			if (logLike > max) {
				max = logLike;
				maxLine = line;
			}
		}
		// The best log-likelihood must differ from the first row's, so a file whose rows all score
		// the same, or whose best row is the first, fails.
		assertNotEquals(like.get(1).split("\t")[4], maxLine.split("\t")[4]);
		int index = log.indexOf("max_likelihood_estimate:");
		// The log's best row is the second line after the max_likelihood_estimate: label and must
		// equal the highest-scoring .like row exactly.
		assertEquals(maxLine, log.get(index + 2));
	}

	@Test
	public void stages1And2ReduceTheirAxes() throws IOException {
		// The .ne file is read gzip-compressed here, and uncompressed in the other runs.
		File neGz = tmp.newFile("example.ne.gz");
		// Closing the GZIPOutputStream in try-with-resources writes the gzip trailer before the
		// file is read.
		try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(neGz.toPath()))) {
			os.write(Files.readAllBytes(Path.of("src/test/resources/example.ne")));
		}
		String out = tmp.getRoot() + "/s";
		String[] args = {MAP, "ne=" + neGz, "ng1=20", "ng2=20", "err1.start=1e-9",
				"err2.start=1e-9", "err1.end=1e-8", "err2.end=1e-8", "gc.end=1e-6"};
		String[] stage1 = {"out=" + out + "1", "stage=1"};
		String[] stage2 = {"out=" + out + "2", "stage=2"};
		run(Files.readAllBytes(TRIOS), concat(args, stage1));
		run(Files.readAllBytes(TRIOS), concat(args, stage2));
		List<String> like1 = lines(out + "1", ".like");
		List<String> like2 = lines(out + "2", ".like");
		// Stage 1 lists only err1.start and err1.end in column 0 and holds column 1 at zero.
		assertEquals("1.0E-9 1.0E-8", column(like1, 0));
		assertEquals("0.0E0", column(like1, 1));
		assertEquals(1 + 2*2*9, like1.size());
		// Stage 2 swaps the roles, varying column 1 with column 0 at zero, and column 3 is also
		// fixed at zero, so its four rows pair the two err2 values with two values of column 2.
		assertEquals("0.0E0", column(like2, 0));
		assertEquals("1.0E-9 1.0E-8", column(like2, 1));
		assertEquals("0.0E0", column(like2, 3));
		assertEquals(1 + 2*2, like2.size());
	}

	private static String[] concat(String[] a, String[] b) {
		String[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	@Test
	public void wrongArgumentsEndWithTheirMessage() {
		String out = "out=" + tmp.getRoot() + "/x";
		String[][] argsAndMessage = {
			{NE, out, "ERROR: missing required parameter: map"},
			{MAP, NE, out, "foo=1", "ERROR: unrecognized parameter(s): [foo]"},
			{MAP, NE, out, "stage=4", "ERROR: stage=4 is outside [1, 3]"},
			{MAP, NE, out, "mu.step=0", "ERROR: mu.step=0.0 is outside"},
			{MAP, NE, out, "ng1=x", "ERROR: invalid value: ng1=x"},
			{MAP, NE, out, "ng1", "ERROR: missing '=' in argument: ng1"},
			{MAP, NE, out, "ng1=5", "ng1=6", "ERROR: duplicate parameter: ng1"},
			{MAP, NE, out, "mu.start=2e-8", "ERROR: mu.start > mu.end"},
			{"map=no/such.map", NE, out, "ERROR: file does not exist: no/such.map"},
		};
		for (String[] a : argsAndMessage) {
			// The last entry of each row is the expected message prefix; the others are the
			// arguments.
			String[] args = Arrays.copyOf(a, a.length - 1);
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> new MutPar(args));
			// Only a prefix is compared, since some messages go on with a range or other detail.
			assertTrue(e.getMessage(), e.getMessage().startsWith(a[a.length - 1]));
		}
	}

	@Test
	public void badNeFileOrIncompleteTrioEndsWithItsMessage() throws IOException {
		String out = "out=" + tmp.getRoot() + "/x";
		byte[] trios = Files.readAllBytes(TRIOS);
		String[][] neAndMessage = {
			{"GEN NE\n0 100\n2 100\n", "ERROR: invalid line in nefile: 2 100"},
			{"GEN SIZE\n0 100\n", "ERROR: incorrect header line in nefile: GEN SIZE"},
			{"GEN NE\n", "ERROR: .ne file is empty"},
		};
		for (String[] a : neAndMessage) {
			File ne = tmp.newFile();
			Files.writeString(ne.toPath(), a[0]);
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> run(trios, MAP, "ne=" + ne, out));
			assertEquals(a[1], e.getMessage());
		}
		// Keeping only the first ten lines, joined without a final newline, cuts the input inside
		// a record, which must fail with the incomplete-trio message.
		byte[] partial = String.join("\n", Files.readAllLines(TRIOS).subList(0, 10))
				.getBytes(StandardCharsets.UTF_8);
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> run(partial, MAP, NE, out));
		assertTrue(e.getMessage(), e.getMessage().startsWith("Incomplete trio data: [21\t22"));
	}
}

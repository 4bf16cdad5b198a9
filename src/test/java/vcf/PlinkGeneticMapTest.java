/*
 * Checks that a genetic map parsed from PLINK-style text interpolates linearly within a
 * chromosome, extrapolates past its ends, and rejects bad input with a message naming the line or
 * chromosome.
 */
package vcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import beagleutil.ChromIds;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlinkGeneticMapTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PlinkGeneticMap map(String text) throws IOException {
		File file = tmp.newFile();
		Files.writeString(file.toPath(), text);
		return PlinkGeneticMap.fromPlinkMapFile(file);
	}

	@Test
	public void interpolatesInsideAndExtrapolatesBeyondTheEnds() throws IOException {
		// For m1 the points are (1000, 1.0), (2000, 3.0) and (4000, 3.5), with a blank line and m2
		// lines mixed in; 3000 gives 3.0 + 0.5 × 0.5 = 3.25, and 500 and 6000 follow the end
		// segments' slopes to 0.0 and 4.0.
		PlinkGeneticMap map = map("m1 a 1.0 1000\nm1 b 3.0 2000\n\nm2 c 0.0 100\n"
				+ "m1 c 3.5 4000\nm2 d 1.0 200\n");
		int chrom = ChromIds.instance().getIndex("m1");
		assertEquals(2.0, map.genPos(chrom, 1500), 1e-12);
		assertEquals(3.0, map.genPos(chrom, 2000), 1e-12);
		assertEquals(3.25, map.genPos(chrom, 3000), 1e-12);
		assertEquals(0.0, map.genPos(chrom, 500), 1e-12);
		assertEquals(4.0, map.genPos(chrom, 6000), 1e-12);
		assertEquals(0.5, map.genPos(ChromIds.instance().getIndex("m2"), 150), 1e-12);
		// m3 gets an index, but the map holds no positions for it, so lookup must fail.
		int missing = ChromIds.instance().getIndex("m3");
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> map.genPos(missing, 150));
		assertTrue(e.getMessage(), e.getMessage().startsWith("ERROR: genetic map has no"));
	}

	@Test
	public void invalidMapsEndWithAMessageNamingTheLineOrChromosome() {
		// The cases are a missing column, a non-numeric position, a falling base position, a
		// falling genetic position, and a chromosome with one line.
		String[][] textAndMessage = {
			{"x1 a 1.0 1000\nx1 b 2.0\n", "ERROR: invalid genetic map line: x1 b 2.0"},
			{"x1 a 1.0 1000\nx1 b 2.0 z\n", "ERROR: invalid genetic map line: x1 b 2.0 z"},
			{"x1 a 1.0 1000\nx1 b 2.0 900\n", "ERROR: genetic map positions out of order: x1 b 2.0 900"},
			{"x1 a 1.0 1000\nx1 b 0.5 2000\n", "ERROR: genetic map positions out of order: x1 b 0.5 2000"},
			{"x1 a 1.0 1000\nx2 b 0.5 2000\nx2 c 0.6 3000\n", "ERROR: genetic map has fewer than two positions for chromosome x1"},
		};
		for (String[] a : textAndMessage) {
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> map(a[0]));
			assertEquals(a[1], e.getMessage());
		}
	}
}

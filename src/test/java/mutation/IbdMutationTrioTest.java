/*
 * Checks that parsed counts land in the trio's own haplotype order and that bad mutation lines
 * fail with messages ending in the offending line. The map reads a base position in millions as
 * cM, and every record shares the same four segment lines.
 */
package mutation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import vcf.GeneticMap;

public class IbdMutationTrioTest {

	static final GeneticMap MAP = (chrom, pos) -> pos/1e6;

	static final String[] SEGMENTS = {
		"7 5 20 1000000 8000000",
		"7 9 20 2000000 8000000",
		"5 9 20 2000000 9000000",
		"7 5 20 2000000 8000000",
	};

	private static String[] record(String... mutationLines) {
		// copyOf pads the four segment lines to seven with nulls, and arraycopy fills slots 4 to 6
		// with the three mutation lines.
		String[] lines = java.util.Arrays.copyOf(SEGMENTS, 7);
		System.arraycopy(mutationLines, 0, lines, 4, 3);
		return lines;
	}

	@Test
	public void countsFollowTheTriosHapOrder() {
		// The lines come in hap order 9, 5, 7, yet the results must follow the trio's order 5, 7,
		// 9.
		IbdMutationTrio t = IbdMutationTrio.parse(record("9 300 3 4", "5 100 1 2", "7 200 5 6"),
				MAP);
		int[] haps = {5, 7, 9};
		int[][] expected = {{100, 1, 2}, {200, 5, 6}, {300, 3, 4}};
		for (int i=0; i<3; ++i) {
			assertEquals(haps[i], t.trio().hap(i));
			assertEquals(expected[i][0], t.mutLength(i));
			assertEquals(expected[i][1], t.mutCnt1(i));
			assertEquals(expected[i][2], t.mutCnt2(i));
		}
	}

	@Test
	public void invalidMutationLinesEndWithTheLine() {
		String[][] linesAndMessage = {
			{"9 300 3 4", "5 100 1 2", "8 200 5 6",
				"ERROR: mutation line does not name a remaining hap of the trio: 8 200 5 6"},
			{"9 300 3 4", "5 100 1 2", "9 200 5 6",
				"ERROR: mutation line does not name a remaining hap of the trio: 9 200 5 6"},
			{"9 300 3 4", "5 100 1", "7 200 5 6", "ERROR: invalid mutation line: 5 100 1"},
			{"9 300 3 4", "5 100 1 x", "7 200 5 6", "ERROR: invalid mutation line: 5 100 1 x"},
		};
		for (String[] a : linesAndMessage) {
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> IbdMutationTrio.parse(record(a[0], a[1], a[2]), MAP));
			assertEquals(a[3], e.getMessage());
		}
	}
}

/*
 * Checks IbdPattern.prob against hand-computed values and that the late-starting, early-ending
 * haplotype scores highest as outgroup.
 */
package mutation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IbdPatternTest {

	@Test
	public void hapThatStartsLateAndEndsEarlyIsMostLikelyTheOutgroup() {
		// hap 9 starts late and ends early; in hap order 5, 7, 9 it has index 2
		IbdTrio trio = IbdTrio.parse(new String[] {
			"5 7 20 1000000 9000000",
			"5 9 20 2000000 6000000",
			"7 9 20 2000000 6000000",
			"5 7 20 2000000 6000000"}, IbdMutationTrioTest.MAP);
		IbdPattern pattern = new IbdPattern(10, 10);
		// flanks of 1 and 3 cM around a 4 cM middle; g1=g2=1 gives T=5, and for og=2
		// r=3, R=2, for og=0 r=1, R=4
		assertEquals(9*Math.exp(-0.2)*4*Math.exp(-0.08), pattern.prob(trio, 2, 1, 1), 1e-12);
		assertEquals(Math.exp(-0.2)*16*Math.exp(-0.16), pattern.prob(trio, 0, 1, 1), 1e-12);
		// g1 and g2 each take 1, 4, 7 and 10, so sixteen grid points are compared, and og=2 must
		// beat both other choices at each.
		for (int g1=1; g1<=10; g1 += 3) {
			for (int g2=1; g2<=10; g2 += 3) {
				double p = pattern.prob(trio, 2, g1, g2);
				assertTrue(p > pattern.prob(trio, 0, g1, g2));
				assertTrue(p > pattern.prob(trio, 1, g1, g2));
			}
		}
	}
}

/*
 * Scores one trio under one outgroup choice and one (g1, g2) pair as a product of
 * rate-times-exponential densities: the drop events bounding the middle segment, no recombination
 * across it, and the end of each flank. Only the two maxima are stored, so one instance can score
 * any trio.
 */
package mutation;

/**
 * Probability of the IBD pattern of a trio given the generations g1, to the
 * common ancestor of the two haplotypes other than og, and g2, from that
 * ancestor to the common ancestor of all three.
 *
 * Over the middle segment, where all three haplotypes are IBD, the tree has
 * T = 3*g1 + 2*g2 meioses. A recombination drops haplotype h from the trio at
 * rate r(h) = g1 + 2*g2 if h is og, and g1 otherwise. The pair left behind
 * stays IBD over a flank that ends at rate R(h) = 2*g1 if the dropped h is
 * og, and 2*(g1+g2) otherwise. Rates are per Morgan.
 */
public class IbdPattern {

	private final int maxG1;
	private final int maxG2;

	/**
	 * @param maxG1 maximum number of generations to 1st common ancestor
	 * @param maxG2 maximum number of generations from 1st to 2nd common ancestor
	 */
	public IbdPattern(int maxG1, int maxG2) {
		// Both maxima must be at least 1, since prob accepts g values only from 1 upward.
		if (maxG1<1 || maxG2<1) {
			throw new IllegalArgumentException(maxG1 + " " + maxG2);
		}
		this.maxG1 = maxG1;
		this.maxG2 = maxG2;
	}

	/**
	 * Returns the probability density of the trio's left flank, middle
	 * segment and right flank lengths, given og, g1 and g2.
	 * @param trio the IBD trio
	 * @param og the index, in the trio's hap order, of the haplotype that
	 * joins the other two g2 generations before their common ancestor
	 * @param g1 generations to the first common ancestor, in 1..maxG1
	 * @param g2 generations from the first to the second common ancestor,
	 * in 1..maxG2
	 * @return the probability density of the IBD pattern
	 */
	public double prob(IbdTrio trio, int og, int g1, int g2) {
		if (g1<1 || g1>maxG1 || g2<1 || g2>maxG2) {
			throw new IndexOutOfBoundsException(g1 + " " + g2);
		}
		int d0 = trio.nonIbd0();
		int d2 = trio.nonIbd2();
		// Dividing by 100 turns cM into Morgans to match the per-Morgan rates.
		double x0 = trio.cmLength(0)/100;
		double x1 = trio.cmLength(1)/100;
		double x2 = trio.cmLength(2)/100;
		double flank0 = flankRate(d0, og, g1, g2);
		double flank2 = flankRate(d2, og, g1, g2);
		// For g1=g2=1 with nonIbd0 and nonIbd2 both equal to og, each drop rate is 3 and each
		// flank rate 2, so a 4 cM middle with flanks of 1 and 3 cM gives 9*exp(-0.2)*4*exp(-0.08).
		return dropRate(d0, og, g1, g2) * dropRate(d2, og, g1, g2) * Math.exp(-(3*g1 + 2*g2)*x1)
				* flank0*Math.exp(-flank0*x0) * flank2*Math.exp(-flank2*x2);
	}

	private static double dropRate(int h, int og, int g1, int g2) {
		return (h==og) ? g1 + 2*g2 : g1;
	}

	private static double flankRate(int h, int og, int g1, int g2) {
		return (h==og) ? 2*g1 : 2*(g1 + g2);
	}
}

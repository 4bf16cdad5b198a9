/*
 * Pairs a haplotype index with the start and end positions of one segment; all three fields are
 * final and set only by the constructor.
 */
package ibd;

/**
 * An immutable segment of a haplotype, from a start position to an end position.
 */
public final class HapSeg {

	private final int hap;
	private final int start;
	private final int end;

	/**
	 * Constructs a new haplotype segment.
	 * @param hap the haplotype index
	 * @param start the start position
	 * @param end the end position
	 */
	public HapSeg(int hap, int start, int end) {
		this.hap = hap;
		this.start = start;
		this.end = end;
	}

	/**
	 * The accessors return the constructor arguments unchanged.
	 */
	public int hap() {
		return hap;
	}

	public int start() {
		return start;
	}

	public int end() {
		return end;
	}

	/**
	 * Returns the haplotype, start and end, for example "[3: 100-400]".
	 */
	@Override
	public String toString() {
		return "[" + hap + ": " + start + "-" + end + "]";
	}
}

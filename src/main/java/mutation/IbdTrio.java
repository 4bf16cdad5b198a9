/*
 * Builds a trio of three haplotypes from pairwise IBD segment lines and checks that the segments
 * fit one pattern: two haplotype segments share a start and the third starts later, and two share
 * an end while the third ends earlier. parse takes, for each haplotype, its earliest start and
 * latest end over the pairs it appears in. It then passes the three segments to the constructor,
 * which validates them and sorts them by haplotype. The constructor also records which segment
 * starts latest and which ends earliest, and converts the four breakpoints into centimorgan
 * lengths.
 */
package mutation;

import beagleutil.ChromIds;

import blbutil.Const;
import blbutil.IntMap;
import blbutil.StringUtil;

import ibd.HapSeg;

import java.util.Arrays;
import java.util.Comparator;

import vcf.GeneticMap;

public class IbdTrio {

	private final HapSeg[] hapSegs;
	private final byte nonIbd0;
	private final byte nonIbd2;
	private final int[] pos;
	private final double[] cmLength;

	public IbdTrio(int chrom, HapSeg[] hapSegs, GeneticMap map) {
		// Validation runs on the caller's array before cloning; pos receives the four breakpoints
		// in increasing order.
		pos = checkHapSegs(hapSegs);
		this.hapSegs = hapSegs.clone();
		Arrays.sort(this.hapSegs, Comparator.comparing(hs -> hs.hap()));
		// Both indices refer to the sorted copy, so they stay consistent with hap(index) and
		// seg(index); values are 0 to 2, so the byte cast is lossless.
		this.nonIbd0 = (byte) maxStartIndex(this.hapSegs);
		this.nonIbd2 = (byte) minEndIndex(this.hapSegs);
		this.cmLength = cmDiff(chrom, pos, map);
	}

	/**
	 * Example: starts {100,100,250} and ends {400,900,900} pass and give {100,250,400,900}.
	 */
	private static int[] checkHapSegs(HapSeg[] hs) {
		if (hs.length != 3) {
			throw new IllegalArgumentException(String.valueOf(hs.length));
		}
		int[] starts = new int[hs.length];
		int[] ends = new int[hs.length];
		for (int j=0; j<hs.length; ++j) {
			starts[j] = hs[j].start();
			ends[j] = hs[j].end();
		}
		Arrays.sort(starts);
		Arrays.sort(ends);
		// With sorted starts, this requires exactly the two smallest to be equal and the largest
		// to differ.
		if (starts[0]!=starts[1] || starts[0]==starts[2]) {
			String s = "inconsistent starts: " + Const.nl + Arrays.toString(hs);
			throw new IllegalArgumentException(s);
		}
		// The last check requires the late start to fall strictly before the early end, so the
		// segments share an overlap.
		if (ends[1]!=ends[2] || ends[0]==ends[2] || starts[2]>=ends[0]) {
			String s = "inconsistent ends: " + Const.nl + Arrays.toString(hs);
			throw new IllegalArgumentException(s);
		}
		return new int[] {starts[0], starts[2], ends[0], ends[1]};
	}

	/**
	 * A strict comparison keeps the first index on ties, but validation already makes the later
	 * start unique.
	 */
	private static int maxStartIndex(HapSeg[] hs) {
		int maxStartIndex = 0;
		for (int j=1; j<hs.length; ++j) {
			if (hs[j].start()>hs[maxStartIndex].start()) {
				maxStartIndex = j;
			}
		}
		return maxStartIndex;
	}

	private static int minEndIndex(HapSeg[] hs) {
		int minEndIndex = 0;
		for (int j=1; j<hs.length; ++j) {
			if (hs[j].end()<hs[minEndIndex].end()) {
				minEndIndex = j;
			}
		}
		return minEndIndex;
	}

	/**
	 * Gives one genetic length per gap between consecutive breakpoints, so four positions yield
	 * three lengths.
	 */
	private static double[] cmDiff(int chrom, int[] pos, GeneticMap map) {
		double[] cmDiff = new double[pos.length-1];
		for (int j=1; j<pos.length; ++j) {
			double cmStart = map.genPos(chrom, pos[j-1]);
			double cmEnd = map.genPos(chrom, pos[j]);
			cmDiff[j-1] = cmEnd - cmStart;
		}
		return cmDiff;
	}

	public int hap(int index) {
		return hapSegs[index].hap();
	}

	public HapSeg seg(int index) {
		return hapSegs[index];
	}

	public int nonIbd0() {
		return nonIbd0;
	}

	public int nonIbd2() {
		return nonIbd2;
	}

	public int pos(int index) {
		return pos[index];
	}

	public double cmLength(int index) {
		return cmLength[index];
	}

	@Override
	public String toString() {
		// Writes one line per haplotype pair with the overlap of their segments, then the four
		// breakpoints tab-separated.
		StringBuilder sb = new StringBuilder();
		addSegment(sb, hapSegs[0], hapSegs[1]);
		addSegment(sb, hapSegs[0], hapSegs[2]);
		addSegment(sb, hapSegs[1], hapSegs[2]);
		for (int j=0; j<pos.length; ++j) {
			sb.append(pos[j]);
			sb.append(j<(pos.length-1) ? '\t' : Const.nl);
		}
		return sb.toString();
	}

	private static void addSegment(StringBuilder sb, HapSeg hs1, HapSeg hs2) {
		sb.append(hs1.hap());
		sb.append('\t');
		sb.append(hs2.hap());
		sb.append('\t');
		sb.append(Math.max(hs1.start(), hs2.start()));
		sb.append('\t');
		sb.append(Math.min(hs1.end(), hs2.end()));
		sb.append(Const.nl);
	}

	public static IbdTrio parse(String[] trioLines, GeneticMap map) {
		if (trioLines.length!=4) {
			throw new IllegalArgumentException(String.valueOf(trioLines.length));
		}
		int[][] trioFields = getFields(trioLines);
		// Per line, fields 0 and 1 are haplotypes, 2 is the chromosome index, and 3 and 4 are the
		// start and end.
		int chrom = trioFields[0][2];
		if (chrom != trioFields[1][2]) {
			throw new IllegalArgumentException("ERROR: inconsistent chromosome: " + trioLines[1]);
		}
		if (chrom != trioFields[2][2]) {
			throw new IllegalArgumentException("ERROR: inconsistent chromosome: " + trioLines[2]);
		}
		IntMap starts = new IntMap(3);
		IntMap ends = new IntMap(3);
		// All four lines are parsed and must have at least five fields, but only the first three
		// supply segments.
		for (int j=0; j<3; ++j) {
			int hap1 = trioFields[j][0];
			int hap2 = trioFields[j][1];
			int start = trioFields[j][3];
			int end = trioFields[j][4];
			recordStart(starts, hap1, start);
			recordStart(starts, hap2, start);
			recordEnd(ends, hap1, end);
			recordEnd(ends, hap2, end);
		}
		return new IbdTrio(chrom, hapSegments(starts, ends), map);
	}

	private static int[][] getFields(String[] trioLines) {
		int nFieldsPerLine = 5;
		ChromIds chromIds = ChromIds.instance();
		int[][] ia = new int[trioLines.length][nFieldsPerLine];
		for (int j=0; j<trioLines.length; ++j) {
			String[] sa = StringUtil.getFields(trioLines[j]);
			if (sa.length<nFieldsPerLine) {
				throw new IllegalArgumentException(trioLines[j]);
			}
			for (int k=0; k<nFieldsPerLine; ++k) {
				if (k==2) {
					ia[j][k] = chromIds.getIndex(sa[k]);
				}
				else {
					ia[j][k] = Integer.parseInt(sa[k]);
				}
			}
		}
		return ia;
	}

	private static void recordStart(IntMap starts, int hap, int start) {
		// The MAX_VALUE default makes the first start seen for a haplotype always stored.
		int oldStart = starts.get(hap,Integer.MAX_VALUE);
		if (start < oldStart) {
			starts.put(hap, start);
		}
	}

	private static void recordEnd(IntMap ends, int hap, int end) {
		int oldEnd = ends.get(hap, Integer.MIN_VALUE);
		if (end > oldEnd) {
			ends.put(hap, end);
		}
	}

	private static HapSeg[] hapSegments(IntMap starts, IntMap ends) {
		int n = 3;
		// A size of three means the pairs named exactly three distinct haplotypes.
		if (starts.size() != n) {
			throw new IllegalArgumentException(String.valueOf(starts.size()));
		}
		if (ends.size() != n) {
			throw new IllegalArgumentException(String.valueOf(ends.size()));
		}
		HapSeg[] hapSegs = new HapSeg[n];
		for (int j=0; j<n; ++j) {
			// Starts and ends were recorded for the same haplotypes, so each key found here also
			// has an end.
			int hap = starts.key(j);
			int start = starts.get(hap, Integer.MAX_VALUE);
			int end = ends.get(hap, Integer.MIN_VALUE);
			hapSegs[j] = new HapSeg(hap, start, end);
		}
		return hapSegs;
	}
}

/*
 * Reading takes two passes: fromPlinkMapFile groups each non-blank line's fields by chromosome
 * index in file order, and the constructor parses each group into parallel base-position and cM
 * arrays, checking their order. genPos then binary-searches a chromosome's base positions and
 * interpolates. Chromosome indices come from the shared ChromIds instance, so callers must pass
 * indices from that same instance.
 */
package vcf;

import beagleutil.ChromIds;

import blbutil.FileIt;
import blbutil.InputIt;
import blbutil.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A genetic map read from a PLINK map file. Each line has four
 * white-space-delimited fields: chromosome, marker id, genetic position
 * (cM) and base position. The lines of a chromosome are in order of base
 * position, and their genetic positions do not decrease. Genetic positions
 * are interpolated linearly between map positions, and extrapolated
 * linearly from the first two or last two map positions of a chromosome.
 */
public final class PlinkGeneticMap implements GeneticMap {

	private final Map<Integer, int[]> basePos = new HashMap<>();
	private final Map<Integer, double[]> cmPos = new HashMap<>();

	private PlinkGeneticMap(Map<Integer, List<String[]>> chromFields) {
		for (Map.Entry<Integer, List<String[]>> entry : chromFields.entrySet()) {
			List<String[]> fields = entry.getValue();
			// Two points are the fewest that define a line, which genPos needs for interpolation
			// and extrapolation.
			if (fields.size()<2) {
				throw new IllegalArgumentException("ERROR: genetic map has fewer than two"
						+ " positions for chromosome " + fields.get(0)[0]);
			}
			int[] pos = new int[fields.size()];
			double[] cm = new double[fields.size()];
			for (int j=0; j<pos.length; ++j) {
				String[] f = fields.get(j);
				try {
					cm[j] = Double.parseDouble(f[2]);
					pos[j] = Integer.parseInt(f[3]);
				}
				catch (NumberFormatException e) {
					throw new IllegalArgumentException("ERROR: invalid genetic map line: "
							+ String.join(" ", f));
				}
				// Base positions must strictly increase, which binarySearch and the nonzero
				// divisor in genPos rely on; equal cM values are allowed and give flat stretches.
				if (j>0 && (pos[j]<=pos[j-1] || cm[j]<cm[j-1])) {
					throw new IllegalArgumentException("ERROR: genetic map positions out of"
							+ " order: " + String.join(" ", f));
				}
			}
			basePos.put(entry.getKey(), pos);
			cmPos.put(entry.getKey(), cm);
		}
	}

	/**
	 * Returns the genetic map read from the specified PLINK map file, which
	 * may be gzip-compressed. Blank lines are ignored.
	 * @param file a PLINK map file
	 * @return the genetic map
	 * @throws IllegalArgumentException if a line has fewer than four fields,
	 * a position does not parse, positions are out of order, or a chromosome
	 * has fewer than two positions
	 */
	public static PlinkGeneticMap fromPlinkMapFile(File file) {
		ChromIds chromIds = ChromIds.instance();
		Map<Integer, List<String[]>> chromFields = new HashMap<>();
		// try-with-resources closes the input even when a line throws.
		try (FileIt<String> it = InputIt.fromGzipFile(file)) {
			while (it.hasNext()) {
				String line = it.next();
				String[] fields = StringUtil.getFields(line);
				if (fields.length>0) {
					if (fields.length<4) {
						throw new IllegalArgumentException("ERROR: invalid genetic map line: " + line);
					}
					// Fields after the fourth are kept but never read.
					chromFields.computeIfAbsent(chromIds.getIndex(fields[0]),
							k -> new ArrayList<>()).add(fields);
				}
			}
		}
		return new PlinkGeneticMap(chromFields);
	}

	@Override
	public double genPos(int chrom, int pos) {
		int[] bp = basePos.get(chrom);
		if (bp==null) {
			throw new IllegalArgumentException("ERROR: genetic map has no positions for"
					+ " chromosome with index " + chrom);
		}
		double[] cm = cmPos.get(chrom);
		int index = Arrays.binarySearch(bp, pos);
		if (index>=0) {
			return cm[index];
		}
		// The insertion point, kept within 1..bp.length-1, is the upper of the two map
		// positions used, so positions beyond either end use the two nearest map positions.
		int b = Math.min(Math.max(-index-1, 1), bp.length-1);
		int a = b-1;
		// For base positions 100, 200, 300 at 1, 2, 4 cM: 250 gives 2 + 2*0.5 = 3, 50 gives 1 +
		// 1*(-0.5) = 0.5, and 400 gives 2 + 2*2 = 6.
		return cm[a] + (cm[b]-cm[a])*((double) (pos-bp[a])/(bp[b]-bp[a]));
	}
}

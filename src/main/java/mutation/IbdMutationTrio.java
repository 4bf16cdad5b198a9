/*
 * Builds a trio record in two steps: IbdTrio.parse reads the first four lines, then each later
 * line is matched by its haplotype number to a slot of that trio and fills the three count arrays
 * at that slot. The arrays are written only during parse and read through index getters, so slot i
 * always refers to trio().hap(i).
 */
package mutation;

import blbutil.StringUtil;

import java.util.Arrays;

import vcf.GeneticMap;

/**
 * An IBD trio with the mutation counts of its three haplotypes. Index i of
 * {@code mutLength(i)}, {@code mutCnt1(i)} and {@code mutCnt2(i)} is the
 * index of the haplotype {@code trio().hap(i)}.
 */
public class IbdMutationTrio {

	private final IbdTrio trio;
	private final int[] mutLength = new int[3];
	private final int[] mutCnt1 = new int[3];
	private final int[] mutCnt2 = new int[3];

	private IbdMutationTrio(IbdTrio trio) {
		this.trio = trio;
	}

	/**
	 * Returns the trio parsed from seven lines. Lines 1-4 are the lines that
	 * {@code IbdTrio.parse} takes. Lines 5-7, in any order, have one line for
	 * each haplotype of the trio: "hap length count1 count2", where length is
	 * the number of base pairs in which the counts were made, and count1 and
	 * count2 are the counts in the first and second bins.
	 * @param lines the seven lines of the trio record
	 * @param map the genetic map
	 * @return the trio
	 * @throws IllegalArgumentException if a line is invalid, or the
	 * mutation lines do not name each haplotype of the trio once
	 */
	public static IbdMutationTrio parse(String[] lines, GeneticMap map) {
		IbdMutationTrio mutTrio = new IbdMutationTrio(
				IbdTrio.parse(Arrays.copyOf(lines, 4), map));
		boolean[] isSet = new boolean[3];
		for (int j=4; j<lines.length; ++j) {
			int[] values = mutationFields(lines[j]);
			int index = -1;
			// Finds the slot whose haplotype equals the line's first field; for trio haps 5, 7, 9
			// a line starting "9" goes to slot 2.
			for (int i=0; i<3; ++i) {
				if (mutTrio.trio.hap(i)==values[0]) {
					index = i;
				}
			}
			// isSet rejects a second line for a haplotype already filled, and index -1 rejects a
			// haplotype outside the trio.
			if (index<0 || isSet[index]) {
				throw new IllegalArgumentException("ERROR: mutation line does not name a"
						+ " remaining hap of the trio: " + lines[j]);
			}
			isSet[index] = true;
			mutTrio.mutLength[index] = values[1];
			mutTrio.mutCnt1[index] = values[2];
			mutTrio.mutCnt2[index] = values[3];
		}
		return mutTrio;
	}

	private static int[] mutationFields(String line) {
		String[] fields = StringUtil.getFields(line);
		int[] values = new int[4];
		try {
			// Too few fields go through the same catch as a parse failure, so both give one
			// message; fields after the fourth are ignored.
			if (fields.length<values.length) {
				throw new NumberFormatException();
			}
			for (int j=0; j<values.length; ++j) {
				values[j] = Integer.parseInt(fields[j]);
			}
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("ERROR: invalid mutation line: " + line);
		}
		return values;
	}

	public IbdTrio trio() {
		return trio;
	}

	public int mutLength(int index) {
		return mutLength[index];
	}

	public int mutCnt1(int index) {
		return mutCnt1[index];
	}

	public int mutCnt2(int index) {
		return mutCnt2[index];
	}
}

package vcf;

/**
 * A map from base positions to genetic positions.
 */
public interface GeneticMap {

	/**
	 * Returns the genetic position, in cM, of the base position.
	 * @param chrom the {@code beagleutil.ChromIds} index of the chromosome
	 * @param pos a base position
	 * @return the genetic position in cM
	 * @throws IllegalArgumentException if the map has no such chromosome
	 */
	double genPos(int chrom, int pos);
}

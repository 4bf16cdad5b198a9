package mutation;

/**
 * Table of probabilities for pairs of generation counts (g1, g2), built from a per-generation ne
 * array.
 */
public class ProbTMRCA {

    private final double [][] probs;  // probs[g2][g1] given ne[g1+g2]

    /**
     * given effective population size at g-th generation ne[g]
     * @param maxG1 maximum number of generations to 1st common ancestor
     * @param maxG2 maximum number of generations from 1st to 2nd common ancestor
     * @param ne effective population size for each generation.  The
     *   length of 'ne' must be at least maxG1 + maxG2 + 2
    */
    public ProbTMRCA(int maxG1, int maxG2, double [] ne) {
        if (maxG1<1 || maxG2<1 || ne.length < maxG1+maxG2+2) {
            throw new IllegalArgumentException(String.valueOf(ne.length));
        }
        for (int j=1; j<ne.length; ++j) {
            if (ne[j]<0 || Double.isFinite(ne[j])==false) {
                throw new IllegalArgumentException(String.valueOf(ne[j]));
            }
        }

        // Row 0 and column 0 stay 0.0, so pTMRCA returns 0 whenever g1 or g2 is 0.
        probs = new double[maxG2+1][maxG1+1];

        double prod1 = 1;
        for (int g1=1; g1<=maxG1; ++g1) {
            // For example, ne=5000 gives p=1.0e-4.
            double p = 0.5/ne[g1];
            double dInvS1 = prod1*p*(1-p);
            // prod1 is updated after dInvS1 is taken, so generation g1 uses only the factors of
            // earlier generations.
            prod1 *= (1-p)*(1-2*p);
            double prod2 = 1;
            for (int g2=1; g2<=maxG2; ++g2) {
                p = 0.5/ne[g1+g2];
                probs[g2][g1] = dInvS1*prod2*p;
                prod2 *= (1-p);
            }
        }
    }

    public int maxG1() {
        return probs[0].length-1;
    }

    public int maxG2() {
        return probs.length-1;
    }

    /**
     * g1 must lie in 0..maxG1() and g2 in 0..maxG2(); other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public double pTMRCA(int g1, int g2) {
        return probs[g2][g1];
    }
}

package mutation;

import blbutil.FileIt;
import blbutil.FileUtil;
import blbutil.InputIt;
import blbutil.StringUtil;
import blbutil.Utilities;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vcf.GeneticMap;
import vcf.PlinkGeneticMap;

public class MutMain {

	public static final String PROGRAM = "addGC.v3.jar";
	public static final String COPYRIGHT = "Copyright (C) 2016 Jane Q. Sample";

	private final MutPar par;
	private final int nG1;
	private final int nG2;
	private final double theta1;
	private final double theta2;
	private final double[] ne;
	private final int stage;
	private final ProbTMRCA probTMRCA;
	private final IbdPattern ibdPattern;

	public static void main(String[] args) {
		// Fixes number formatting and parsing to the US locale, whatever the host setting.
		Locale.setDefault(Locale.US);
		if (args.length==0) {
			Utilities.exit(MutPar.usage());
		}
		long startNanoTime = System.nanoTime();
		MutPar par = new MutPar(args);
		// This must be set before anything uses the common ForkJoinPool, because the pool reads
		// the property only when it is created. The parallel streams in run depend on it.
		System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism",
				String.valueOf(par.nthreads()));
		try (PrintWriter log = FileUtil.printWriter(new File(par.out() + ".log"))) {
			MutOutput.printStartInfo(par, log);
			MutMain main = new MutMain(par, log);
			GeneticMap map = map(par);
			FileIt<String> it = InputIt.fromStdIn();
			IbdMutationTrio[] trios = readTrioData(it, map, log);
			main.run(trios, log);
			MutOutput.printEndInfo(startNanoTime, log);
		}
	}

	private static GeneticMap map(MutPar par) {
		// Without a map file this returns null, and that null map is passed on to trio parsing.
		if (par.map() == null) {
			return null;
		}
		else {
			return PlinkGeneticMap.fromPlinkMapFile(par.map());
		}
	}

	public MutMain(MutPar par, PrintWriter log) {
		this.par = par;
		this.nG1 = par.ng1();
		this.nG2 = par.ng2();
		this.theta1 = par.theta1();
		this.theta2 = par.theta2();
		this.stage = par.stage();
		this.ne = ne(par.ne(), par.ng1(), par.ng2());
		this.probTMRCA = new ProbTMRCA(par.ng1(), par.ng2(), ne);
		this.ibdPattern = new IbdPattern(par.ng1(), par.ng2());
	}

	private void run(IbdMutationTrio[] trios, PrintWriter logOut) {
		// Stage 2 reduces mu and err1 to {0} and stage 1 reduces err2, so those grid axes have
		// length one.
		double[] mu = mu(par.mu_start(), par.mu_end(), par.mu_step(), par.stage());
		double[] gc = gc(par.gc_start(), par.gc_end(), par.gc_step());
		double[] err1 = err1(par.err1_start(), par.err1_end(), par.err1_ratio(), par.stage());
		double[] err2 = err2(par.err2_start(), par.err2_end(), par.err2_ratio(), par.stage());
		double[][][][] logLike = new double[err1.length][err2.length][gc.length][mu.length];

		// loop through all possible parameter values
		for (int j=0; j<err1.length; ++j) {
			for (int q=0; q<err2.length; ++q) {
				for (int w=0; w<gc.length; ++w) {
					for (int k=0; k<mu.length; ++k) {
						double e1 = err1[j];
						double e2 = err2[q];
						double h = gc[w];
						double m = mu[k];
						// Trios are treated as independent, so the total is the sum of per-trio
						// log-likelihoods. With no trios the total is 0.
						logLike[j][q][w][k] = Arrays.stream(trios).parallel()
								.mapToDouble(trio -> logLikelihood(e1, e2, h, m, trio)).sum();
					}
				}
			}
		}

		File likeFile = new File(par.out() + ".like");
		try (PrintWriter likeOut = FileUtil.printWriter(likeFile)) {
			MutOutput.printResults(err1, err2, gc, mu, logLike, likeOut, logOut);
		}
	}

	/**
	 * Sums over the three values of og and over every g1 in 1..nG1 and g2 in 1..nG2. Each
	 * mutation-count probability is weighted by the IBD-pattern and TMRCA probabilities. A zero
	 * total gives a log of negative infinity.
	 */
	private double logLikelihood(double err1, double err2, double gc, double mu,
			IbdMutationTrio mutationTrio) {
		double prob = 0;
		IbdTrio ibdTrio = mutationTrio.trio();
		for (int og=0; og<3; ++og) {
			for (int g2=1; g2<=nG2; ++g2) {
				for (int g1=1; g1<=nG1; ++g1) {
					double a1 = pMutPattern(mutationTrio, g1, g2, mu, gc, theta1, theta2,
							err1, err2, og, stage);
					double a2 = ibdPattern.prob(ibdTrio, og, g1, g2);
					double a3 = probTMRCA.pTMRCA(g1, g2);
					prob += a1*a2*a3;
				}
			}
		}
		return Math.log(prob);
	}

	private static double[] ne(File neFile, int nG1, int nG2) {
		// The array is indexed by generation, 0 through nG1+nG2+1. Example: nG1=3 and nG2=2 give
		// seven entries; if the file lists only generations 0 to 3, entries 4 to 6 copy generation
		// 3. Lines past the last needed generation are not read.
		double[] ne = new double[nG1 + nG2 + 2];
		int index = 0;
		try (FileIt<String> neIt = InputIt.fromGzipFile(neFile)) {
			readNeHeader(neIt);
			while (neIt.hasNext() && index<ne.length) {
				String line = neIt.next().trim();
				if (line.length()>0) {
					String[] fields = StringUtil.getFields(line, 3);
					if (fields.length<2) {
						String s = "ERROR: invalid line in nefile: " + line;
						throw new IllegalArgumentException(s);
					}
					else {
						int gen = Integer.parseInt(fields[0]);
						double neValue = Double.parseDouble(fields[1]);
						// Generations must appear in order from 0 with no gaps, and Ne must be finite
						// and non-negative.
						if (gen!=index || !Double.isFinite(neValue) || neValue<0.0) {
							String s = "ERROR: invalid line in nefile: " + line;
							throw new IllegalArgumentException(s);
						}
						ne[index++] = neValue;
					}
				}
			}
		}
		if (index == 0) {
			String s = "ERROR: missing data lines in .ne file";
			throw new IllegalArgumentException(s);
		}
		double lastNeValue = ne[index-1];
		while (index<ne.length) {
			ne[index++] = lastNeValue;
		}
		return ne;
	}

	private static void readNeHeader(FileIt<String> neIt) {
		// A file with no lines at all skips the header check and is rejected later, because no
		// data lines are read.
		if (neIt.hasNext()) {
			String header = neIt.next();
			String[] fields = StringUtil.getFields(header, 3);
			if (fields.length<2 || !fields[0].equals("GEN") || !fields[1].equals("NE")) {
				String s = "ERROR: incorrect header line in nefile: " + header;
				throw new IllegalArgumentException(s);
			}
			if (!neIt.hasNext()) {
				String s = "ERROR: .ne file is empty";
				throw new IllegalArgumentException(s);
			}
		}
	}

	/**
	 * Returns an array of values beginning with {@code start}, with {@code step}
	 * between successive values, and whose last value is not less than {@code end}.
	 * If {@code stage == 2}, then an array with the single value {@code 0} is returned.
	 *
	 * @param start the start value
	 * @param end the end value
	 * @param step the step value
	 * @param stage the stage
	 * @return the array
	 */
	private static double[] mu(double start, double end, double step, int stage) {
		if (stage==2) {
			return new double[] {0};
		}
		else {
			// Example: start 1, end 2 and step 0.3 give 1+ceil(3.33)=5 values, 1 to 2.2, so the
			// last value may overshoot end.
			double[] da = new double[1 + (int) Math.ceil((end-start)/step)];
			for (int j=0; j<da.length; ++j) {
				da[j] = start + j*step;
			}
			return da;
		}
	}

	/**
	 * Returns an array of values beginning with {@code start}, with {@code step}
	 * between successive values, and whose last value is not less than {@code end}.
	 *
	 * @param start the start value
	 * @param end the end value
	 * @param step the step value
	 * @return the array
	 */
	private static double[] gc(double start, double end, double step) {
		double[] da = new double[1 + (int) Math.ceil((end-start)/step)];
		for (int j=0; j<da.length; ++j) {
			da[j] = start + j*step;
		}
		return da;
	}

	/**
	 * Returns an array of values beginning with {@code start}, with factor
	 * {@code ratio} between successive values, and with no more values than
	 * fit up to {@code end}. If {@code start==0} or {@code stage==2}, then an
	 * array with the single value {@code 0} is returned.
	 *
	 * @param start the start value
	 * @param end the end value
	 * @param ratio the ratio between successive values
	 * @param stage the stage
	 * @return the array
	 */
	private static double[] err1(double start, double end, double ratio, int stage) {
		if (start==0 || stage==2) {
			return new double[] {0.0};
		}
		double a = Math.log(end/start);
		double b = Math.log(ratio);
		// Example: start 1, end 10 and ratio 2 give 1+floor(3.32)=4 values (1, 2, 4, 8), which
		// never pass end.
		double[] da = new double[1 + (int) Math.floor(a/b)];
		da[0] = start;
		for (int j=1; j<da.length; ++j) {
			da[j] = ratio*da[j-1];
		}
		return da;
	}

	/**
	 * Returns an array of values beginning with {@code start}, with factor
	 * {@code ratio} between successive values, and with no more values than
	 * fit up to {@code end}. If {@code start==0} or {@code stage==1}, then an
	 * array with the single value {@code 0} is returned.
	 *
	 * @param start the start value
	 * @param end the end value
	 * @param ratio the ratio between successive values
	 * @param stage the stage
	 * @return the array
	 */
	private static double[] err2(double start, double end, double ratio, int stage) {
		if (start==0 || stage==1) {
			return new double[] {0.0};
		}
		double a = Math.log(end/start);
		double b = Math.log(ratio);
		double[] da = new double[1 + (int) Math.floor(a/b)];
		da[0] = start;
		for (int j=1; j<da.length; ++j) {
			da[j] = ratio*da[j-1];
		}
		return da;
	}

	/**
	 * Returns the probability of the observed mutation counts in
	 * {@code mutTrio}, modelled as Poisson counts, given the values
	 * of the model parameters.
	 * @param mutTrio the trio with its mutation counts
	 * @param g1 the first generation count
	 * @param g2 the second generation count
	 * @param mu the mutation rate
	 * @param gc the gene conversion rate
	 * @param theta1 the first heterozygosity
	 * @param theta2 the second heterozygosity
	 * @param err1 the first error rate
	 * @param err2 the second error rate
	 * @param og the origin index
	 * @param stage the stage
	 * @return the probability of the observed mutation counts
	 */
	private static double pMutPattern(IbdMutationTrio mutTrio, int g1, int g2, double mu,
			 double gc, double theta1, double theta2, double err1, double err2, int og,
			 int stage) {
		// Stage 1 uses only the first counts and rates. Stage 2 uses only the second, with no mu
		// term. Any other stage multiplies both sets together.
		if (stage == 1) {
			int index = og;
			// The segment at og gets the terms in g2 plus the shared (g1+g2) term. The other two,
			// visited as og+1 and og+2 mod 3, share one rate in g1 alone, so their order does not
			// affect the product.
			double lambda = mutTrio.mutLength(index)*((mu+gc*theta1)*g2 + gc*theta1*(g1+g2) + err1);
			double value = poisson(lambda, mutTrio.mutCnt1(og));
			index = (index+1)%3;
			lambda = mutTrio.mutLength(index)*(gc*theta1*g1 + err1);
			value *= poisson(lambda, mutTrio.mutCnt1(index));
			index = (index+1)%3;
			lambda = mutTrio.mutLength(index)*(gc*theta1*g1 + err1);
			value *= poisson(lambda, mutTrio.mutCnt1(index));
			return value;
		}
		else if (stage == 2) {
			int index = og;
			double lambda = mutTrio.mutLength(index)*(gc*theta2*g2 + gc*theta2*(g1+g2) + err2);
			double value = poisson(lambda, mutTrio.mutCnt2(og));
			index = (index+1)%3;
			lambda = mutTrio.mutLength(index)*(gc*theta2*g1 + err2);
			value *= poisson(lambda, mutTrio.mutCnt2(index));
			index = (index+1)%3;
			lambda = mutTrio.mutLength(index)*(gc*theta2*g1 + err2);
			value *= poisson(lambda, mutTrio.mutCnt2(index));
			return value;
		}
		else {
			int index = og;
			double lambda = mutTrio.mutLength(index)*((mu+gc*theta1)*g2 + gc*theta1*(g1+g2) + err1);
			double value = poisson(lambda, mutTrio.mutCnt1(og));
			lambda = mutTrio.mutLength(index)*(gc*theta2*g2 + gc*theta2*(g1+g2) + err2);
			value *= poisson(lambda, mutTrio.mutCnt2(og));
			index = (index+1)%3;
			lambda = mutTrio.mutLength(index)*(gc*theta1*g1 + err1);
			value *= poisson(lambda, mutTrio.mutCnt1(index));
			lambda = mutTrio.mutLength(index)*(gc*theta2*g1 + err2);
			value *= poisson(lambda, mutTrio.mutCnt2(index));
			index = (index+1)%3;
			lambda = mutTrio.mutLength(index)*(gc*theta1*g1 + err1);
			value *= poisson(lambda, mutTrio.mutCnt1(index));
			lambda = mutTrio.mutLength(index)*(gc*theta2*g1 + err2);
			value *= poisson(lambda, mutTrio.mutCnt2(index));
			return value;
		}
	}

	private static double poisson(double lambda, int n) {
		if (lambda==0) {
			return (n==0) ? 1.0 : 0.0;
		}
		else {
			return Math.exp(-lambda)*Math.pow(lambda,n)/factorial(n);
		}
	}

	/**
	 * This is computed in double, so n above 170 overflows to infinity; n below 2 gives 1.
	 */
	private static double factorial(int n) {
		return (n<2) ? 1 : n*factorial(n-1);
	}

	private static IbdMutationTrio[] readTrioData(FileIt<String> it, GeneticMap map,
			PrintWriter log) {
		long startNanoTime = System.nanoTime();
		List<IbdMutationTrio> list = new ArrayList<>(100);
		String[] buffer = new String[7];
		// Blank lines are skipped, so each trio is the next seven non-blank lines regardless of
		// spacing. A trailing partial group is an error, and empty input yields no trios. The same
		// buffer is refilled for every trio.
		while (it.hasNext()) {
			int index = 0;
			while (index<buffer.length && it.hasNext()) {
				String line = it.next().trim();
				if (line.length()>0) {
					buffer[index++] = line;
				}
			}
			if (index == buffer.length) {
				IbdMutationTrio trio = IbdMutationTrio.parse(buffer, map);
				list.add(trio);
			}
			else if (index>0) {
				String s = "Incomplete trio data: " + Arrays.toString(Arrays.copyOf(buffer, index));
				throw new IllegalArgumentException(s);
			}
		}
		MutOutput.printIbdInfo(startNanoTime, list.size(), log);
		return list.toArray(new IbdMutationTrio[0]);
	}
}

/*
 * Formats the program's reports: a start banner with memory, start time and the parsed parameters;
 * the elapsed time and trio count after the input is read; the full likelihood grid with its best
 * row; and the closing timing lines. printResults walks a four-level log-likelihood array indexed
 * [err1][err2][gc][mu]. It writes every grid point as a tab-separated row to the likelihood writer
 * while tracking the largest value, then sends only that best row to the log. The other reports go
 * to the log through Utilities.duoPrint or duoPrintln. Both DecimalFormat instances are static and
 * shared by every call, and DecimalFormat is not synchronized, so formatting must stay on one
 * thread at a time.
 */
package mutation;

import blbutil.Const;
import blbutil.Utilities;

import java.io.PrintWriter;
import java.text.DecimalFormat;

class MutOutput {

    /**
     * Scientific pattern with one integer digit and one to three fraction digits, so 1.25e-8
     * prints as "1.25E-8" and 0.0 prints as "0.0E0".
     */
    private static final DecimalFormat DFE3 = new DecimalFormat("0.0##E0");
    /**
     * Always six fraction digits, so -1234.5 prints as "-1.234500E3"; it is used only for
     * log-likelihoods.
     */
    private static final DecimalFormat DFE6 = new DecimalFormat("0.000000E0");

    private MutOutput() {
        // private constructor prevents instantiation
    }

    /**
     * Builds the whole banner in one buffer so that it is written to the log in a single duoPrint
     * call.
     */
    static void printStartInfo(MutPar par, PrintWriter log) {
        StringBuilder sb = new StringBuilder(300);
        long maxMemory = Runtime.getRuntime().maxMemory();
        sb.append("Program           :  ");
        sb.append(MutMain.PROGRAM);
        sb.append(Const.nl);
        sb.append("Author            :  ");
        sb.append("Copyright (C) 2016 Alex Example");
        sb.append(Const.nl);
        sb.append("Available memory  :  ");
        // Runtime reports Long.MAX_VALUE when the heap has no limit, so that value gets a text
        // marker instead of a size.
        if (maxMemory != Long.MAX_VALUE) {
            // Integer division truncates: 2147483648 bytes / 1048576 gives 2048 MB, and anything
            // under 1 MB shows as 0.
            long maxMb = maxMemory/(1024*1024);
            sb.append(maxMb);
            sb.append(" MB");
        }
        else {
            sb.append("[no limit])");
        }
        sb.append(Const.nl);
        sb.append("Start Time        :  ");
        sb.append(Utilities.timeStamp());
        sb.append(Const.nl);
        sb.append(Const.nl);
        sb.append(currentParameters(par));
        sb.append(Const.nl);
        Utilities.duoPrint(log, sb);
    }

    /**
     * Writes one "name : value" line per parameter using StringBuilder's default conversions, so
     * File values print as their paths and doubles in Double.toString form, for example 1.21E-8.
     */
    private static String currentParameters(MutPar par) {
        StringBuilder sb = new StringBuilder(150);
        sb.append("Parameters");
        sb.append(Const.nl);
        sb.append("  map             :  ");
        sb.append(par.map());
        sb.append(Const.nl);
        sb.append("  out             :  ");
        sb.append(par.out());
        sb.append(Const.nl);
        sb.append("  ne              :  ");
        sb.append(par.ne());
        sb.append(Const.nl);
        sb.append("  ng1             :  ");
        sb.append(par.ng1());
        sb.append(Const.nl);
        sb.append("  ng2             :  ");
        sb.append(par.ng2());
        sb.append(Const.nl);
        sb.append("  mu.start        :  ");
        sb.append(par.mu_start());
        sb.append(Const.nl);
        sb.append("  mu.end          :  ");
        sb.append(par.mu_end());
        sb.append(Const.nl);
        sb.append("  mu.step         :  ");
        sb.append(par.mu_step());
        sb.append(Const.nl);
        sb.append("  gc.start  bgh        :  ");
        sb.append(par.gc_start());
        sb.append(Const.nl);
        sb.append("  gc.end         :  ");
        sb.append(par.gc_end());
        sb.append(Const.nl);
        sb.append("  gc.step         :  ");
        sb.append(par.gc_step());
        sb.append(Const.nl);
        sb.append("  theta1             :  ");
        sb.append(par.theta1());
        sb.append(Const.nl);
        sb.append("  theta2             :  ");
        sb.append(par.theta2());
        sb.append(Const.nl);
        sb.append("  err1.start       :  ");
        sb.append(par.err1_start());
        sb.append(Const.nl);
        sb.append("  err1.end         :  ");
        sb.append(par.err1_end());
        sb.append(Const.nl);
        sb.append("  err1.ratio       :  ");
        sb.append(par.err1_ratio());
        sb.append(Const.nl);
        sb.append("  err2.start       :  ");
        sb.append(par.err2_start());
        sb.append(Const.nl);
        sb.append("  err2.end         :  ");
        sb.append(par.err2_end());
        sb.append(Const.nl);
        sb.append("  err2.ratio       :  ");
        sb.append(par.err2_ratio());
        sb.append(Const.nl);
        sb.append("  stage       :  ");
        sb.append(par.stage());
        sb.append(Const.nl);
        sb.append("  nthreads        :  ");
        sb.append(par.nthreads());
        sb.append(Const.nl);
        return sb.toString();
    }
    
    /**
     * startNanos must come from System.nanoTime(); the elapsed time is measured at the moment of
     * this call.
     */
    static void printIbdInfo(long startNanos, int nTrios, PrintWriter log) {
        long elapsedNanos = System.nanoTime() - startNanos;
        StringBuilder sb = new StringBuilder(300);
        sb.append("Read trio data");
        sb.append(Const.nl);
        sb.append("Elapsed time      : ");
        sb.append(Utilities.elapsedNanos(elapsedNanos));
        sb.append(Const.nl);
        sb.append("IBD Trio count    : ");
        sb.append(nTrios);
        sb.append(Const.nl);
        Utilities.duoPrint(log, sb);
    }
    
    /**
     * The four value arrays must match logLike's dimensions in order [err1][err2][gc][mu]. If any
     * of them is empty, the loops never run and the final lookup at index 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    static void printResults(double [] err1, double [] err2, 
            double [] gc, double [] mu, double [][][][] logLike, 
            PrintWriter likeOut, PrintWriter log) {        
        // Only a starting capacity; the builder grows as rows are added.
        StringBuilder sb = new StringBuilder(20*logLike.length); // estimate
        int maxMuIndex = 0;
        int maxGcIndex = 0;
        int maxErr1Index = 0;
        int maxErr2Index = 0;
        appendHeader(sb);
        for (int j=0; j<err1.length; ++j) {
            for (int q=0; q<err2.length; ++q) {
                for (int w=0; w<gc.length; ++w) {
                    for (int k=0; k<mu.length; ++k) {
                        // The strict comparison keeps the first maximum in loop order when values
                        // tie, with mu varying fastest and err1 slowest.
                        if (logLike[j][q][w][k] > 
                                logLike[maxErr1Index][maxErr2Index][maxGcIndex][maxMuIndex]) {
                            maxErr1Index = j;
                            maxErr2Index = q;
                            maxGcIndex = w; 
                            maxMuIndex = k;
                        }
                        appendLine(sb, err1[j], err2[q], 
                                gc[w], mu[k], logLike[j][q][w][k]);
                    }
                }
            }
        } 
        // The full grid goes only to likeOut; the log receives just the maximum-likelihood block
        // below.
        likeOut.print(sb);
        // Clears the buffer so that it can be reused for the summary block.
        sb.setLength(0);
        sb.append(Const.nl);
        sb.append("max_likelihood_estimate:");
        sb.append(Const.nl);
        appendHeader(sb);
        appendLine(sb, err1[maxErr1Index], err2[maxErr2Index], 
                gc[maxGcIndex], mu[maxMuIndex],
                logLike[maxErr1Index][maxErr2Index][maxGcIndex][maxMuIndex]);
        Utilities.duoPrint(log,sb);
    }    
    
    /**
     * The column order here must match the argument order of appendLine.
     */
    private static void appendHeader(StringBuilder sb) {
        sb.append("err1"); sb.append('\t');
        sb.append("err2"); sb.append('\t');
        sb.append("gc"); sb.append('\t');
        sb.append("mu"); sb.append('\t');
        sb.append("log.likelihood"); sb.append(Const.nl);
    }
    
    private static void appendLine(StringBuilder sb, double err1, double err2, double gc, double mu, 
            double logLike) {
        sb.append(DFE3.format(err1)); sb.append('\t');
        sb.append(DFE3.format(err2)); sb.append('\t');
        sb.append(DFE3.format(gc)); sb.append('\t');
        sb.append(DFE3.format(mu)); sb.append('\t');
        // The log-likelihood goes through format so that infinite or NaN values print in
        // Double.toString form.
        sb.append(format(DFE6, logLike));
        sb.append(Const.nl);        
    }
    
    /**
     * Uses duoPrintln because the end-time line has no trailing newline of its own.
     */
    static void printEndInfo(long startNanoTime, PrintWriter log) {
        long elapsedNanoTime = System.nanoTime() - startNanoTime;
        StringBuilder sb = new StringBuilder(300);
        sb.append(Const.nl);
        sb.append("Elapsed Time      :  ");
        sb.append(Utilities.elapsedNanos(elapsedNanoTime));
        sb.append(Const.nl);
        sb.append("End Time          :  ");
        sb.append(Utilities.timeStamp());
        Utilities.duoPrintln(log, sb);
    }

    /**
     * Finite values use the given pattern; others bypass DecimalFormat, so
     * Double.NEGATIVE_INFINITY prints as "-Infinity".
     */
    private static String format(DecimalFormat decFormat, double d) {
        if (Double.isFinite(d)) {
            return decFormat.format(d);
        }
        else {
            return String.valueOf(d);
        }
    }
}

/*
 * Turns the command-line key=value arguments into an immutable set of run parameters. The
 * constructor reads each key with Validate, giving it a default and an allowed range. It then
 * requires start <= end for the mu, gc, err1 and err2 ranges. Finally it passes the leftover map
 * to Validate.confirmEmptyMap. usage() builds the matching help text with the defaults spliced in.
 * All other code reads the values only through the accessors.
 */
package mutation;

import blbutil.Const;
import blbutil.Validate;

import java.io.File;
import java.util.Map;

/**
 * Every field is final and set once in the constructor, and no method changes them after
 * construction.
 */
public final class MutPar {

    // immutable class does not need defensive copying
    private final double conf = 0.95d;
    private final File map;
    private final String out;
    private final double mincm;
    private final double trimcm;
    private final File ne;
    private final int ng1;
    private final int ng2;
    /**
     * The mutation-rate range and step; the constructor guarantees mu_start <= mu_end, and mu_step
     * is at least Double.MIN_VALUE, so it is never zero.
     */
    private final double mu_start;
    private final double mu_end;
    private final double mu_step;
    /**
     * The gene-conversion range and step, with the same start <= end and positive-step guarantees
     * as the mutation-rate fields.
     */
    private final double gc_start;
    private final double gc_end;
    private final double gc_step;
    private final double theta1;
    private final double theta2;
    /**
     * Each error-rate range has start <= end, both ends in [0, 1], and a ratio strictly above 1,
     * which usage() describes as a logarithmic grid.
     */
    private final double err1_start;
    private final double err1_ratio;
    private final double err1_end;
    private final double err2_start;
    private final double err2_ratio;
    private final double err2_end;
    /**
     * Limited to the values 1 through 3.
     */
    private final int stage;
    /**
     * Holds the resolved thread count after modNthreads, so it is always at least 1.
     */
    private final int nthreads;


    /**
     * The defaults are used when a key is absent, and usage() prints them.
     */
    private static final double DEF_MINCM = 4.0d;
    private static final double DEF_TRIMCM = 0.2f;
    private static final int DEF_NG1 = 100;
    private static final int DEF_NG2 = 100;
    private static final double DEF_MU_START = 1.21e-08d;
    private static final double DEF_MU_END = 1.29e-08d;
    private static final double DEF_MU_STEP = 1.0e-10d;
    private static final double DEF_GC_START = 0.5e-06d;
    private static final double DEF_GC_END = 2.5e-06d;
    private static final double DEF_GC_STEP = 0.5e-06d;
    private static final double DEF_THETA1 = 0.0001d;
    private static final double DEF_THETA2 = 0.0005d;
    private static final double DEF_ERR1_START = 0.0d;
    private static final double DEF_ERR1_END = 1.0e-07d;
    private static final double DEF_ERR1_RATIO = 10.0d;
    private static final double DEF_ERR2_START = 0.0d;
    private static final double DEF_ERR2_END = 1.0e-07d;
    private static final double DEF_ERR2_RATIO = 10.0d;
    private static final int DEF_STAGE = 3;
    private static final int DEF_NTHREADS = 1;

    /**
     * Throws IllegalArgumentException when any start exceeds its end; these checks run only after
     * every value has passed its own range check.
     */
    public MutPar(String [] args) {
        // Bound shorthands: DMIN is the smallest positive double, so a lower bound of DMIN rejects
        // zero while a lower bound of 0.0d allows it.
        final int IMAX = Integer.MAX_VALUE;
        final double DMIN = Double.MIN_VALUE;
        final double DMAX = Double.MAX_VALUE;
        Map<String, String> argsMap = Validate.argsToMap(args, '=');

        // map, ne and out are passed as required with no default.
        this.map = Validate.getFile(Validate.stringArg("map", argsMap, true, null, null));
        this.ne = Validate.getFile(Validate.stringArg("ne", argsMap, true, null, null));
        this.out = Validate.stringArg("out", argsMap, true, null, null);
        // mincm must be positive, but trimcm may be zero.
        this.mincm = Validate.doubleArg("mincm", argsMap, false, DEF_MINCM, DMIN, 
                DMAX);
        this.trimcm = Validate.doubleArg("trimcm", argsMap, false, DEF_TRIMCM, 0.0d, 
               DMAX);
        this.ng1 = Validate.intArg("ng1", argsMap, false, DEF_NG1, 1, IMAX);
        this.ng2 = Validate.intArg("ng2", argsMap, false, DEF_NG2, 1, IMAX);
        this.mu_start = Validate.doubleArg("mu.start", argsMap, false, DEF_MU_START, 0.0d, 1.0d);
        this.mu_end = Validate.doubleArg("mu.end", argsMap, false, DEF_MU_END, 0.0d, 1.0d);
        this.mu_step = Validate.doubleArg("mu.step", argsMap, false, DEF_MU_STEP, DMIN, 1.0d);
        this.gc_start = Validate.doubleArg("gc.start", argsMap, false, DEF_GC_START, 0.0d, 1.0d);
        this.gc_end = Validate.doubleArg("gc.end", argsMap, false, DEF_GC_END, 0.0d, 1.0d);
        this.gc_step = Validate.doubleArg("gc.step", argsMap, false, DEF_GC_STEP, DMIN, 1.0d);   
        this.theta1 = Validate.doubleArg("theta1", argsMap, false, DEF_THETA1, 0.0d, 1.0d); 
        this.theta2 = Validate.doubleArg("theta2", argsMap, false, DEF_THETA2, 0.0d, 1.0d);         
        this.err1_start = Validate.doubleArg("err1.start", argsMap, false, 
                DEF_ERR1_START, 0.0d, 1.0d);
        this.err1_end = Validate.doubleArg("err1.end", argsMap, false, DEF_ERR1_END, 0.0d, 1.0d);
        // Math.nextUp(1.0d) is 1.0000000000000002, so a ratio of exactly 1 is rejected.
        this.err1_ratio = Validate.doubleArg("err1.ratio", argsMap, false, DEF_ERR1_RATIO, 
                 Math.nextUp(1.0d), DMAX);
        this.err2_start = Validate.doubleArg("err2.start", argsMap, false, 
                DEF_ERR2_START, 0.0d, 1.0d);
        this.err2_end = Validate.doubleArg("err2.end", argsMap, false, DEF_ERR2_END, 0.0d, 1.0d);
        this.err2_ratio = Validate.doubleArg("err2.ratio", argsMap, false, DEF_ERR2_RATIO, 
                 Math.nextUp(1.0d), DMAX);
        this.stage = Validate.intArg("stage", argsMap, false, DEF_STAGE, 1, 3);
        // Integer.MAX_VALUE serves as the default marker, and modNthreads swaps it for the
        // processor count; an explicit nthreads=2147483647 is treated the same way.
        this.nthreads = modNthreads(Validate.intArg("nthreads", argsMap, false, 
               IMAX, 1, IMAX));

        // Equal start and end values are accepted, which gives a one-point range.
        if (mu_start > mu_end) {
            throw new IllegalArgumentException("ERROR: mu.start > mu.end");
        }
        if (gc_start > gc_end) {
            throw new IllegalArgumentException("ERROR: gc.start > gc.end");
        }
        if (err1_start > err1_end) {
            throw new IllegalArgumentException("ERROR: err1.start > err1.end");
        }
        if (err2_start > err2_end) {
            throw new IllegalArgumentException("ERROR: err2.start > err2.end");
        }
        // Runs last, after every known key has been read.
        Validate.confirmEmptyMap(argsMap);
    }

    /**
     * The defaults are concatenated as doubles in Double.toString form, so DEF_MU_START shows as
     * "1.21E-8", DEF_GC_START as "5.0E-7" and DEF_THETA1 as "1.0E-4".
     */
    public static String usage() {
        String nl = Const.nl;
        StringBuilder sb = new StringBuilder();
        sb.append("Program: " + MutMain.PROGRAM + nl);
        sb.append("Copyright (C) 2016 Alex Example" + nl + nl);
        sb.append("usage: cat [ibd] | java -jar " + MutMain.PROGRAM + " [args]" + nl + nl);
        sb.append("where: " + nl);
        sb.append("  [ibd]  = a space-separated list of trio-mutation files" + nl);
        sb.append("  [args] = a space-separated list of algorithm parameters" + nl + nl);
        sb.append("Algorithm Parameters: " + nl);
        sb.append("  " + "map=<PLINK-format genetic map with cM distances>"
                + "  (required)" + nl);
        sb.append("  " + "ne=<IBDNe .ne output file>" 
                + "                        (required)" + nl);
        sb.append("  " + "out=<output file prefix>"
                + "                          (required)" + nl);
        sb.append("  " + "ng1=<max generations to first coalescence>" 
                +"        (default=" + DEF_NG1 + ")" + nl);
        sb.append("  " + "ng2=<max generations from 1st to 2nd coalescence>"
                + " (default=" + DEF_NG2 + ")" + nl);
        sb.append("  " + "mu.start=<min mutation rate>"
                + "                      (default=" + DEF_MU_START + ")" + nl);
        sb.append("  " + "mu.end=<max mutation rate>" 
                + "                        (default=" + DEF_MU_END + ")" + nl);
        sb.append("  " + "mu.step=<step for grid search>"
                + "                    (default=" + DEF_MU_STEP + ")" + nl);
        sb.append("  " + "gc.start=<min gene conversion rate>"
                + "               (default=" + DEF_GC_START + ")" + nl);
        sb.append("  " + "gc.end=<max gene conversion rate>" 
                + "                 (default=" + DEF_GC_END + ")" + nl);
        sb.append("  " + "gc.step=<step for grid search>"
                + "                    (default=" + DEF_GC_STEP + ")" + nl);
        sb.append("  " + "theta1=<average heterozygosity for first bin>"
                + "     (default=" + DEF_THETA1 + ")" + nl);
        sb.append("  " + "theta2=<average heterozygosity for second bin>"
                + "    (default=" + DEF_THETA2 + ")" + nl);        
        sb.append("  " + "err1.start=<min error rate for first bin>"
                + "                        (default=" + DEF_ERR1_START + ")" + nl);
        sb.append("  " + "err1.end=<max error rate for first bin>" 
                + "                          (default=" + DEF_ERR1_END + ")" + nl);
        sb.append("  " + "err1.ratio=<ratio >1 for logorithmic grid search for first bin>"
                + "  (default=" + DEF_ERR1_RATIO + ")" + nl);
        sb.append("  " + "err2.start=<min error rate for second bin>"
                + "                        (default=" + DEF_ERR2_START + ")" + nl);
        sb.append("  " + "err2.end=<max error rate for second bin>" 
                + "                          (default=" + DEF_ERR2_END + ")" + nl);
        sb.append("  " + "err2.ratio=<ratio >1 for logorithmic grid search for second bin>"
                + "  (default=" + DEF_ERR2_RATIO + ")" + nl);
        sb.append("  " + "stage=<stage of grid search>" 
                +"  (default=" + DEF_STAGE + ")" + nl);
        // The nthreads default is shown as machine-dependent because the value comes from
        // availableProcessors() at parse time.
        sb.append("  " + "nthreads=<number of threads>"
                + "                      (default: machine-dependent)" + nl);
        return sb.toString();
    }

    /**
     * Maps the marker value to Runtime.availableProcessors() and returns any other value
     * unchanged.
     */
    private static int modNthreads(int nthreads) {
        if (nthreads == Integer.MAX_VALUE) {
            return Runtime.getRuntime().availableProcessors();
        }
        else {
            return nthreads;
        }
    }

    /**
     * The accessors return the stored values as they are; map and ne are File objects built from
     * the argument strings.
     */
    public File map() {
        return map;
    }

    public String out() {
        return out;
    }

    public double mincm() {
        return mincm;
    }
    
    public double trimcm() {
        return trimcm;
    }

    public File ne() {
        return ne;
    }

    public int ng1() {
        return ng1;
    }

    public int ng2() {
        return ng2;
    }

    public double mu_start() {
        return mu_start;
    }

     public double mu_end() {
        return mu_end;
    }

    public double mu_step() {
        return mu_step;
    }

    public double gc_start() {
        return gc_start;
    }

     public double gc_end() {
        return gc_end;
    }

    public double gc_step() {
        return gc_step;
    }

    public double theta1() {
        return theta1;
    }
    
    public double theta2() {
        return theta2;
    }
    
    public double err1_start() {
        return err1_start;
    }
    
    public double err2_start() {
        return err2_start;
    }

    public double err1_ratio() {
        return err1_ratio;
    }
    
    public double err2_ratio() {
        return err2_ratio;
    }

    public int nthreads() {
        return nthreads;
    }
    
    public double err1_end() {
        return err1_end;
    }
    
    public double err2_end() {
        return err2_end;
    }
    
    public int stage() {
        return stage;
    }

    public double conf() {
        return conf;
    }
}

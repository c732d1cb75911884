/*
 * Defines int lookup tables that other code reads directly, with no methods to go through. There
 * are two kinds of field: a large set of public int[] arrays, each filled once in the static
 * initializer, and plain int constants whose values run from 0 to 61. Reading an array field first
 * triggers class initialization, which runs the static block and builds every array at once.
 * Reading only an int constant does not trigger it, because those constants are compile-time
 * constants copied into the reading code. Array entries fall into two numeric bands, one near 16.8
 * million and one near 2.13 billion.
 */
package app.resources;

/**
 * Being final, the class can't be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one. All state is static, so an instance would hold nothing of its own.
 */
public final class ResourceIds {

    /**
     * These are blank finals: each must be assigned exactly once in the static block below, or
     * compilation fails. Final fixes only the reference, so the elements of each array can still
     * be written, and since there is one shared object per field, any write is seen by every
     * reader for the rest of the process. Removing or renaming a field here means removing or
     * renaming its assignment below too.
     */
    public static final int[] a, b, c, d, e, f, g, h, i, j, k, t, u, x, y, z, A, B, C, D, E, F, S, T, U, K0, S0, U0, X0,
            p1, s1, t1, u1, v1, w1, x1, y1, z1, A1, B1, C1, D1, G1, W1, Y1, b2, c2, d2, h2, i2, j2, k2, l2, m2, n2, o2,
            p2, q2, r2, s2, t2, u2, v2, w2, y2, S2, W2, f3, q3, r3, u3, x3, A3, D3, H3, I3, J3, K3, L3, M3, N3,
            O3, P3, Q3, m4, n4, o4, p4, q4, r4, s4, u4, v4, w4, x4, z4, B4, C4, N4, O4, P4, Q4, Z4, a5, b5,
            c5, d5, e5, f5, g5, h5, i5, w5, y5, H6, L6, M6, N6, O6, P6, Q6, R6, S6, T6;

    /**
     * Because this is a static final int with a constant initializer, the compiler copies the
     * value 5 into every class that reads it. Changing it only takes effect in code that is
     * recompiled. Values repeat across names: a0, b3, d1, l3, o5, q, E2, E5, I4, L, M1, Q0, W3 and
     * W4 are all 5, so a value on its own can't tell you which constant it came from.
     */
    public static final int a0 = 5;
    public static final int a1 = 2;
    public static final int a2 = 1;
    public static final int a3 = 4;
    public static final int a4 = 9;
    /**
     * The digit-6 names form a counting run: a6 = 27, b6 = 28 and so on, one per letter, up to y6
     * = 51. That is 25 letters, so 27 + 24 = 51. The run then jumps to z6 = 54, so nothing here
     * has the value 52 or 53.
     */
    public static final int a6 = 27;
    public static final int b0 = 6;
    public static final int b1 = 3;
    public static final int b3 = 5;
    public static final int b4 = 10;
    public static final int b6 = 28;
    public static final int c0 = 7;
    public static final int c1 = 4;
    public static final int c3 = 6;
    public static final int c4 = 11;
    public static final int c6 = 29;
    public static final int d0 = 8;
    public static final int d1 = 5;
    public static final int d3 = 7;
    public static final int d4 = 12;
    public static final int d6 = 30;
    public static final int e0 = 9;
    public static final int e1 = 6;
    public static final int e2 = 0;
    public static final int e3 = 8;
    public static final int e4 = 13;
    public static final int e6 = 31;
    public static final int f0 = 10;
    public static final int f1 = 7;
    public static final int f2 = 1;
    public static final int f4 = 14;
    public static final int f6 = 32;
    public static final int g0 = 11;
    public static final int g1 = 8;
    public static final int g2 = 2;
    /**
     * g3 = 0 starts a fresh run, g3 through p3, worth 0 through 9, rather than continuing a3 to e3
     * (4 to 8). The name f3 in between is an array, not an int. So within one digit suffix, the
     * same value can occur more than once: k3 = 4 and a3 = 4.
     */
    public static final int g3 = 0;
    public static final int g4 = 15;
    public static final int g6 = 33;
    public static final int h0 = 12;
    public static final int h1 = 9;
    public static final int h3 = 1;
    public static final int h4 = 16;
    public static final int h6 = 34;
    public static final int i0 = 13;
    public static final int i1 = 10;
    public static final int i3 = 2;
    public static final int i4 = 17;
    public static final int i6 = 35;
    public static final int j0 = 14;
    public static final int j1 = 11;
    public static final int j3 = 3;
    public static final int j4 = 18;
    /**
     * This run goes j5 = 0, k5 = 1 and so on up to t5 = 10, then skips: u5 = 12 and v5 = 14. The
     * values 11 and 13 have no name in this run, but K5 = 11 and M5 = 13 exist in the separate run
     * that starts at z5.
     */
    public static final int j5 = 0;
    public static final int j6 = 36;
    public static final int k0 = 15;
    public static final int k1 = 12;
    public static final int k3 = 4;
    public static final int k4 = 19;
    public static final int k5 = 1;
    public static final int k6 = 37;
    /**
     * The suffix-less lowercase names l through s count 0 to 7. v and w start again at 0 and 1.
     * The uppercase G to R count 0 to 11, and V to Z count 0 to 4. Any two of these runs can share
     * a value, such as l = 0 and G = 0.
     */
    public static final int l = 0;
    public static final int l0 = 16;
    public static final int l1 = 13;
    public static final int l3 = 5;
    public static final int l4 = 20;
    public static final int l5 = 2;
    public static final int l6 = 38;
    public static final int m = 1;
    public static final int m0 = 17;
    public static final int m1 = 14;
    public static final int m3 = 6;
    public static final int m5 = 3;
    public static final int m6 = 39;
    public static final int n = 2;
    public static final int n0 = 18;
    public static final int n1 = 15;
    public static final int n3 = 7;
    public static final int n5 = 4;
    public static final int n6 = 40;
    public static final int o = 3;
    public static final int o0 = 19;
    public static final int o1 = 16;
    public static final int o3 = 8;
    public static final int o5 = 5;
    public static final int o6 = 41;
    public static final int p = 4;
    public static final int p0 = 20;
    public static final int p3 = 9;
    public static final int p5 = 6;
    public static final int p6 = 42;
    public static final int q = 5;
    public static final int q0 = 21;
    /**
     * q1 = 0 restarts the digit-1 names after a1 through o1 counted 2 to 16 (15 letters, 2 + 14 =
     * 16). The name p1 belongs to an array. r1 = 1 follows, and later runs begin again at E1 = 0
     * and H1 = 0.
     */
    public static final int q1 = 0;
    public static final int q5 = 7;
    public static final int q6 = 43;
    public static final int r = 6;
    public static final int r0 = 22;
    public static final int r1 = 1;
    public static final int r5 = 8;
    public static final int r6 = 44;
    public static final int s = 7;
    public static final int s0 = 23;
    public static final int s3 = 0;
    public static final int s5 = 9;
    public static final int s6 = 45;
    public static final int t0 = 24;
    public static final int t3 = 1;
    public static final int t4 = 0;
    public static final int t5 = 10;
    public static final int t6 = 46;
    public static final int u0 = 25;
    /**
     * The step from t5 = 10 to u5 = 12 skips 11, and v5 = 14 skips 13. Code that assumes
     * neighbouring names differ by one would be off from this point on in the run.
     */
    public static final int u5 = 12;
    public static final int u6 = 47;
    public static final int v = 0;
    public static final int v0 = 26;
    public static final int v3 = 0;
    public static final int v5 = 14;
    public static final int v6 = 48;
    public static final int w = 1;
    public static final int w0 = 27;
    public static final int w3 = 1;
    public static final int w6 = 49;
    public static final int x0 = 28;
    public static final int x2 = 0;
    public static final int x5 = 0;
    public static final int x6 = 50;
    public static final int y0 = 29;
    public static final int y3 = 0;
    public static final int y4 = 0;
    public static final int y6 = 51;
    public static final int z0 = 30;
    public static final int z2 = 0;
    public static final int z3 = 1;
    public static final int z5 = 0;
    /**
     * z6 is 54, not 52: the run skips two values here and then continues A6 = 55 through G6 = 61,
     * which is the largest int constant in the class.
     */
    public static final int z6 = 54;
    public static final int A0 = 31;
    public static final int A2 = 1;
    public static final int A4 = 0;
    public static final int A5 = 1;
    public static final int A6 = 55;
    public static final int B0 = 32;
    public static final int B2 = 2;
    public static final int B3 = 0;
    public static final int B5 = 2;
    public static final int B6 = 56;
    public static final int C0 = 33;
    public static final int C2 = 3;
    public static final int C3 = 1;
    public static final int C5 = 3;
    public static final int C6 = 57;
    public static final int D0 = 34;
    public static final int D2 = 4;
    public static final int D4 = 0;
    public static final int D5 = 4;
    public static final int D6 = 58;
    public static final int E0 = 35;
    public static final int E1 = 0;
    public static final int E2 = 5;
    public static final int E3 = 0;
    public static final int E4 = 1;
    public static final int E5 = 5;
    public static final int E6 = 59;
    public static final int F0 = 36;
    public static final int F1 = 1;
    public static final int F2 = 6;
    public static final int F3 = 1;
    public static final int F4 = 2;
    public static final int F5 = 6;
    public static final int F6 = 60;
    public static final int G = 0;
    public static final int G0 = 37;
    public static final int G2 = 7;
    public static final int G3 = 2;
    public static final int G4 = 3;
    public static final int G5 = 7;
    public static final int G6 = 61;
    public static final int H = 1;
    /**
     * H0 is 39, not 38: the digit-0 run from a0 = 5 through G0 = 37 counts up by one per letter,
     * then skips 38 and continues with I0 = 40 and J0 = 41.
     */
    public static final int H0 = 39;
    public static final int H1 = 0;
    public static final int H2 = 8;
    public static final int H4 = 4;
    public static final int H5 = 8;
    public static final int I = 2;
    public static final int I0 = 40;
    public static final int I1 = 1;
    public static final int I2 = 9;
    public static final int I4 = 5;
    public static final int I5 = 9;
    /**
     * I6, J6 and K6 count 0, 1, 2. This is a run separate from a6 to G6, which spans 27 to 61, so
     * I6 = 0 shares its value with many other names, not with its digit-6 neighbours.
     */
    public static final int I6 = 0;
    public static final int J = 3;
    public static final int J0 = 41;
    public static final int J1 = 2;
    public static final int J2 = 10;
    public static final int J4 = 6;
    public static final int J5 = 10;
    public static final int J6 = 1;
    public static final int K = 4;
    public static final int K1 = 3;
    public static final int K2 = 11;
    public static final int K4 = 7;
    public static final int K5 = 11;
    public static final int K6 = 2;
    public static final int L = 5;
    /**
     * L0 through R0 count 0 to 6. This is a run separate from the digit-0 run that ends at J0 =
     * 41. K0 between them names an array, and T0, V0/W0 and Y0/Z0 each start again at 0.
     */
    public static final int L0 = 0;
    public static final int L1 = 4;
    public static final int L2 = 12;
    public static final int L4 = 8;
    public static final int L5 = 12;
    public static final int M = 6;
    public static final int M0 = 1;
    public static final int M1 = 5;
    public static final int M2 = 13;
    public static final int M4 = 9;
    public static final int M5 = 13;
    public static final int N = 7;
    public static final int N0 = 2;
    public static final int N1 = 6;
    public static final int N2 = 14;
    public static final int N5 = 14;
    public static final int O = 8;
    public static final int O0 = 3;
    public static final int O1 = 7;
    public static final int O2 = 15;
    public static final int O5 = 15;
    public static final int P = 9;
    public static final int P0 = 4;
    public static final int P1 = 8;
    public static final int P2 = 16;
    public static final int P5 = 16;
    public static final int Q = 10;
    public static final int Q0 = 5;
    public static final int Q1 = 9;
    /**
     * The run z2 through P2 counts 0 to 16, then Q2 jumps to 19 and R2 = 20. Nothing in this run
     * has the value 17 or 18.
     */
    public static final int Q2 = 19;
    public static final int Q5 = 17;
    public static final int R = 11;
    public static final int R0 = 6;
    public static final int R1 = 10;
    public static final int R2 = 20;
    public static final int R3 = 0;
    public static final int R4 = 0;
    public static final int R5 = 18;
    public static final int S1 = 11;
    public static final int S3 = 1;
    public static final int S4 = 1;
    public static final int S5 = 19;
    public static final int T0 = 0;
    public static final int T1 = 12;
    public static final int T2 = 0;
    public static final int T3 = 2;
    public static final int T4 = 2;
    public static final int T5 = 20;
    /**
     * H1 through T1 count 0 to 12, then U1 = 15 and V1 = 16, so 13 and 14 are skipped in this run.
     */
    public static final int U1 = 15;
    public static final int U2 = 1;
    public static final int U3 = 3;
    public static final int U4 = 3;
    public static final int U5 = 21;
    public static final int V = 0;
    public static final int V0 = 0;
    public static final int V1 = 16;
    public static final int V2 = 2;
    public static final int V3 = 4;
    public static final int V4 = 4;
    public static final int V5 = 22;
    public static final int W = 1;
    public static final int W0 = 1;
    public static final int W3 = 5;
    public static final int W4 = 5;
    public static final int W5 = 23;
    public static final int X = 2;
    public static final int X1 = 0;
    /**
     * X2, Y2 and Z2 count 1, 2, 3. The name W2 just before them belongs to an array, so there is
     * no int constant worth 0 at the head of this run.
     */
    public static final int X2 = 1;
    public static final int X3 = 6;
    public static final int X4 = 6;
    public static final int X5 = 24;
    public static final int Y = 3;
    public static final int Y0 = 0;
    public static final int Y2 = 2;
    public static final int Y3 = 7;
    public static final int Y4 = 7;
    public static final int Y5 = 25;
    public static final int Z = 4;
    public static final int Z0 = 1;
    public static final int Z1 = 0;
    public static final int Z2 = 3;
    public static final int Z3 = 8;
    /**
     * Z5 closes the run z5 = 0 through Z5 = 26: lowercase z plus the 26 uppercase letters gives 27
     * names and values 0 to 26.
     */
    public static final int Z5 = 26;

    static {
        // Holds 29 entries, all in the upper band, listed in ascending order. Any literal added to
        // an array must stay at or below 2147483647, or the int literal won't compile.
        a = new int[]{2130968648, 2130968655, 2130968656, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823,
                2130968824, 2130968860, 2130968901, 2130968902, 2130968932, 2130969085, 2130969091, 2130969098,
                2130969099, 2130969103, 2130969123, 2130969147, 2130969262, 2130969335, 2130969426, 2130969445,
                2130969446, 2130969565, 2130969568, 2130969666, 2130969676};
        // A one-entry array. Its single value, 16842931, is also the first entry of z1 and of s2,
        // but each of those arrays is a separate object.
        b = new int[]{16842931};
        c = new int[]{16843071};
        // An empty array: its length is 0, so a loop over it runs no iterations, and reading index
        // 0 throws ArrayIndexOutOfBoundsException.
        d = new int[0];
        // Five of its six entries also appear in a: 2130968648, 2130968655, 2130969085, 2130969568
        // and 2130969676. It adds 2130968779, which a does not contain.
        e = new int[]{2130968648, 2130968655, 2130968779, 2130969085, 2130969568, 2130969676};
        f = new int[]{2130968957, 2130969131};
        g = new int[]{16842994, 2130968714, 2130968715, 2130969251, 2130969252, 2130969332, 2130969519, 2130969522};
        // Has the same six values in the same order as b5, but the two are distinct objects. So h
        // == b5 is false and Arrays.equals(h, b5) is true, and writing an element of one does not
        // change the other.
        h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // The value 16843161 appears here, in j, and as the only entry of c5, so editing it in one
        // place leaves the others unchanged.
        i = new int[]{16842960, 16843161};
        j = new int[]{16843161, 16843849, 16843850, 16843851};
        k = new int[]{16842964, 16843919, 16844096, 2130968932, 2130968958, 2130969241, 2130969242, 2130969559};
        t = new int[]{2130969553, 2130969554, 2130969556, 2130969557};
        u = new int[]{2130969235, 2130969236};
        x = new int[]{16843033, 2130969544, 2130969664, 2130969665};
        y = new int[]{16843074, 2130969660, 2130969661, 2130969662};
        // Lower-band entries only; 16842804 also opens A, U, H6 and M6.
        z = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        A = new int[]{16842804, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646, 2130968913, 2130968914,
                2130968915, 2130968916, 2130968918, 2130968919, 2130968920, 2130968921, 2130968935, 2130968985,
                2130969011, 2130969020, 2130969171, 2130969244, 2130969614, 2130969642};
        // The longest array in the class. Two lower-band entries come first, then the upper-band
        // entries in ascending order, starting from 2130968576, the smallest upper-band value
        // anywhere in this file.
        B = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
                2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
                2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
                2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
                2130968607, 2130968608, 2130968615, 2130968618, 2130968619, 2130968620, 2130968621, 2130968641,
                2130968679, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968717, 2130968718,
                2130968738, 2130968745, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791,
                2130968792, 2130968799, 2130968800, 2130968807, 2130968832, 2130968890, 2130968895, 2130968896,
                2130968903, 2130968905, 2130968924, 2130968925, 2130968928, 2130968929, 2130968931, 2130969098,
                2130969115, 2130969247, 2130969248, 2130969249, 2130969250, 2130969253, 2130969254, 2130969255,
                2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969373, 2130969374,
                2130969375, 2130969425, 2130969427, 2130969451, 2130969453, 2130969454, 2130969455, 2130969492,
                2130969498, 2130969500, 2130969501, 2130969536, 2130969537, 2130969580, 2130969625, 2130969627,
                2130969628, 2130969629, 2130969631, 2130969632, 2130969633, 2130969634, 2130969637, 2130969638,
                2130969678, 2130969679, 2130969680, 2130969681, 2130969712, 2130969722, 2130969723, 2130969724,
                2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731};
        C = new int[]{2130968649, 2130968659, 2130968661, 2130969101, 2130969290, 2130969340, 2130969711};
        // Its last three entries, 2130969367, 2130969369 and 2130969370, are exactly the contents
        // of k2, held there as a separate array.
        D = new int[]{2130968657, 2130968932, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130969092,
                2130969367, 2130969369, 2130969370};
        E = new int[]{2130968657, 2130968932, 2130969139, 2130969142, 2130969144, 2130969145, 2130969148, 2130969160,
                2130969161, 2130969162, 2130969170, 2130969297};
        F = new int[]{16843840, 2130968657, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968675,
                2130968676, 2130968677, 2130969026, 2130969506, 2130969509};
        S = new int[]{2130968625};
        T = new int[]{16843071, 16843072, 2130968722, 2130968723, 2130968724, 2130968727, 2130968728, 2130968730,
                2130968825, 2130968826, 2130968827, 2130968828, 2130968829};
        U = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968741, 2130968742,
                2130968743, 2130968744, 2130968746, 2130968747, 2130968748, 2130968750, 2130968751, 2130968752,
                2130968753, 2130968754, 2130968755, 2130968756, 2130968761, 2130968762, 2130968763, 2130968765,
                2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968946,
                2130969090, 2130969104, 2130969109, 2130969469, 2130969506, 2130969509, 2130969515, 2130969639,
                2130969643};
        K0 = new int[]{2130968740, 2130968757, 2130968758, 2130968759, 2130969504, 2130969523, 2130969525};
        S0 = new int[]{2130969708};
        U0 = new int[]{2130969284, 2130969505};
        X0 = new int[]{2130968783, 2130968784, 2130968830, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963,
                2130968964, 2130968965, 2130969293, 2130969482, 2130969484, 2130969560, 2130969666, 2130969667,
                2130969677};
        p1 = new int[]{2130969179, 2130969180};
        s1 = new int[]{16843173, 16843551, 16844359, 2130968626, 2130969167};
        t1 = new int[]{16843015, 2130968712, 2130968719, 2130968720};
        // Overlaps heavily with x1 below. This array ends with 2130969713, which x1 lacks, and
        // lacks 16843189, 16843190 and 2130968885, which x1 has.
        u1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968663,
                2130968664, 2130968665, 2130968733, 2130968814, 2130968815, 2130968912, 2130968987, 2130968988,
                2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996,
                2130968997, 2130968998, 2130968999, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005,
                2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
                2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
                2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
                2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
                2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
                2130969221, 2130969222, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
                2130969230, 2130969231, 2130969313, 2130969314, 2130969381, 2130969395, 2130969695, 2130969697,
                2130969713};
        // Shares its opening value 16842948 with u1, x1, q2 and w4, and holds many of the same
        // upper-band runs as u1. It also has entries such as 2130968811 and 2130969234 that u1
        // does not.
        v1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
                16843071, 16843072, 16843699, 16843700, 16843840, 2130968663, 2130968664, 2130968665, 2130968733,
                2130968811, 2130968814, 2130968815, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991,
                2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999,
                2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969173, 2130969181, 2130969182,
                2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
                2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
                2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
                2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
                2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
                2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
                2130969234};
        w1 = new int[]{2130968817, 2130969400};
        // Compared with u1, this array inserts 16843189 and 16843190 after 16843072 and 2130968885
        // after 2130968815, and stops at 2130969697 instead of 2130969713.
        x1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968630, 2130968663, 2130968664, 2130968665, 2130968733, 2130968814, 2130968815, 2130968885,
                2130968912, 2130968987, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993,
                2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969001, 2130969002,
                2130969003, 2130969004, 2130969005, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
                2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
                2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
                2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
                2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
                2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969224, 2130969225, 2130969226,
                2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969313, 2130969314, 2130969381,
                2130969395, 2130969695, 2130969697};
        y1 = new int[]{2130969166, 2130969558};
        z1 = new int[]{16842931, 2130969176, 2130969177, 2130969178, 2130969223, 2130969232, 2130969233};
        A1 = new int[]{2130968640, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968861,
                2130968862};
        B1 = new int[]{2130968637, 2130968639, 2130968662, 2130968785, 2130968917, 2130969025, 2130969535, 2130969646};
        C1 = new int[]{2130968932, 2130968966, 2130969090, 2130969515, 2130969520};
        D1 = new int[]{2130968667, 2130968668};
        G1 = new int[]{16842766, 2130968657, 2130968658, 2130968678, 2130968932, 2130968946, 2130968975, 2130968976,
                2130969090, 2130969102, 2130969292, 2130969443, 2130969469, 2130969506, 2130969509, 2130969515,
                2130969704};
        W1 = new int[]{2130968667};
        Y1 = new int[]{2130969156, 2130969245};
        b2 = new int[]{2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018};
        c2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969010, 2130969019, 2130969020, 2130969021,
                2130969702};
        d2 = new int[]{16843017, 16843264, 2130969022};
        h2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        i2 = new int[]{16843173, 16844052};
        j2 = new int[]{2130968628, 2130968695, 2130968831, 2130968851, 2130969362, 2130969470, 2130969471, 2130969480,
                2130969715};
        k2 = new int[]{2130969367, 2130969369, 2130969370};
        // Holds 18 entries. Its lower-band part, 16843552 through 16843560 plus 16843770 and
        // 16843840, is exactly the content of N6. m2 and o2 below drop 16843552 and 16843553 from
        // that range.
        l2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968853, 2130969024, 2130969313, 2130969315, 2130969695, 2130969697};
        // Has 20 entries, and the first 16 match o2 below. It then ends with 2130969717 to
        // 2130969720, while o2 ends with 2130969716 to 2130969719, so the two differ only in their
        // last four values.
        m2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968853, 2130969024, 2130969313, 2130969315, 2130969695, 2130969697, 2130969717,
                2130969718, 2130969719, 2130969720};
        n2 = new int[]{2130968853, 2130968912, 2130969024, 2130969165, 2130969315, 2130969381, 2130969384, 2130969385,
                2130969386, 2130969387, 2130969526, 2130969695};
        // Has the same length as m2, with the tail shifted down by one: 2130969716 appears here
        // but not in m2, and 2130969720 appears in m2 but not here.
        o2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968853, 2130969024, 2130969313, 2130969315, 2130969695, 2130969697, 2130969716,
                2130969717, 2130969718, 2130969719};
        p2 = new int[]{2130969024, 2130969315, 2130969316, 2130969317, 2130969344, 2130969346, 2130969347, 2130969699,
                2130969700, 2130969701};
        q2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968663, 2130968664, 2130968665, 2130968733, 2130968814, 2130968815, 2130969181, 2130969182,
                2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
                2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
                2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
                2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969213, 2130969214, 2130969215,
                2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969224,
                2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969291,
                2130969295, 2130969299, 2130969303};
        r2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968902, 2130968904, 2130969296, 2130969514};
        s2 = new int[]{16842931, 16842996, 16842997, 16843137};
        t2 = new int[]{16843436, 16843437};
        u2 = new int[]{2130968650, 2130968651, 2130968652, 2130968653};
        v2 = new int[]{2130969265, 2130969266, 2130969267, 2130969268, 2130969269};
        w2 = new int[]{16843296};
        y2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968657, 2130968658, 2130968839,
                2130968932, 2130969103, 2130969105, 2130969106, 2130969107, 2130969110, 2130969111, 2130969469,
                2130969506, 2130969509, 2130969561, 2130969562};
        S2 = new int[]{2130968739, 2130969504, 2130969525};
        W2 = new int[]{16843277, 2130968865, 2130968866, 2130968867, 2130968868, 2130969452, 2130969736, 2130969737,
                2130969738};
        f3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969140, 2130969149, 2130969150, 2130969157,
                2130969158, 2130969162};
        q3 = new int[]{16843237, 2130968726, 2130968741, 2130968743, 2130969469, 2130969506, 2130969509, 2130969555,
                2130969561, 2130969562};
        // r3 and u3 hold identical contents as two separate objects. Their last value, 2130969706,
        // is also the single entry of f5.
        r3 = new int[]{2130968719, 2130969706};
        u3 = new int[]{2130968719, 2130969706};
        // This pair, 2130969506 and 2130969509, also appears inside F, U, G1, y2, q3, N4 and y5.
        // Each of those keeps its own copy of the values.
        x3 = new int[]{2130969506, 2130969509};
        A3 = new int[]{16844159, 2130969244};
        D3 = new int[]{16842804, 16844159, 2130969244};
        H3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        I3 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968627, 2130968818,
                2130969110, 2130969111, 2130969343, 2130969513, 2130969683};
        J3 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969442, 2130969563};
        K3 = new int[]{2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309};
        L3 = new int[]{2130968630, 2130968912, 2130969312, 2130969314, 2130969381, 2130969695};
        M3 = new int[]{2130969345, 2130969348};
        N3 = new int[]{2130968633, 2130968852, 2130969173, 2130969310, 2130969313, 2130969516};
        O3 = new int[]{2130968873, 2130969174};
        P3 = new int[]{2130969611, 2130969612, 2130969613};
        Q3 = new int[]{16842964, 16842973, 16843039, 2130968932, 2130969082, 2130969139, 2130969141, 2130969143,
                2130969144, 2130969145, 2130969146, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153,
                2130969154, 2130969155, 2130969159, 2130969162, 2130969297};
        m4 = new int[]{2130968771, 2130969610};
        n4 = new int[]{2130968909, 2130968910, 2130968911, 2130969243, 2130969287, 2130969294, 2130969318, 2130969338,
                2130969349, 2130969684, 2130969685, 2130969686};
        o4 = new int[]{16843126, 16843465, 2130969361};
        p4 = new int[]{2130969552};
        q4 = new int[]{16843065, 2130968768, 2130968769, 2130969028, 2130969124, 2130969125, 2130969126, 2130969127,
                2130969128, 2130969134, 2130969246, 2130969300, 2130969688};
        r4 = new int[]{16842972, 16843551, 2130969212, 2130969313, 2130969713};
        s4 = new int[]{2130969284};
        u4 = new int[]{2130969301, 2130969709};
        v4 = new int[]{2130969366, 2130969372};
        w4 = new int[]{16842948, 16842987, 16842993, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981,
                2130969175, 2130969467, 2130969534, 2130969545};
        x4 = new int[]{2130969133};
        z4 = new int[]{2130968674};
        B4 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968772, 2130968810, 2130968874, 2130969027,
                2130969112, 2130969172, 2130969448, 2130969449, 2130969485, 2130969486, 2130969564, 2130969572,
                2130969714};
        C4 = new int[]{2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968840, 2130968841, 2130968842,
                2130968843, 2130968844};
        N4 = new int[]{2130969506, 2130969509, 2130969561, 2130969562};
        O4 = new int[]{16842788, 16843078, 16843486, 16843487, 2130969080, 2130969081, 2130969168, 2130969169,
                2130969647, 2130969648, 2130969649, 2130969657, 2130969658, 2130969659, 2130969688, 2130969689,
                2130969690, 2130969691};
        P4 = new int[]{2130969530, 2130969531, 2130969532};
        Q4 = new int[]{16843039, 2130968610, 2130968631, 2130968654, 2130968657, 2130968658, 2130968932, 2130969288};
        Z4 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969426};
        a5 = new int[]{16842960, 2130968816};
        // Identical in content to h, so a change meant for both must be made in both places.
        b5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        c5 = new int[]{16843161};
        d5 = new int[]{2130968880};
        e5 = new int[]{16843044, 16843045, 16843074, 2130969518, 2130969543, 2130969576, 2130969577, 2130969581,
                2130969650, 2130969651, 2130969652, 2130969687, 2130969692, 2130969693};
        f5 = new int[]{2130969706};
        g5 = new int[]{16842754, 16842994, 16843087};
        // 25 entries in ascending order. They run 2130969584 through 2130969605, then 2130969607
        // through 2130969609; 2130969606 is the only value in that span that is absent.
        h5 = new int[]{2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591,
                2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599,
                2130969600, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969607, 2130969608,
                2130969609};
        i5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969011, 2130969020, 2130969614, 2130969642};
        w5 = new int[]{2130969640};
        y5 = new int[]{16842766, 16842906, 16843088, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688,
                2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968845, 2130968846,
                2130968847, 2130968848, 2130968849, 2130968850, 2130968938, 2130968939, 2130968940, 2130968941,
                2130968942, 2130968943, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968955,
                2130968956, 2130969086, 2130969087, 2130969088, 2130969089, 2130969094, 2130969095, 2130969096,
                2130969097, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969397, 2130969398,
                2130969399, 2130969439, 2130969440, 2130969441, 2130969506, 2130969509, 2130969547, 2130969548,
                2130969549, 2130969550, 2130969551, 2130969569, 2130969570, 2130969571};
        H6 = new int[]{16842804, 2130968944, 2130968945};
        L6 = new int[]{16842927, 16843072, 2130968713, 2130968781, 2130968782, 2130968819, 2130968820, 2130968821,
                2130968822, 2130968823, 2130968824, 2130969262, 2130969263, 2130969289, 2130969297, 2130969333,
                2130969334, 2130969426, 2130969565, 2130969566, 2130969567, 2130969666, 2130969668, 2130969669,
                2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675};
        M6 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968657};
        // 11 entries, all also present in l2: 16843552 through 16843560, then 16843770 and
        // 16843840.
        N6 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840};
        O6 = new int[]{16842960, 2130968647, 2130968812, 2130968813, 2130968927, 2130969174, 2130969311, 2130969381,
                2130969546, 2130969694, 2130969696};
        P6 = new int[]{2130968816, 2130969457, 2130969458, 2130969459, 2130969460};
        Q6 = new int[]{16842752, 16842970, 2130969368, 2130969371, 2130969644};
        R6 = new int[]{16842964, 2130968657, 2130968658};
        // A single entry, 16842948, which is also the first entry of u1, v1, x1, q2 and w4, and
        // the second of r2.
        S6 = new int[]{16842948};
        // Last assignment in the static block. Once it completes, every array field has been set,
        // and class initialization finishes.
        T6 = new int[]{16842960, 16842994, 16842995};
    }
}

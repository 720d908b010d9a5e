/*
 * Holds nine values passed in through the full constructor and exposes each one through a getter
 * of the same letter; with no setters, the fields cannot be reassigned after construction. The
 * no-argument constructor fills only a with a new f_2, so the others stay null and d stays false.
 * Nested types add three plain enums, an enum whose constants carry the ints 0 to 3, and a holder
 * of three int constants.
 */
package com.ironsource.sdk.g;

import com.ironsource.mediationsdk.model.f_2;
import com.ironsource.mediationsdk.model.r_2;
import com.ironsource.mediationsdk.utils.j_2;
import com.ironsource.mediationsdk.utils.p_2;

public class d_2 {

    private f_2 a;

    private r_2 b;

    private p_2 c;

    private boolean d;

    private com.ironsource.mediationsdk.model.c_2 e;

    private com.ironsource.mediationsdk.utils.b_2 f;

    private com.ironsource.mediationsdk.model.e_2 g;

    private j_2 h;

    private com.ironsource.mediationsdk.model.b_2 i;

    public d_2() {
        a = new f_2();
    }

    public f_2 a() {
        return a;
    }

    public r_2 b() {
        return b;
    }

    public p_2 c() {
        return c;
    }

    public boolean d() {
        return d;
    }

    public com.ironsource.mediationsdk.model.c_2 e() {
        return e;
    }

    public com.ironsource.mediationsdk.utils.b_2 f() {
        return f;
    }

    public com.ironsource.mediationsdk.model.e_2 g() {
        return g;
    }

    public j_2 h() {
        return h;
    }

    public com.ironsource.mediationsdk.model.b_2 i() {
        return i;
    }

    public d_2(f_2 a, r_2 b, p_2 c, boolean d, com.ironsource.mediationsdk.model.c_2 e, com.ironsource.mediationsdk.utils.b_2 f, com.ironsource.mediationsdk.model.e_2 g, j_2 h, com.ironsource.mediationsdk.model.b_2 i) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
    }

    public enum c_2 {
        Web,
        Native,
        None,
    }

    public enum d_3 {
        MODE_0(0),
        MODE_1(1),
        MODE_2(2),
        MODE_3(3);
        /**
         * Set from the constructor argument, which for each constant equals its ordinal; for
         * example, MODE_2 holds 2.
         */
        public int d;

        d_3(int val) {
            this.d = val;
        }
    }

    public static final class a_2 {
        /**
         * The class is final and this constructor is protected, so only code in the same package
         * can create an instance.
         */
        protected a_2() {
        }

        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;

        /**
         * Holds a, b and c in that order, which is {1, 2, 3}.
         */
        private static final int[] d = new int[]
                {
                        a,
                        b,
                        c
                };

        /**
         * Returns a copy, so a caller that changes the result leaves the stored array as it is.
         */
        public static int[] a() {
            return d.clone();
        }

    }

    public enum e_2 {
        Banner,
        OfferWall,
        Interstitial,
        OfferWallCredits,
        RewardedVideo,
        None,
    }

    public enum b_2 {
        None,
        Loading,
        Loaded,
        Ready,
        Failed,
    }
}

/*
 * Checks that writing into the array `d_2.a_2.a()` returns leaves later results unchanged.
 */
package com.ironsource.sdk.g;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class d_2Test {
    @Test
    public void aHandsOutCopy() {
        d_2.a_2.a()[0] = 9;
        assertArrayEquals(new int[] {1, 2, 3}, d_2.a_2.a());
    }
}

/*
 * Null-safe equality: two nulls are equal, a single null is unequal, otherwise compare1's equals
 * method decides.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

public final class CompareKeyUtil {
    private CompareKeyUtil(){
        // no op ctor
    }

    public static boolean equals(final Object compare1, final Object compare2){
        return (compare1 == null && compare2 == null) ||
                ((compare1 != null) && (compare1.equals(compare2)));
    }
}

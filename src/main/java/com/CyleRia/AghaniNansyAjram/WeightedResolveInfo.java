/*
 * Pairs a resolved activity with a float weight so a list can be sorted heaviest first. compareTo,
 * equals and hashCode use only the weight's bit pattern; the resolve info and owner play no part.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public float weight;
    public final ResolveInfo resolveInfo;
    final DataModel owner;

    public WeightedResolveInfo(DataModel owner, ResolveInfo resolveInfo) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object o) {
        // Works by subtracting IEEE bit patterns, which for non-negative floats rise with the
        // value. With this 1.0 and the other 2.0, 0x40000000 - 0x3F800000 is positive, so 1.0
        // sorts after 2.0.
        return Float.floatToIntBits(((WeightedResolveInfo)o).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o != null) {
                if (getClass() == o.getClass()) {
                    // Comparing bits makes 0.0 and -0.0 unequal, and makes any NaN equal to
                    // another NaN.
                    return Float.floatToIntBits(this.weight) == Float.floatToIntBits(((WeightedResolveInfo)o).weight);
                }
                return false;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Built from the same bits as equals, so equal objects hash alike.
        return 31 + Float.floatToIntBits(this.weight);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal shows the float's exact binary value, so a weight of 0.1f prints as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(((double)this.weight)));
        return builder.append("]").toString();
    }
}

/*
 * Immutable value that pairs a component name with a time and a float weight, and compares by all
 * three fields. equals and hashCode both compare the weight by its float bits, so equal objects
 * always hash alike.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {

	public final ComponentName component;
	public final long time;
	public final float weight;

	public ActivityWeight (ComponentName component, long time, float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;

	}

	/**
	 * The string goes through ComponentName.unflattenFromString, which returns null for a string
	 * it cannot parse, so component may be null; equals, hashCode and toString each handle that
	 * case.
	 */
	public ActivityWeight (String component, long time, float weight) {
		this (ComponentName.unflattenFromString (component), time, weight);
	}

	@Override
	public final boolean equals (Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		final ActivityWeight that = (ActivityWeight) object;
		if (this.component == null) {
			if (that.component != null) {
				return false;
			}
		} else if ( !this.component.equals (that.component) ) {
			return false;
		}
		if (this.time != that.time) {
			return false;
		}
		// Comparing bits instead of using == makes NaN equal to NaN and keeps 0.0f and -0.0f
		// apart, matching hashCode.
		if (Float.floatToIntBits (this.weight) != Float.floatToIntBits (that.weight) ) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ( (this.component == null) ? 0 : this.component.hashCode() );
		// Folds the 64-bit time into 32 bits by XOR of its high and low halves.
		result = PRIME * result + ( (int) (this.time ^ (this.time >>> 32) ) );
		result = PRIME * result + Float.floatToIntBits (this.weight);
		return result;
	}

	@Override
	public final String toString() {
		final StringBuilder value = new StringBuilder();

		value.append ("[");
		value.append ("; activity:").append (this.component);
		value.append ("; time:").append (this.time);
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		value.append ("; weight:").append (new BigDecimal (this.weight) );
		value.append ("]");

		return value.toString();
	}
}

/*
 * Declares one check for whether something is currently available.
 */
package com.CyleRia.AghaniNansyAjram;

public interface Availability {
	public boolean isAvailable();
}

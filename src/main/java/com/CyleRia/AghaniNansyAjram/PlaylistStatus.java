/*
 * Kept and sent by constant name, so renaming or removing a constant changes what stored or
 * broadcast statuses mean.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Status of a playlist manager, kept by name in its preferences and sent in its broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}

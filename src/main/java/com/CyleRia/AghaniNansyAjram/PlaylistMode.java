/*
 * Saved in playlist files by constant name and read back with valueOf, so renaming a constant
 * breaks loading.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Order in which a playlist plays its tracks.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}

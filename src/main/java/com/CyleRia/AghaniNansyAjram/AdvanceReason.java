/*
 * Passed to Playlist.next so a playlist can tell a user's skip from the end of a track; the
 * activity's next button passes MANUAL.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Why a playlist moves to its next track: the user asked for it, or the current track ended.
 * Repeating one track keeps an automatic advance on the same track, never a manual one.
 */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}

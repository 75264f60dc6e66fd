package com.CyleRia.AghaniNansyAjram;

/**
 * What a playlist does at its ends and when a track ends: stop, repeat the track, or wrap around.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}

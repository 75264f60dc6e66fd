/*
 * Four states in declaration order; Stopped is the state a new Playlist starts in.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * State of the audio player, sent by name in the service's broadcasts and kept in the
 * preferences.
 */
public enum PlayerState {
    Preparing,
    Stopped,
    Playing,
    Paused
}

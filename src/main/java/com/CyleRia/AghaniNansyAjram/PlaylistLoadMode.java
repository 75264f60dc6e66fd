/*
 * AUTOMATIC, the only load mode, is also the default of a new PlaylistExpander.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * How a playlist was made; a template handed to a playlist manager carries it over to the
 * expanded list.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}

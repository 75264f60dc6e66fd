/*
 * The class declares no fields and no methods.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlaybackEnumSwitchMaps {
}

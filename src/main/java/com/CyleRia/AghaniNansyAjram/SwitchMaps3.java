/*
 * Holds static tables that map each ordinal of PlaylistMode, PlaylistStatus, PlayerState and
 * RepeatMode to a case number starting at 1. They are filled once, when the class is first
 * initialized. A switch indexes a table with a constant's ordinal() and branches on the stored
 * number, so its cases do not depend on where the constant sits in its enum. Any ordinal left
 * unassigned keeps the array default of 0.
 */
package com.CyleRia.AghaniNansyAjram;

// Ordinal lookup tables for switch statements over enums
final class SwitchMaps3
{
	/**
	 * Each table is sized by values().length, so every ordinal is a valid index. Only SEQUENTIAL
	 * and SHUFFLE get nonzero entries here.
	 */
	static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState;
	static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode;

	static
	{
		try {
			// Each assignment has its own try, so a constant missing at run time throws
			// NoSuchFieldError for that entry alone. That entry stays 0 and the rest are still
			// filled.
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		// For example, the entry at ERROR_EXPANDING.ordinal() holds 3 wherever ERROR_EXPANDING is
		// declared, and statuses not listed here read as 0.
		$SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		// Preparing, Stopped, Playing and Paused get 1 to 4, and any other PlayerState constant
		// reads as 0.
		$SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) { }
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3, and any other RepeatMode constant reads
		// as 0.
		$SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
	}
}

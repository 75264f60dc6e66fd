/*
 * The steps through which a background playlist step moves, from waiting to one of three end
 * states.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * State of a background step such as reading, writing or expanding a playlist.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}

/*
 * Single-valued enum; STREAM is its only constant.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Kind of player an activity drives.
 */
public enum PlayerType {
    STREAM
}

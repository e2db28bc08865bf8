/*
 * Three constants: automatic, square or round.
 */
package com.solradex.watchfaceglobals.provider;

public enum WatchShape {
    AUTO,
    SQUARE,
    ROUND,
}

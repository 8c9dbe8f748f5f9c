/*
 * Pairs a MainActivity with an int mode and has no behaviour of its own.
 */
package com.talvelio.app;

public final class MainActivityHolder {

    public final int mode;
    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}

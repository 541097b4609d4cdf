package com.appyet.view.observablescrollview;

/** Which way a finished gesture scrolled the content: UP moves toward later rows. */
public enum ScrollState {
    /**
     * STOP when the gesture ended at the scrollY where it began.
     */
    STOP, UP, DOWN
}

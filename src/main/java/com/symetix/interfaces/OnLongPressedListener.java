/*
 * Callback with no arguments that implementers run when a long press is reported.
 */
package com.symetix.interfaces;

public interface OnLongPressedListener {
    public void onLongPressed();
}

package com.ralnevan.rn;

/** Holder class for Rich Notification SDK constants; not instantiable.
 *
 */
public final class RNConstants {

    /**
     * The private constructor keeps this holder class from being instantiated.
     */
    private RNConstants() {
    }
}

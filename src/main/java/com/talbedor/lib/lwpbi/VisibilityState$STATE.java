package com.talbedor.lib.lwpbi;

/**
 * The state a VisibilityState records. Rows store its ordinal, so the order stays as it is.
 */
public enum VisibilityState$STATE {
    VISIBLE,
    HIDDEN
}

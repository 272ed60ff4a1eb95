package com.ralnevan.sdk.metrics;

/**
 * The user actions that the SDK reports to its server.
 */
public enum MetricAction {
    /** The rich notification inbox was opened. */
    RN_INBOX_CLICKED
}

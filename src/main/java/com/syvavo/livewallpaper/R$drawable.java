package com.syvavo.livewallpaper;

/**
 * Resource id constants; each value must match the packaged resource table.
 */
public final class R$drawable {
    public static final int ic_launcher = 2130837522;
}

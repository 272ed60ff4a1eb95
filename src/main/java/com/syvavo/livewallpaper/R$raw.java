package com.syvavo.livewallpaper;

/**
 * Ids of raw resources; each constant must match a raw file packaged with the app.
 */
public final class R$raw {
    public static final int controller_setting_wallpaper = 2131099653;
    public static final int controller_wallpaper = 2131099654;
    public static final int layer_wallpaper = 2131099663;
    public static final int scenario_setting_wallpaper = 2131099673;
    public static final int scenario_wallpaper = 2131099674;
}

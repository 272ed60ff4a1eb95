package com.music.psy.wallpaper;

import com.syvavo.livewallpaper.scenario.GLWallpaper;

/**
 * Live wallpaper service implementation.
 */
public class WallpaperService extends GLWallpaper {

}

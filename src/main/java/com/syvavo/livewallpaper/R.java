package com.syvavo.livewallpaper;

/**
 * Resource ids of the wallpaper library, equal to those of the app's packaged resources.
 */
public final class R {
    /**
     * Resource id constants; each value must match the packaged resource table.
     */
    public static final class drawable {
        public static final int ic_launcher = 2130837522;
    }

    /**
     * Ids of raw resources; each constant must match a raw file packaged with the app.
     */
    public static final class raw {
        public static final int controller_setting_wallpaper = 2131099653;
        public static final int controller_wallpaper = 2131099654;
        public static final int layer_wallpaper = 2131099663;
        public static final int scenario_setting_wallpaper = 2131099673;
        public static final int scenario_wallpaper = 2131099674;
    }

    /**
     * Ids of string resources; these only point at the text, and the values themselves live in the
     * packaged resources.
     */
    public static final class string {
        public static final int ExternalPersistantRingtoneDir = 2131165193;
        public static final int adwhirl_id = 2131165187;
        public static final int analytics_id = 2131165188;
        public static final int app_name = 2131165192;
        public static final int bandsintown_url = 2131165190;
        public static final int cellfishws_apikey = 2131165186;
        public static final int hello = 2131165191;
        public static final int twitter_url = 2131165189;
        public static final int ralnevan_key = 2131165184;
        public static final int ralnevan_sender = 2131165185;
    }
}

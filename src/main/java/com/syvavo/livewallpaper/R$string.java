package com.syvavo.livewallpaper;

/**
 * Ids of string resources; these only point at the text, and the values themselves live in the
 * packaged resources.
 */
public final class R$string {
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

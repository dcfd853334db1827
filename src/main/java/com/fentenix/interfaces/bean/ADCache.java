package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.AD_Schema;

/**
 * The ad of the last answer that carried one (Body "AD").
 */
public class ADCache {

    private static ADCache instance;

    private String adUri;

    public static synchronized ADCache getInstance() {
        if (instance == null) {
            instance = new ADCache();
        }
        return instance;
    }

    /**
     * A null ad changes nothing.
     */
    public void notifyInitOrUpdate(AD_Schema ad) {
        // An answer without an ad keeps the last ad's address.
        if (ad == null) {
            return;
        }
        // An ad whose ADUri is null clears the kept address.
        adUri = ad.ADUri;
    }

    /** The ad image's address; null when no ad came. */
    public String getADUri() {
        return adUri;
    }
}

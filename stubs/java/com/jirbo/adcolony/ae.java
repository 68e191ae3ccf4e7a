package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's V4VC (rewarded) ad of a zone (AdColonyV4VCAd, obfuscated as ae). Showing uses
 * the zone's loaded ad: the ad listener hears it start, the V4VC listeners get the reward when the video
 * has played, then the ad listener hears the attempt finished and the zone loads its next ad.
 */
public class ae {
    private final String mZoneId;
    private u mListener;

    public ae(String zoneId) {
        mZoneId = zoneId;
    }

    /** withListener */
    public ae a(u listener) {
        mListener = listener;
        return this;
    }

    /** show */
    public void i() {
        final s ad = new s();
        q.sZoneStatus.put(mZoneId, "playing");
        q.tellAvailability(false, mZoneId);
        q.post(() -> mListener.onAdColonyAdStarted(ad));
        q.post(() -> {
            for (t listener : q.sV4VCListeners) {
                listener.onAdColonyV4VCReward(new ag(true));
            }
            mListener.onAdColonyAdAttemptFinished(ad);
            q.load(mZoneId);
        });
    }
}

/*
 * Forwards video ad callbacks to listener h, after the constructor has set the given campaign's
 * spare-offer and cbt flags from a time span in the app setting and a cache value in the video
 * option. Most callbacks also send the listener a numeric code: 2, 7 and 4 with unit and placement
 * ids, and 6 and 5 with the type and event strings.
 */
package com.mbridge.msdk.video.bt.module.b;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;

/**
 * Every callback reaches the superclass first, then listener a if it is non-null. Flags i, j and
 * k let three callbacks through at most once. The last three methods forward every call.
 */
public final class d extends b {
    private h a;
    private com.mbridge.msdk.videocommon.d.c d;
    private String e;
    private String f;
    private boolean i = false;
    private boolean j = false;
    private boolean k = false;
    private boolean g;
    private Context h;

    public d(Context context, boolean rewarded, com.mbridge.msdk.videocommon.d.c config, CampaignEx campaign, h listener, String unitId, String placementId) {
        a = listener;
        d = config;
        e = placementId;
        f = unitId;
        g = rewarded;
        h = context;
        long timeSpan, videoCache;
        
        try {
			String appid = com.mbridge.msdk.foundation.controller.c.m().k();
			if (!TextUtils.isEmpty(appid)) {
				com.mbridge.msdk.c.g setting = com.mbridge.msdk.c.h.a().b(appid);
				// When no setting is stored for this app id, the code falls back to the one from
				// i.a().
				if (setting == null) {
					com.mbridge.msdk.c.h.a();
					setting = com.mbridge.msdk.c.i.a();
				}
				// The setting's aa() value is scaled by 1000, so an aa() of 5 gives a timeSpan of
				// 5000; it is 0 when there is no setting or no app id.
				timeSpan = setting != null ? ((long) setting.aa()) * 1000 : 0L;
			} else {
				timeSpan = 0L;
			}
			
			com.mbridge.msdk.videocommon.d.a videoOption = com.mbridge.msdk.videocommon.d.b.a().b();
			videoCache = videoOption != null ? videoOption.f() : 0l;
			
			// flag the campaign as a spare offer depending on the cache and time settings
			if (campaign != null) {
				if (campaign.isSpareOffer(videoCache, timeSpan)) {
					campaign.setSpareOfferFlag(1);
					// Cbt is 1 only for a spare offer whose config.y() is 1; every other case sets
					// it to 0.
					if (config.y() == 1) {
						campaign.setCbt(1);
					} else {
						campaign.setCbt(0);
					}
				} else {
					campaign.setSpareOfferFlag(0);
					campaign.setCbt(0);
				}
			}
		} catch (Exception e) {
		}
    }

    @Override
    public final void a(com.mbridge.msdk.foundation.same.report.d.c report) {
        super.a(report);
        if (a != null && !i) {
            i = true;
            // The inherited flag b is set before the listener runs, so it is already true inside
            // a.a(report).
            b = true;
            a.a(report);
            a.a(2, f, e);
        }
    }

    @Override
    public final void a(com.mbridge.msdk.foundation.same.report.d.c report, boolean valid, com.mbridge.msdk.videocommon.b.c rewardInfo) {
        super.a(report, valid, rewardInfo);
        if (a != null && !k) {
            k = true;
            a.a(7, f, e);
            a.a(report, valid, rewardInfo);
        }
    }

    @Override
    public final void a(boolean finish, int totalTime) {
        super.a(finish, totalTime);
        // This callback never sets k itself, but once the reward callback has set k, it is no
        // longer forwarded.
        if (a != null && !k) {
            a.a(finish, totalTime);
        }
    }

    @Override
    public final void a(com.mbridge.msdk.foundation.same.report.d.c report, String tip) {
        super.a(report, tip);
        if (a != null && !j) {
            j = true;
            // The inherited flag c is set before the listener runs, as b is for the report
            // callback.
            c = true;
            a.a(report, tip);
            a.a(4, f, e);
        }
    }

    @Override
    public final void a(boolean show, String reason, String message) {
        super.a(show, reason, message);
        if (a != null) {
            a.a(show, reason, message);
        }
    }

    @Override
    public final void b(String type, String event) {
        super.b(type, event);
        if (a != null) {
            a.b(type, event);
            // Code 6 here, like code 5 below, carries the type and event strings instead of the
            // unit and placement ids.
            a.a(6, type, event);
        }
    }

    @Override
    public final void a(String type, String event) {
        super.a(type, event);
        if (a != null) {
            a.a(type, event);
            a.a(5, type, event);
        }
    }
}

/*
 * Android view for a DAP icon slot, wired to a DAPController that initialize stores as
 * mController. The methods that need it cast mController to DAPController, so initialize must run
 * first. While the controller holds a full-screen wrapper, window visibility changes do not reach
 * the base view.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * View class for DAP
 */
public class DAPView extends BaseBannerView implements DAPDelegateListener {

    DAPView(Context c) {
        super(c);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Window visibility changes go to the base class only while the controller has no
        // full-screen wrapper.
        if (getDAPController().getBaseFullScreenAd() == null) {
            super.onWindowVisibilityChanged(visibility);
        }
    }

    DAPController getDAPController() {
        return (DAPController) mController;
    }

    void initialize(DAPController controller) {
        super.initialize(controller);
    }

    @Override
    public void setDelegate(DAPDelegate delegate) {
        getDAPController().setDelegate(delegate);
    }

    /**
     * The surface name is stored before onViewShown, so the controller already has it for
     * reportImpression and openFullscreenAd.
     */
    public void showDAPIcon(String surfaceName) {
        getDAPController().setSurfaceName(surfaceName);
        onViewShown();
    }

    public void precache() {
        getDAPController().precache();
    }
}

/*
 * Installed for IntentService, it lets the ShadowIntentService stopSelf() run and then records the
 * call in stoppedAtOnce.
 */
package com.mivorio.dev128364.app130095;

import android.app.IntentService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIntentService;

/**
 * IntentService shadow for the host part (ServiceHost): it also tells a stopSelf() without a start
 * id, which stops a service at once, from a stopSelf(startId), which stops it only after its last
 * start.
 */
@Implements(IntentService.class)
public class HostServiceShadow extends ShadowIntentService
{
    /**
     * Set once the no-argument stopSelf() has run and never cleared here; stopSelf(int) is not
     * overridden, so it leaves the flag false.
     */
    volatile boolean stoppedAtOnce;

    @Override
    @Implementation
    protected void stopSelf()
    {
        super.stopSelf();
        stoppedAtOnce = true;
    }
}

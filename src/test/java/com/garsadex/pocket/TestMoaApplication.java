package com.garsadex.pocket;

import android.content.ComponentName;
import android.content.Intent;

import com.garsadex.pocket.sync.service.SyncLocaleService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * MoaApplication as the tests run it. Robolectric has no system that binds local services, so
 * the app's bindService is handed the sync service's own binder, as Android would.
 */
public class TestMoaApplication extends MoaApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // the app's bind is answered when the main looper next runs, with the binder given here
        Intent intent = new Intent(this, SyncLocaleService.class);
        SyncLocaleService service = Robolectric.setupService(SyncLocaleService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, SyncLocaleService.class), service.onBind(intent));
    }
}

package com.garsadex.pocket;

import android.content.ComponentName;
import android.content.Intent;

import com.garsadex.pocket.sync.service.SyncLocaleService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * MoaApplication as the tests run it. Robolectric has no system that binds local services, so
 * the app's bindService is handed the sync service's own binder, as Android would. Each test starts
 * the program afresh, its event bus too: a bus kept from an earlier test stops delivering on the main
 * thread for good once Robolectric, ending that test, drops a delivery it had queued on the main looper
 * for an event sent from a background thread (ProductJobTest's new-product screen then never closed).
 */
public class TestMoaApplication extends MoaApplication {
    @Override
    public void onCreate() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // the app's bind is answered when the main looper next runs, with the binder given here
        Intent intent = new Intent(this, SyncLocaleService.class);
        SyncLocaleService service = Robolectric.setupService(SyncLocaleService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, SyncLocaleService.class), service.onBind(intent));
    }
}

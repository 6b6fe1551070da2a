/*
 * Subscription detail screen whose cancel and push controls take their visibility from intent
 * extras.
 */
package com.garsadex.pocket.schedule.activity;

import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.subscribe.func.SubscribeDetailActivity;

public class ScheduleSubscDetailActivity extends SubscribeDetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void readIntentParams() {
        super.readIntentParams();
        // Both default to View.GONE when the extra is absent.
        cancelVisibility = getIntent().getIntExtra("visible_cancel_subsribe", View.GONE);
        pushVisibility = getIntent().getIntExtra("visible_push_subsribe", View.GONE);
    }
}

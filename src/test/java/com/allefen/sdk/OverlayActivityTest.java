package com.allefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allefen.testing.StubCloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OverlayActivityTest {

    @Rule
    public StubCloudRule cloud = new StubCloudRule();

    @Test
    public void wallOpensWithClockDateAndTheCloudsCards() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(OverlayActivity.class, launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.power_feed_viewpager);
        StubCloudRule.waitUntil("cards", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(((TextView) activity.findViewById(R.id.time)).getText().toString().isEmpty());
        assertFalse(((TextView) activity.findViewById(R.id.date)).getText().toString().isEmpty());
    }
}

package fr.m6.m6musicplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fr.m6.m6musicplayer.AppTestCase;

public class LaunchTest extends AppTestCase {

    @Test
    public void withNoSessionTheLaunchEndsOnTheLoginScreen() throws Exception {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(splash.get()).getNextStartedActivity() != null || splash.get().isFinishing());
        System.out.println("finishing " + splash.get().isFinishing());
    }
}

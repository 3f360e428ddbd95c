package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.jaldezo.monitor.activity.PermissionActivity;
import com.jaldezo.monitor.activity.WelcomeActivity;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    static Intent launcher() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        return i;
    }

    static Fragment shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == com.jaldezo.sydefen5.R.id.content) return f;
        }
        return null;
    }

    @Test
    public void splashOpensTheMainScreenOnTheCloudPageWhenNoUserIsStored() {
        AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings")
                .saveBooleanPreferences("needShowPermissionActivity", false);
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        assertFalse(welcome.isFinishing());
        idle(2000);
        assertTrue(welcome.isFinishing());
        MainActivity main = follow(welcome, MainActivity.class);
        assertTrue(shownPage(main) instanceof FragmentCloud);
    }

    @Test
    public void firstRunGoesThroughThePermissionScreen() {
        WelcomeActivity welcome = start(WelcomeActivity.class, launcher());
        PermissionActivity permission = follow(welcome, PermissionActivity.class);
        assertTrue(welcome.isFinishing());
        assertEquals(null, shadowOf(permission).getNextStartedActivity());
    }
}

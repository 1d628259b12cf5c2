package com.obdedex.com.test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The developer menu is switched off in this build: it closes as soon as it opens. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {

    @Test
    public void developerMenuClosesAtOnce() {
        TestActivity menu = Robolectric.buildActivity(TestActivity.class).create().get();
        assertTrue(menu.isFinishing());
    }
}

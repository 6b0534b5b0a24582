/*
 * With nobody logged in, the dashboard finishes and opens the intro, and the intro then starts
 * without failing.
 */
package com.meldalio.android.junior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LauncherTest extends AppTest {

    @Test
    public void launcherOpensIntroWhenNobodyIsLoggedIn() {
        MainActivity main = start(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        start(IntroActivity.class);
    }
}

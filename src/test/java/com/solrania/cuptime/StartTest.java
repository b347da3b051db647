/*
 * Robolectric tests of the app's start. Boot starts nothing at once and, after 1300 ms of
 * main-looper time, opens CreateWelcome when no user is stored or Main when one was saved. The
 * last test checks that back on the welcome screen closes the app only on the second press,
 * finishing Boot as well.
 */
package com.solrania.cuptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solrania.cuptime.activity.Boot;
import com.solrania.cuptime.activity.CreateWelcome;
import com.solrania.cuptime.activity.Main;
import com.solrania.cuptime.storage.UserSession;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent bootThenWait() {
		Boot boot = Robolectric.buildActivity(Boot.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Nothing may start before the splash delay has passed.
		assertNull(shadowOf(boot).getNextStartedActivity());
		// Advances the main looper's clock, which runs any delayed posts that fall due within 1300
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		return shadowOf(boot).getNextStartedActivity();
	}

	@Test
	public void freshInstallShowsWelcomeAfterTheSplash() {
		Intent next = bootThenWait();
		assertEquals(CreateWelcome.class.getName(), next.getComponent().getClassName());
		CreateWelcome welcome = Robolectric.buildActivity(CreateWelcome.class, next).setup().get();
		assertTrue(welcome.findViewById(R.id.welcome_btn_paircuptime).isShown());
		assertTrue(welcome.findViewById(R.id.welcome_txt_aboutcuptime).isShown());
		assertTrue(welcome.findViewById(R.id.welcome_txt_loginaccount).isShown());
	}

	@Test
	public void defaultUserGoesToMain() {
		UserSession.uid = "10001";
		UserSession.account = "ann";
		UserSession.bindList = "[]";
		// Saved with true; Boot then goes to Main instead of the welcome screen.
		UserSession.saveUser(RuntimeEnvironment.getApplication(), true);
		assertEquals(Main.class.getName(), bootThenWait().getComponent().getClassName());
	}

	@Test
	public void backOnceTipsTwiceClosesTheApp() {
		// Boot is kept open so the second back press can be seen finishing it too.
		Boot boot = Robolectric.buildActivity(Boot.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		CreateWelcome welcome = Robolectric.buildActivity(CreateWelcome.class).setup().get();
		welcome.onBackPressed();
		// The first press only shows the tip toast.
		assertEquals(welcome.getString(R.string.tip_closeapp), ShadowToast.getTextOfLatestToast());
		assertFalse(welcome.isFinishing());
		welcome.onBackPressed();
		assertTrue(welcome.isFinishing());
		assertTrue(boot.isFinishing());
	}
}

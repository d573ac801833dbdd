package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.SplashManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Ad360MAgentTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	private static List<String> eventsOf(ADParam param) {
		List<String> out = new java.util.ArrayList<String>();
		for (String e : ADManager.getInstance().getEvents())
			if (e.startsWith(param + " "))
				out.add(e.substring(param.toString().length() + 1));
		return out;
	}

	/** Runs the main looper until the condition holds, a bounded number of steps. */
	private static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void loadsPollsUntilTheVideoIsReadyThenOpensIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Ad360MAgent agent = new Ad360MAgent();
		assertTrue(agent.init(activity));
		assertTrue(agent.isInitFinished());
		agent.loadAdSource(new ADSourceParam("app-1"));

		ADParam param = new ADParam(1, "intersitial");
		// before a video is ready, opening only logs
		agent.openIntersitial(param);
		agent.loadIntersitial(param);
		assertTrue(idleUntil(() -> ADParam.STATUS_LOAD_SUCCESS.equals(param.getStatus())));

		agent.openIntersitial(param);
		assertTrue(idleUntil(() -> eventsOf(param).contains("onADTJ(1,1)")));
		List<String> events = eventsOf(param);
		assertEquals(ADParam.STATUS_LOAD_SUCCESS, events.get(events.indexOf("openSuccess") - 1));
	}

	@Test
	public void splashShowsThenEntersTheMainActivity() throws Exception {
		ADParam param = new ADParam(2, "splash");
		Intent intent = new Intent().putExtra("adparam", param);
		int entered = SplashManager.getInstance().getEnterCount();
		ActivityController<Ad360SplashActivity> splash = Robolectric.buildActivity(Ad360SplashActivity.class, intent).setup();
		assertNotNull(splash.get());
		assertTrue(idleUntil(() -> SplashManager.getInstance().getEnterCount() > entered));
		assertTrue(Shadows.shadowOf(splash.get()).isFinishing() || splash.get().isFinishing());
		assertTrue(eventsOf(param).toString(), eventsOf(param).contains("onADTJ(1,1)") || eventsOf(param).contains("onADTJ(0,0)"));

		// without the extra, the splash still ends in the main activity
		int again = SplashManager.getInstance().getEnterCount();
		Robolectric.buildActivity(Ad360SplashActivity.class).setup();
		assertTrue(idleUntil(() -> SplashManager.getInstance().getEnterCount() > again));
	}
}

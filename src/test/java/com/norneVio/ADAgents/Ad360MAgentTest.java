package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.QihooUtils.QihooInitUtil;
import com.norneVio.SplashManager;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.config.AdStubsUpdater;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

import java.util.List;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Ad360MAgentTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	/**
	 * Each test has a new Application while the SDK's statics live on: start from an SDK that
	 * QihooInitUtil initialises again, as in a new process.
	 */
	@Before
	public void newProcess() throws ReflectiveOperationException {
		QihooGameSDK.unInit();
		setStatic(AdStubsUpdater.class, "sInstance", null);
		setStatic(QihooInitUtil.class, "canInitSDk", true);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static List<String> eventsOf(ADParam param) {
		List<String> out = new java.util.ArrayList<String>();
		for (String e : ADManager.getInstance().getEvents())
			if (e.startsWith(param + " "))
				out.add(e.substring(param.toString().length() + 1));
		return out;
	}

	/** Creates and resumes the activities started from this one, as the system would. */
	@SuppressWarnings("unchecked")
	private static void launchStarted(Activity from) throws ClassNotFoundException {
		Intent intent;
		while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null)
				continue; // the system's permission screen
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildActivity(type, intent).setup();
		}
	}

	/** Runs the main looper until the condition holds, a bounded number of steps. */
	private static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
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
		assertTrue(eventsOf(param).toString(), eventsOf(param).contains(ADParam.STATUS_LOAD_FAIL));

		agent.openIntersitial(param);
		launchStarted(activity);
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
		assertTrue(splash.get().isFinishing());
		assertTrue(eventsOf(param).toString(), eventsOf(param).contains("onADTJ(1,1)") || eventsOf(param).contains("onADTJ(0,0)"));

		// without the extra, the splash still ends in the main activity
		int again = SplashManager.getInstance().getEnterCount();
		Robolectric.buildActivity(Ad360SplashActivity.class).setup();
		assertTrue(idleUntil(() -> SplashManager.getInstance().getEnterCount() > again));
	}
}

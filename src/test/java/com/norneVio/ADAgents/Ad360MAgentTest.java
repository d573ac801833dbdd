/*
 * Robolectric tests that run Ad360MAgent and Ad360SplashActivity against the ad SDK. Results
 * arrive asynchronously and the SDK opens its own screens. So the helpers advance the main looper
 * in bounded steps (idleUntil), create the activities the code starts (launchStarted) and destroy
 * the ones that finish (destroyFinished). Outcomes are read from ADManager's event log, filtered
 * to one ADParam by eventsOf.
 */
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
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.config.ADStyle;
import com.qihoo.msadsdk.config.MSAdConfig;
import com.qihoo.msadsdk.config.AdStubsUpdater;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

import java.util.List;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Ad360MAgentTest {

	@BeforeClass
	public static void server() {
		// Runs once for the class, before any test, so every test shares the same server.
		StandInServer.start();
	}

	/**
	 * Each test has a new Application while the SDK's statics live on: start from an SDK that
	 * QihooInitUtil initialises again, as in a new process.
	 */
	@Before
	public void newProcess() throws ReflectiveOperationException {
		// Order matters: the SDK is uninitialised first, then the cached AdStubsUpdater is
		// dropped, then canInitSDk lets QihooInitUtil initialise again.
		QihooGameSDK.unInit();
		setStatic(AdStubsUpdater.class, "sInstance", null);
		setStatic(QihooInitUtil.class, "canInitSDk", true);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		// The fields are private statics, so access is forced and null is passed as the instance.
		field.setAccessible(true);
		field.set(null, value);
	}

	private static List<String> eventsOf(ADParam param) {
		List<String> out = new java.util.ArrayList<String>();
		// Events start with the param's toString and a space, and that prefix is cut off. For a
		// param printing as X, "X openSuccess" becomes "openSuccess".
		for (String e : ADManager.getInstance().getEvents())
			if (e.startsWith(param + " "))
				out.add(e.substring(param.toString().length() + 1));
		return out;
	}

	/** Creates and resumes the activities started from this one, as the system would. */
	@SuppressWarnings("unchecked")
	private static void launchStarted(Activity from) throws ClassNotFoundException {
		Intent intent;
		// Drains every intent started from `from` so far. Each one is built and taken through
		// setup, so create, start and resume all run.
		while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null)
				continue; // the system's permission screen
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			LAUNCHED.add(Robolectric.buildActivity(type, intent).setup());
		}
	}

	/** Screens launched so far; a finished one is destroyed, as the system would. */
	private static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> LAUNCHED =
			new java.util.ArrayList<org.robolectric.android.controller.ActivityController<? extends Activity>>();

	private static void destroyFinished() {
		for (java.util.Iterator<org.robolectric.android.controller.ActivityController<? extends Activity>> it = LAUNCHED.iterator(); it.hasNext(); ) {
			org.robolectric.android.controller.ActivityController<? extends Activity> screen = it.next();
			if (screen.get().isFinishing()) {
				// Takes a finished screen through the rest of its lifecycle so that its onDestroy
				// code runs.
				screen.pause().stop().destroy();
				it.remove();
			}
		}
	}

	/** Runs the main looper until the condition holds, a bounded number of steps. */
	private static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// The limit is 20 seconds of wall-clock time. Each step advances the looper by 500 ms of
		// simulated time, and the 20 ms sleep gives real time to anything the looper does not
		// drive.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			destroyFinished();
			Thread.sleep(20);
		}
		// Checked once more after the loop, so the caller's assertTrue fails only if the condition
		// is still false at the deadline.
		return condition.call();
	}

	@Test
	public void loadsPollsUntilTheVideoIsReadyThenOpensIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Ad360MAgent agent = new Ad360MAgent();
		assertTrue(agent.init(activity));
		assertTrue(agent.isInitFinished());
		agent.loadAdSource(new ADSourceParam("app-1"));

		ADParam param = new ADParam(11, "intersitial");
		// before a video is ready, opening only logs
		agent.openIntersitial(param);
		assertTrue(eventsOf(param).isEmpty());
		agent.loadIntersitial(param);
		assertTrue(idleUntil(() -> ADParam.STATUS_LOAD_SUCCESS.equals(param.getStatus())));

		agent.openIntersitial(param);
		// Opening starts the SDK's screen; launching it lets the ad run and log its events.
		launchStarted(activity);
		assertTrue(idleUntil(() -> eventsOf(param).contains("onADTJ(1,1)")));
		List<String> events = eventsOf(param);
		// The status event must come immediately before openSuccess. If openSuccess were missing,
		// indexOf would return -1 and get(-2) would throw.
		assertEquals(ADParam.STATUS_LOAD_SUCCESS, events.get(events.indexOf("openSuccess") - 1));
	}

	@Test
	public void splashShowsThenEntersTheMainActivity() throws Exception {
		ADParam param = new ADParam(12, "splash");
		Intent intent = new Intent().putExtra("adparam", param);
		// a game's splash comes after the ad config has arrived
		QihooInitUtil.initMiSdk(RuntimeEnvironment.getApplication());
		assertTrue(idleUntil(() -> MSAdPlugin.hasProduct && MSAdConfig.hasValidAd(ADStyle.STYLE_GAME_SP, RuntimeEnvironment.getApplication())));
		int entered = SplashManager.getInstance().getEnterCount();
		ActivityController<Ad360SplashActivity> splash = Robolectric.buildActivity(Ad360SplashActivity.class, intent).setup();
		// the SDK shows the splash ad in its own screen, which closes when the ad is over
		assertTrue(idleUntil(() -> {
			// Called inside the condition because the ad screen is started some time after setup;
			// each poll launches whatever has been started since the last one.
			launchStarted(splash.get());
			return SplashManager.getInstance().getEnterCount() > entered;
		}));
		assertTrue(splash.get().isFinishing());
		assertEquals("[openSuccess, onADTJ(0,1), onADTJ(1,1), closed]", eventsOf(param).toString());

		// without the extra, the splash still ends in the main activity
		int again = SplashManager.getInstance().getEnterCount();
		Activity plain = Robolectric.buildActivity(Ad360SplashActivity.class).setup().get();
		assertTrue(idleUntil(() -> {
			launchStarted(plain);
			return SplashManager.getInstance().getEnterCount() > again;
		}));
	}

	@Test
	public void splashWithoutAnAdEntersTheMainActivityOnce() throws Exception {
		ADParam param = new ADParam(13, "splash");
		QihooInitUtil.initMiSdk(RuntimeEnvironment.getApplication());
		assertTrue(idleUntil(() -> MSAdPlugin.hasProduct && MSAdConfig.hasValidAd(ADStyle.STYLE_GAME_SP, RuntimeEnvironment.getApplication())));
		// the game's splash slot is empty
		java.lang.reflect.Method config = Class.forName("com.qihoo.msadsdk.config.MSCloudAdConfig").getDeclaredMethod("setCloudConfigInfo", String.class);
		config.setAccessible(true);
		// Replaces the cloud config by calling its private static setter with a null receiver,
		// after the valid config has arrived, so the splash built next reads this config.
		config.invoke(null, "{\"v\":9,\"keys\":{\"GDT_NATIVE\":\"gdt_app\"},\"styles\":{\"GAME_SP\":{\"stubs\":{\"GDT_NATIVE\":"
				+ "[{\"id\":\"\",\"c\":10,\"s\":\"00:00\",\"e\":\"24:00\"}]}}}}");
		int entered = SplashManager.getInstance().getEnterCount();
		ActivityController<Ad360SplashActivity> splash = Robolectric.buildActivity(Ad360SplashActivity.class, new Intent().putExtra("adparam", param)).setup();
		assertTrue(idleUntil(() -> SplashManager.getInstance().getEnterCount() > entered));
		// Five more simulated seconds give any late second entry time to happen before the count
		// is checked for exactly one.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(entered + 1, SplashManager.getInstance().getEnterCount());
		assertTrue(splash.get().isFinishing());
		assertEquals("[openFail, onADTJ(0,0)]", eventsOf(param).toString());
	}
}

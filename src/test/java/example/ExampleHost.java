/*
 * Drives a fixed sequence of host-side calls under Robolectric and prints each result. It starts a
 * server and marks the device as on Wi-Fi, then exercises the pay agent, the interstitial and
 * splash ad agents, each QihooGameSDK ad path, the NewsSDK requests and the news portal screen.
 * Asynchronous results are waited for with await, which advances the main looper and tears down
 * finished screens on each step. Robolectric only records started activities, so launchStarted
 * drains those recorded intents and builds each screen into LAUNCHED; later steps read the newest
 * screen from the end of that list. The portal helpers read the ViewPager's current page, so their
 * output depends on which page the preceding taps selected.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanreLio.PayAgents.QihooAgent;
import com.lanreLio.PayAgents.QihooApplicationAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.norneVio.ADAgents.Ad360MAgent;
import com.norneVio.ADAgents.Ad360SplashActivity;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.SplashManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.QihooGameSDK;
import com.qihoo.msadsdk.ads.video.PreRewardVideoAd;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.policy.ApullRequestListener;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.NewsPortalPagerViewAdapter;
import com.qihoo360.newssdk.page.helper.NewsPortalViewHelper;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.model.TemplateApullProxy;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.ui.common.ColorTextRedDotView;
import com.qihoo360.newssdk.view.ContainerWeather;
import com.qihoo360.newssdk.view.action.ActionJump;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The example: plays the host frameworks' part under Robolectric (Application hook, pay agent,
 * ad agent, splash screen), then calls QihooGameSDK and NewsSDK once each way that a game would,
 * with the stand-in server up, and prints what each call returned. Started by the README's start
 * command; surefire's ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	/**
	 * The fixed "[example]" prefix lets these lines be picked out of the test log, and string
	 * concatenation prints a null result as "null".
	 */
	private static void print(String what, Object result) {
		System.out.println("[example] " + what + " -> " + result);
	}

	/** Screens launched so far; a finished one is destroyed, as the system would. */
	private static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> LAUNCHED =
			new java.util.ArrayList<org.robolectric.android.controller.ActivityController<? extends Activity>>();

	/**
	 * An explicit Iterator is used so finished controllers can be removed while walking the list.
	 * After removal, the last element of LAUNCHED is the newest screen still alive.
	 */
	private static void destroyFinished() {
		for (java.util.Iterator<org.robolectric.android.controller.ActivityController<? extends Activity>> it = LAUNCHED.iterator(); it.hasNext(); ) {
			org.robolectric.android.controller.ActivityController<? extends Activity> screen = it.next();
			if (screen.get().isFinishing()) {
				// The lifecycle runs in the order the system uses for a resumed screen that
				// finishes: pause, then stop, then destroy.
				screen.pause().stop().destroy();
				it.remove();
			}
		}
	}

	/** Runs the main looper, its clock advancing, until the condition holds (20 s at most). */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		// The 20 s budget is measured in wall-clock time, separately from the looper clock that
		// idleFor advances.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			// idleFor moves the looper clock forward 500 ms and runs everything due by then, so
			// delayed posts and polling timers fire without real waiting. The 20 ms sleep gives
			// background threads time to deliver results.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			destroyFinished();
			Thread.sleep(20);
		}
		// The condition is checked once more so the return value reflects the final state, whether
		// the loop ended by success or by timeout. Callers here ignore the value and carry on
		// either way.
		return condition.call();
	}

	/** Creates and resumes the screens started from this context, as the system would. */
	@SuppressWarnings("unchecked")
	private static List<String> launchStarted(android.content.Context from) throws Exception {
		// getNextStartedActivity consumes each intent as it is read. Calling this twice on the
		// same context therefore never builds the same screen twice. The cast requires a
		// ContextWrapper, which both an Activity and an Application are.
		List<String> names = new ArrayList<String>();
		Intent intent;
		while ((intent = Shadows.shadowOf((android.content.ContextWrapper) from).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null)
				continue; // the system's permission screen or a landing page
			names.add(intent.getComponent().getShortClassName());
			// setup() takes the new screen through create, start and resume. A component class
			// that cannot be loaded makes Class.forName throw, and that propagates out of the
			// test.
			LAUNCHED.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
		}
		return names;
	}

	/**
	 * ADManager keeps one event log for every param, and each entry starts with the param's string
	 * form followed by a space. For example, a param printing as "1" matches "1 onShow" and yields
	 * "onShow", but the trailing space keeps it from matching "12 onShow".
	 */
	private static List<String> eventsOf(ADParam param) {
		List<String> out = new ArrayList<String>();
		for (String e : ADManager.getInstance().getEvents())
			if (e.startsWith(param + " "))
				out.add(e.substring(param.toString().length() + 1));
		return out;
	}

	/** Records what a game's ad callbacks receive. */
	static class Calls implements QihooGameSDK.IRewardAdCallback, QihooGameSDK.ISplashAdCallback, QihooGameSDK.IBannerAdCallback {
		/**
		 * Every access goes through the synchronized methods, so callbacks arriving on any thread
		 * and the polling in await see one consistent list.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override public synchronized void onShow() { calls.add("onShow"); }
		@Override public synchronized void onClick() { calls.add("onClick"); }
		@Override public synchronized void onErr(String error) { calls.add("onErr " + error); }
		@Override public synchronized void onReward() { calls.add("onReward"); }
		@Override public synchronized void onClose() { calls.add("onClose"); }

		synchronized boolean any() { return !calls.isEmpty(); }
		@Override public synchronized String toString() { return calls.toString(); }
	}

	@Test
	public void run() throws Exception {
		// The server is started before any SDK call, and its requests() count is printed at the
		// end.
		StandInServer server = StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the device is on Wi-Fi, where the ad SDKs play videos at once
		Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));

		// pay side: Application hook and pay agent
		new QihooApplicationAgent().onCreate(app);
		// Printing Matrix's context shows what the Application hook set up.
		print("QihooApplicationAgent.onCreate: Matrix context", Matrix.getContext());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QihooAgent payAgent = new QihooAgent();
		// Paying before init shows how an uninitialised agent responds. Each PayParams is printed
		// after pay, so anything the agent writes into it is shown.
		PayParams early = new PayParams(1, 100);
		payAgent.pay(activity, early);
		print("QihooAgent.pay before init", early);
		print("QihooAgent.init", payAgent.init(activity));
		PayParams known = new PayParams(2, 600);
		payAgent.pay(activity, known);
		print("QihooAgent.pay(2, 600)", known);
		PayParams unknown = new PayParams(9, 600);
		payAgent.pay(activity, unknown);
		print("QihooAgent.pay(9, 600), no such fee item", unknown);
		print("PayManager finished pays", PayManager.getInstance().getFinishedPays());

		// ad side: the interstitial video agent
		Ad360MAgent adAgent = new Ad360MAgent();
		// The agent is initialised on the same activity that the later QihooGameSDK calls use.
		print("Ad360MAgent.init", adAgent.init(activity));
		adAgent.loadAdSource(new ADSourceParam("example-app"));
		ADParam interstitial = new ADParam(1, "intersitial");
		adAgent.openIntersitial(interstitial);
		// Opening before any load records how the agent reacts when no ad is ready.
		print("Ad360MAgent.openIntersitial before load", eventsOf(interstitial));
		adAgent.loadIntersitial(interstitial);
		await(() -> ADParam.STATUS_LOAD_SUCCESS.equals(interstitial.getStatus()));
		print("Ad360MAgent.loadIntersitial (polled every 3 s)", eventsOf(interstitial));
		adAgent.openIntersitial(interstitial);
		// The ad screen exists only once launchStarted builds it from the activity's recorded
		// intents. The wait that follows looks for "onADTJ(1,1)" in this param's events.
		print("Ad360MAgent.openIntersitial: screens", launchStarted(activity));
		await(() -> eventsOf(interstitial).contains("onADTJ(1,1)"));
		print("Ad360MAgent.openIntersitial: reported", eventsOf(interstitial));

		// ad side: the splash screen
		ADParam splash = new ADParam(2, "splash");
		// This is a snapshot rather than zero, so an entry made earlier does not count. If the
		// count is already 1, success here means at least 2.
		int entered = SplashManager.getInstance().getEnterCount();
		Activity splashScreen = Robolectric.buildActivity(Ad360SplashActivity.class,
				new Intent(app, Ad360SplashActivity.class).putExtra("adparam", splash)).setup().get();
		// Draining inside the condition builds any screen the splash starts during the wait, so
		// its navigation can complete.
		await(() -> { launchStarted(splashScreen); return SplashManager.getInstance().getEnterCount() > entered; });
		print("Ad360SplashActivity: reported", eventsOf(splash));
		print("Ad360SplashActivity: entered the main activity", SplashManager.getInstance().getEnterCount() > entered);

		// QihooGameSDK, once each way (init ran through the ad agent)
		print("QihooGameSDK.init: hasProduct", MSAdPlugin.hasProduct);
		Calls banner = new Calls();
		QihooGameSDK.showBanner(activity, QihooGameSDK.BANNER_STYLE_BIG, QihooGameSDK.BANNER_BOTTOM, banner);
		await(banner::any);
		// The banner view is printed before and after stopShowBanner to show what stopping does to
		// MSAdPlugin.adView.
		print("QihooGameSDK.showBanner", banner + " view " + MSAdPlugin.adView);
		QihooGameSDK.stopShowBanner();
		print("QihooGameSDK.stopShowBanner: view", MSAdPlugin.adView);

		Calls splashCalls = new Calls();
		QihooGameSDK.showSplash(activity, splashCalls, 3000);
		await(splashCalls::any);
		// Screens started through the application context are recorded on the application's
		// shadow, not the activity's, so that queue is drained separately.
		print("QihooGameSDK.showSplash", splashCalls + " screens " + launchStarted(app));

		Calls insert = new Calls();
		QihooGameSDK.showInterstitial(insert);
		await(insert::any);
		print("QihooGameSDK.showInterstitial", insert + " screens " + launchStarted(app));
		QihooGameSDK.PreInterstitialAd preInsert = QihooGameSDK.preRequestInterstitial(activity);
		await(preInsert::hasAd);
		Calls preInsertCalls = new Calls();
		preInsert.showAd(preInsertCalls);
		print("QihooGameSDK.preRequestInterstitial + showAd", preInsertCalls + " screens " + launchStarted(app));

		Calls video = new Calls();
		QihooGameSDK.showVideoInterstitial(activity, video);
		final List<String> videoScreens = new ArrayList<String>();
		// Each launchStarted call consumes its intents, so screens launched across loop iterations
		// are accumulated here rather than read once at the end.
		await(() -> { videoScreens.addAll(launchStarted(activity)); return video.any(); });
		print("QihooGameSDK.showVideoInterstitial", video + " screens " + videoScreens);

		PreRewardVideoAd preReward = QihooGameSDK.preRequestReward(activity);
		await(preReward::hasVideo);
		Calls reward = new Calls();
		preReward.showAd(activity, reward);
		// Both queues are drained because the reward screen may be started from either context.
		// The wait then looks for onReward in the recorded calls.
		launchStarted(activity);
		launchStarted(app);
		await(() -> reward.calls.contains("onReward"));
		print("QihooGameSDK.preRequestReward + showAd", reward);

		QihooGameSDK.showExit(activity);
		Intent exitService = Shadows.shadowOf(activity).getNextStartedService();
		print("QihooGameSDK.showExit: service", exitService.getComponent().getShortClassName());
		// A started service is not run by Robolectric on its own, so MainService is built with the
		// recorded intent and given one start command (flags 0, startId 1).
		Robolectric.buildService(com.qihoo.msadplugin.MainService.class, exitService).create().startCommand(0, 1);
		final List<String> exitScreens = new ArrayList<String>();
		// The wait ends as soon as at least one screen has been launched from the application.
		await(() -> { exitScreens.addAll(launchStarted(app)); return !exitScreens.isEmpty(); });
		print("QihooGameSDK.showExit: screens", exitScreens);

		// NewsSDK, once each way
		Bundle settings = new Bundle();
		settings.putString(NewsSDK.KEY_PRODUCT, "example_game");
		settings.putString(NewsSDK.KEY_MARKET, "1000");
		settings.putString(NewsSDK.KEY_APPKEY, "example_key");
		// init receives the product, market and app key as Bundle strings under NewsSDK's own
		// keys.
		NewsSDK.init(app, settings);
		print("NewsSDK.init: product, market", NewsSDK.getProduct() + ", " + NewsSDK.getMarket());

		final CountDownLatch newsDone = new CountDownLatch(1);
		final List<String> news = new ArrayList<String>();
		// Each returned template is cast to TemplateNews, so only plain news cards are expected
		// from this request.
		RequestExport.requestNews(app, 1, 1, 0, "tech", 3, (req, templates, status) -> {
			for (TemplateBase t : templates)
				news.add(((TemplateNews) t).t);
			newsDone.countDown();
		});
		// The latch blocks without advancing the main looper, so it returns early only if the
		// callback runs on another thread. Otherwise it gives up after 10 s and the list prints
		// whatever it holds.
		newsDone.await(10, TimeUnit.SECONDS);
		print("RequestExport.requestNews(tech, 3)", news);

		final CountDownLatch policyDone = new CountDownLatch(1);
		final List<String> mixed = new ArrayList<String>();
		RequestExport.requestByPolicy(app, 5, 2, 0, "youlike", data -> {
			for (TemplateBase t : data)
				mixed.add(t.getClass().getSimpleName() + "#" + t.index);
			// The cards are built and measured on the main looper. Measuring with spec 0
			// (UNSPECIFIED) gives each card its natural height. The latch is counted down only
			// after this print.
			new android.os.Handler(Looper.getMainLooper()).post(() -> { print("RequestExport.requestByPolicy(youlike): feed cards, height px", data.stream().map(t -> com.qihoo360.newssdk.view.ContainerFactory.build(app, t)).map(card -> { card.measure(0, 0); return card.getClass().getSimpleName() + " " + card.getMeasuredHeight(); }).collect(java.util.stream.Collectors.toList())); policyDone.countDown(); });
		});
		// Here await is used instead of the latch, because the countdown happens on the main
		// looper, which only await advances.
		await(() -> policyDone.getCount() == 0);
		print("RequestExport.requestByPolicy(youlike)", mixed);

		final CountDownLatch apullDone = new CountDownLatch(1);
		final List<String> ads = new ArrayList<String>();
		RequestExport.requestApull(app, 11, 3, 1, "youlike", null, new ApullRequestListener() {
			@Override
			public void onApullResponse(ApullRequestBase request, List<TemplateBase> templates, int errno) {
				for (TemplateBase t : templates) {
					// Every template is unwrapped from TemplateApullProxy. App ads are shown by
					// their default item's name and other ad types by class name.
					ApullTemplateBase ad = ((TemplateApullProxy) t).getApullTemplate();
					ads.add(ad instanceof TemplateApullApp ? "app " + ((TemplateApullApp) ad).getDefaultAppItem().app_name
							: ad.getClass().getSimpleName());
				}
				apullDone.countDown();
			}
		});
		apullDone.await(10, TimeUnit.SECONDS);
		print("RequestExport.requestApull(youlike)", ads);

		// NewsSDK's news portal, shown as a game shows it: in a screen of its own, with its scene
		await(() -> NewsChannelManager.getInstance().canJump2Channel("tech")); // the server's channels
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) portal.findViewById(R.id.news_vp);
		ViewGroup titles = (ViewGroup) portal.findViewById(R.id.news_ll_title);
		List<String> tabs = new ArrayList<String>();
		// The title row's children come in tab order, so index i names page i.
		for (int i = 0; i < titles.getChildCount(); i++)
			tabs.add(((ColorTextRedDotView) titles.getChildAt(i)).getChannel().name);
		print("NewsPortalViewHelper: tabs", tabs);
		print("NewsPortalViewHelper: first page", loadedRows(pager));
		// Tabs 1 and 3 require at least four channel titles. After each tap the page is read only
		// once its rows have loaded.
		for (int tab : new int[]{1, 3}) {
			titles.getChildAt(tab).performClick();
			print("NewsPortalViewHelper: tab " + tabs.get(tab) + " tapped, page " + pager.getCurrentItem(), loadedRows(pager));
		}
		portal.findViewById(R.id.news_img_title_add).performClick();
		launchStarted(portal);
		// launchStarted has just built the channel editor from the portal, so it is the last entry
		// in LAUNCHED.
		Activity editor = LAUNCHED.get(LAUNCHED.size() - 1).get();
		ViewGroup shown = (ViewGroup) editor.findViewById(R.id.news_channel_edit_channelGroupEdit);
		shown.getChildAt(shown.getChildCount() - 1).performClick(); // 本地
		// This compares a position in the editor's shown channels with a pager position, so it
		// relies on the two orders matching.
		await(() -> pager.getCurrentItem() == shown.getChildCount() - 1);
		print("ChannelEditorPage: 本地 picked, portal page", pager.getCurrentItem() + " " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		for (int row : new int[]{3, 5}) { // 上海, 广州 (a section header before each city)
			// Idling one second lets the previously picked city's page settle before its views are
			// read.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View page = ((NewsPortalPagerViewAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
			View pick = page.findViewById(R.id.rl_select_city_no_location);
			(pick.getVisibility() == View.VISIBLE ? pick : page.findViewById(R.id.tv_local_weather_citychang)).performClick();
			launchStarted(portal);
			android.widget.ListView cities = (android.widget.ListView) LAUNCHED.get(LAUNCHED.size() - 1).get().findViewById(R.id.pinnedListView);
			// The tap passes no view and uses the same value as both position and id.
			cities.performItemClick(null, row, row);
			// The chosen city is read back from LocalPrefHelper. The wait then holds until the
			// weather card on the current page shows that city.
			String picked = LocalPrefHelper.getSelectCity(app).name;
			await(() -> picked.equals(weatherCity(pager)));
			print("CityListActivity: " + picked + " picked, portal tab " + pager.getAdapter().getPageTitle(pager.getCurrentItem())
					+ ", weather card", weatherCity(pager) + ", rows " + loadedRows(pager));
		}
		for (String channel : new String[]{"tech", "auto"}) { // a card's jump: 汽车 is not a shown channel
			boolean jumped = ActionJump.actionJumpChannel(1, 1, channel);
			// Idling lets any page switch caused by the jump run before getCurrentItem is read.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			print("ActionJump.actionJumpChannel(" + channel + ")", jumped + ", portal page " + pager.getCurrentItem());
		}

		print("stand-in server requests", server.requests().size());
	}

	/** A game's screen that shows NewsSDK's news portal, for its scene. */
	public static class PortalActivity extends Activity {
		/**
		 * The helper is created in onCreate, so the portal's tabs and pages exist as soon as
		 * setup() returns.
		 */
		NewsPortalViewHelper portal; // the registries hold it weakly: the screen keeps it

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.newssdk_layout_news_portal);
			SceneCommData scene = new SceneCommData();
			scene.scene = 1;
			scene.subscene = 1;
			scene.isPortal = true;
			// The helper gets the rl_portal root and a scene of 1/1 marked as a portal. The screen
			// is passed twice, once for each of two constructor parameters.
			portal = new NewsPortalViewHelper((ViewGroup) findViewById(R.id.rl_portal), scene, this, this);
		}
	}

	private static View currentPage(android.support.v4.view.ViewPager pager) {
		// This is null when the adapter has no page view for the current position, and both
		// callers check for that.
		return ((NewsPortalPagerViewAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	/** The rows of the portal's current page: news titles, other rows by type and index. */
	private static List<String> rows(android.support.v4.view.ViewPager pager) {
		List<String> out = new ArrayList<String>();
		View page = currentPage(pager);
		// A missing page, list or adapter all produce an empty result, which loadedRows keeps
		// waiting past.
		android.widget.ListView list = page == null ? null : (android.widget.ListView) page.findViewById(R.id.lv_portal_fragment);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object t = list.getAdapter().getItem(i);
			// Entries that are not TemplateBase are skipped. News rows show their title, and other
			// rows show their class name and index.
			if (t instanceof TemplateNews)
				out.add(((TemplateNews) t).t);
			else if (t instanceof TemplateBase)
				out.add(t.getClass().getSimpleName() + "#" + ((TemplateBase) t).index);
		}
		return out;
	}

	/** The current page's rows once it has loaded them (and what it loads next while the list is short). */
	private static List<String> loadedRows(android.support.v4.view.ViewPager pager) throws Exception {
		// First the wait lasts until the page shows at least one row. The extra 3 s idle then lets
		// follow-up loads land, so the result may hold more rows than the first fill.
		await(() -> !rows(pager).isEmpty());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return rows(pager);
	}

	/** The city of the weather card on the portal's current page, or null. */
	private static String weatherCity(android.support.v4.view.ViewPager pager) {
		// This is a breadth-first walk over a list that grows while it is read. The index loop
		// allows appending during iteration, and the first ContainerWeather found wins.
		List<View> views = new ArrayList<View>();
		if (currentPage(pager) != null)
			views.add(currentPage(pager));
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof ContainerWeather)
				return ((TemplateWeather) ((ContainerWeather) views.get(i)).getTemplate()).city;
			for (int k = 0; views.get(i) instanceof ViewGroup && k < ((ViewGroup) views.get(i)).getChildCount(); k++)
				views.add(((ViewGroup) views.get(i)).getChildAt(k));
		}
		// The result is null when there is no current page or no weather card anywhere beneath it,
		// which keeps the await at 307 polling.
		return null;
	}
}

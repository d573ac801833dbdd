/*
 * Robolectric tests that drive QihooAgent and PayManager against QihooApi, whose pay outcome a
 * test can set. @After resets that outcome to PAY_FAIL so a success set in one test cannot leak
 * into the next. How each payment ended is checked through last(), the newest entry in
 * PayManager's finished list.
 */
package com.lanreLio.PayAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.libSocial.Qihoo.QihooApi;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QihooAgentTest {

	@After
	public void unpaid() {
		QihooApi.getInstance().setPayResultForTest(QihooApi.PAY_FAIL);
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void initThenPayAFeeItemReportsTheSdkResult() {
		QihooAgent agent = new QihooAgent();
		Activity activity = activity();
		assertTrue(agent.init(activity));
		assertTrue(agent.isInited());

		QihooApi.getInstance().setPayResultForTest(QihooApi.PAY_SUCCESS);
		PayParams params = new PayParams(2, 600);
		agent.pay(activity, params);
		// Item 2 at price 600 maps to pay code 360_002, and the SDK's success shows up as 0.
		assertEquals(0, params.getPayResult());
		assertEquals("360_002", params.getPayCode());
		assertEquals("金币700", params.getPayDesc());
		assertSame(params, last());
	}

	@Test
	public void paymentIsRefusedByDefaultBeforeInitAndForUnknownItems() {
		QihooAgent agent = new QihooAgent();
		Activity activity = activity();
		PayParams early = new PayParams(1, 100);
		agent.pay(activity, early);
		// Before init the payment ends with -2 and is still recorded as finished.
		assertEquals(-2, early.getPayResult());
		assertSame(early, last());

		agent.init(activity);
		PayParams unpaid = new PayParams(1, 100);
		agent.pay(activity, unpaid);
		// After init the SDK's own result, here the default PAY_FAIL, is passed through.
		assertEquals(QihooApi.PAY_FAIL, unpaid.getPayResult());

		// id and price must both match; no match starts no payment and ends it with -2
		PayParams wrongPrice = new PayParams(1, 600);
		agent.pay(activity, wrongPrice);
		assertEquals(-2, wrongPrice.getPayResult());
		assertSame(wrongPrice, last());
	}

	@Test
	public void exitAndSecondPayCallbacksReachTheSdk() {
		QihooAgent agent = new QihooAgent();
		agent.init(activity());
		int quits = QihooApi.getInstance().getQuitCount();
		assertTrue(PayManager.getInstance().openExitGame());
		// openExitGame goes through PayManager to the agent set up by init and reaches the SDK
		// exactly once.
		assertEquals(quits + 1, QihooApi.getInstance().getQuitCount());

		assertEquals(2, PayManager.getInstance().getSecondPay());
		PayParams second = new PayParams(3, 1200);
		assertTrue(PayManager.getInstance().paySecond(second));
		assertEquals("360_003", second.getPayCode());
		assertSame(second, last());
	}

	@Test
	public void applicationAgentInitialisesMatrix() {
		Application app = RuntimeEnvironment.getApplication();
		new QihooApplicationAgent().onCreate(app);
		assertSame(app, Matrix.getContext());
	}

	private static PayParams last() {
		java.util.List<PayParams> done = PayManager.getInstance().getFinishedPays();
		// Throws when nothing has finished yet; otherwise it returns the last element, so it is
		// only meaningful right after a pay call.
		return done.get(done.size() - 1);
	}
}

package example;

import android.app.Activity;
import android.app.Application;

import com.lanreLio.PayAgents.QihooAgent;
import com.lanreLio.PayAgents.QihooApplicationAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: plays the host framework's part under Robolectric (Application hook, pay agent)
 * and prints what each call returned. Started by the README's start command; surefire's
 * ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	private static void print(String what, Object result) {
		System.out.println("[example] " + what + " -> " + result);
	}

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		new QihooApplicationAgent().onCreate(app);
		print("QihooApplicationAgent.onCreate: Matrix context", Matrix.getContext());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QihooAgent payAgent = new QihooAgent();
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
	}
}

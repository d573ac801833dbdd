package com.lanreLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game pay framework's manager (the host, not part of this project).
 * It keeps the callbacks that an agent registers, calls them when the game asks, and records
 * every finished payment.
 */
public class PayManager {
	private static final PayManager sInstance = new PayManager();

	/** Called when the game asks to exit through the channel's exit screen. */
	public interface OpenExitGameCallback {
		void onOpenExitGame();
	}

	/** Called when the game asks for the second payment of an order. */
	public interface PaySecondCallback {
		void onPaySecond(PayParams payParams);
	}

	private OpenExitGameCallback mOpenExitGameCallback;
	private PaySecondCallback mPaySecondCallback;
	private int mSecondPay;
	private final List<PayParams> mFinished = new ArrayList<PayParams>();

	public static PayManager getInstance() {
		return sInstance;
	}

	public void setOpenExitGameCallback(OpenExitGameCallback callback) {
		mOpenExitGameCallback = callback;
	}

	public void setSecondPay(int secondPay) {
		mSecondPay = secondPay;
	}

	public int getSecondPay() {
		return mSecondPay;
	}

	public void setPaySecondCallback(PaySecondCallback callback) {
		mPaySecondCallback = callback;
	}

	/** The game asks to exit: the registered callback answers, false when there is none. */
	public boolean openExitGame() {
		if (mOpenExitGameCallback == null)
			return false;
		mOpenExitGameCallback.onOpenExitGame();
		return true;
	}

	/** The game asks for a second payment: the registered callback answers, false when there is none. */
	public boolean paySecond(PayParams payParams) {
		if (mPaySecondCallback == null)
			return false;
		mPaySecondCallback.onPaySecond(payParams);
		return true;
	}

	void onPayFinish(PayParams payParams) {
		mFinished.add(payParams);
	}

	public List<PayParams> getFinishedPays() {
		return mFinished;
	}
}

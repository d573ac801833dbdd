package com.lanreLio;

/**
 * Stand-in for the game pay framework's pay request (the host, not part of this project).
 * Result: 0 paid, any other value not paid (-2: the agent was not initialised).
 */
public class PayParams {
	public static final int PAY_RESULT_NONE = Integer.MIN_VALUE;
	private final int mPayId;
	private final int mPayPrice;
	private int mPayResult = PAY_RESULT_NONE;
	private String mPayCode;
	private String mPayDesc;

	public PayParams(int payId, int payPrice) {
		mPayId = payId;
		mPayPrice = payPrice;
	}

	public int getPayId() {
		return mPayId;
	}

	public int getPayPrice() {
		return mPayPrice;
	}

	public int getPayResult() {
		return mPayResult;
	}

	public void setPayResult(int payResult) {
		mPayResult = payResult;
	}

	public String getPayCode() {
		return mPayCode;
	}

	public void setPayCode(String payCode) {
		mPayCode = payCode;
	}

	public String getPayDesc() {
		return mPayDesc;
	}

	public void setPayDesc(String payDesc) {
		mPayDesc = payDesc;
	}

	@Override
	public String toString() {
		return "PayParams{id=" + mPayId + ", price=" + mPayPrice + ", result=" + mPayResult
				+ ", code=" + mPayCode + ", desc=" + mPayDesc + "}";
	}
}

/*
 * Connects the 360 channel payment SDK to the pay framework. init runs initFeeInfo, initializes
 * QihooApi, and registers exit-game and second-pay callbacks with PayManager before calling
 * onInitFinish. pay needs init first, looks up the fee item for the payment's id and price, copies
 * its code and description into payParams, and hands the payment to QihooApi.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.libSocial.Qihoo.QihooApi;

/**
 * 
 * 360渠道服务类
 */
public class QihooAgent extends BasePayAgent {

	public static final int PAYTYPE=103;
	
	public static final int PAYATTR=3;
	private static final String TAG = "QihooAgent";
	@Override
	public boolean init(final Activity activity) {
		// Once isInited reports true, init returns at once, so the SDK and PayManager callbacks
		// are set up only once.
		if(isInited())
			return true;
		initFeeInfo(activity);
		QihooApi.getInstance().init(activity);
		PayManager.getInstance().setOpenExitGameCallback(new QihooExitGameCallback(this));
		PayManager.getInstance().setSecondPay(2);
		PayManager.getInstance().setPaySecondCallback(new QihooPaySecondCallback(this,activity));
		onInitFinish();
		return true;
	}
	



	@Override
	public void pay(final Activity activity, PayParams payParams) {
        // Paying before init ends with result -2 through onPayFinish, the same result as an
        // unmatched fee item.
        if(!isInited()) {
        	payParams.setPayResult(-2);
        	onPayFinish(payParams);
            return;
        }
        int payId = payParams.getPayId();
        final int payPrice = payParams.getPayPrice();
		// The fee item must match both id and price. With no match, no SDK payment starts and
		// the payment ends at once with result -2.
		FeeInfo.FeeItem feeItemObj=mFeeInfo.getFeeItem(payId, payPrice);
		if(feeItemObj!=null)
		{
			String code=feeItemObj.getCode();
			String desc=feeItemObj.getDesc();
			payParams.setPayCode(code);
			payParams.setPayDesc(desc);
    	
			// The pay id goes to the SDK as a decimal string (id 5 becomes "5"), and the outcome
			// is handed to QihooPayResultCallback, which holds payParams.
			QihooApi.getInstance().doSdkPay(payId + "", desc, payPrice, new QihooPayResultCallback(this, payParams));					

		}
		else
		{
			payParams.setPayResult(-2);
			onPayFinish(payParams);
		}
	}



	@Override
	public int getPayAttribute() {
		return PAYATTR;
	}


	@Override
	public int getPayType() {
		return PAYTYPE;
	}


	@Override
	public String getFeeInfoFileName() {
		return "feedata_360.xml";
	}

}

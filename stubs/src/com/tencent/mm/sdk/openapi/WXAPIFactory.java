/*
 * Stand-in for the WeChat SDK's API factory (old package; a billing service, not served). A
 * payment request needs WeChat on the device; it is answered as WeChat answers, by starting the
 * app's <package>.wxapi.WXPayEntryActivity (when the app has one) with the answer, which
 * handleIntent reads back. The answer is "not paid" (errCode -2, cancelled); only a test's own
 * call to setPaid makes it "paid" (0).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR = "_wxapi_baseresp_errcode";
	private static final String EXTRA_PREPAY = "_wxapi_payresp_prepayid";
	private static volatile boolean paid;

	/** For tests only: whether WeChat answers a payment as paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return installed(context);
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!installed(context) || !(req instanceof PayReq)) {
					return false;
				}
				Intent answer = new Intent().setClassName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity");
				answer.putExtra(EXTRA_TYPE, PayReq.TYPE);
				answer.putExtra(EXTRA_ERR, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				answer.putExtra(EXTRA_PREPAY, ((PayReq) req).prepayId);
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (context.getPackageManager().resolveActivity(answer, 0) != null) {
					context.startActivity(answer);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				BaseResp resp;
				if (intent.getIntExtra(EXTRA_TYPE, 0) == PayReq.TYPE) {
					PayResp pay = new PayResp();
					pay.prepayId = intent.getStringExtra(EXTRA_PREPAY);
					resp = pay;
				} else {
					resp = new SendAuth.Resp();
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}

	private static boolean installed(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

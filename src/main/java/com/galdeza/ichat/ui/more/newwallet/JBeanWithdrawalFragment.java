/*
 * Shows the user's current jbean balance and opens the withdrawal input screen. Each resume
 * requests WALLET_WALLET with the current user id, and onSuccess writes the formatted balance into
 * the label. Tapping withdraw replaces the shared container with InputJBeanWithdrawalFragment and
 * records the step on the back stack. That record is what lets the activity's back button, and its
 * pop after a finished withdrawal, return here.
 */
package com.galdeza.ichat.ui.more.newwallet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.app.GaldezaApplication;
import com.galdeza.ichat.bean.Page;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.network.HttpAPIResponser;
import com.galdeza.ichat.ui.base.BaseFragment;
import com.galdeza.ichat.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: JBeanWithdrawalFragment
 * @Description: 子类功能：内部单独维护FragmentManager对象，负责fra 跳转
 * 
 */
public class JBeanWithdrawalFragment extends BaseFragment implements
		View.OnClickListener, HttpAPIResponser {

	private HttpAPIRequester mRequester = HttpAPIRequester.getInstance();
	private FragmentManager fm;
	private TextView currentJBean;

	/**
	 * Used when the framework recreates the fragment; fm then stays null and onClick falls back to
	 * getFragmentManager.
	 */
	public JBeanWithdrawalFragment() {
	}

	public JBeanWithdrawalFragment(FragmentManager fm) {
		this.fm = fm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_jbean_withdrawal, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again when the input fragment is popped, so the shown balance follows a finished
		// withdrawal.
		setData();
	}

	private void setData() {
		apiParams.clear();
		apiParams.put("userId", GaldezaApplication.getInstance()
				.getCurrentUser().keyId);
		mRequester.execute(URLConstant.WALLET_WALLET, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		currentJBean = (TextView) view.findViewById(R.id.tv_currentjd);
		view.findViewById(R.id.tv_withdrawal).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_withdrawal:
			InputJBeanWithdrawalFragment fragment = new InputJBeanWithdrawalFragment();
			// Replacing rather than adding hides this screen, and addToBackStack lets popBackStack
			// bring it back.
			FragmentTransaction ft = (fm != null ? fm : getFragmentManager())
					.beginTransaction();
			ft.replace(R.id.jbeanwithdrawal_framelayout, fragment);
			ft.addToBackStack(null);
			ft.commit();
			break;

		default:
			break;
		}

	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		if (URLConstant.WALLET_WALLET.equals(url)) {

			if ("200".equals(code)) {
				// Only a 200 reply is read; an empty or missing jbean leaves the label unchanged.
				JSONObject ob = JSONObject.parseObject((String) data);
				String jbean = ob.getString("jbean");
				if (StringUtils.isNotEmpty(jbean)) {
					currentJBean.setText("当前聚豆: " + StringUtils.NumFormat(jbean));
				}
			}
		}
	}

	@Override
	public void onFailed(Exception e, String url) {

	}

	@Override
	public Map<String, Object> getRequestParams() {

		// Returns the map filled by setData, holding only the user id.
		return apiParams;
	}

	@Override
	public void onRequest(String url) {

	}
}

/*
 * Lists the current user's recharge-gold transactions on the base three-tab screen, supplying the
 * item type, row binding, title and request type.
 */
package com.galdeza.ichat.ui.wealth;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.RechargeGoldContactItem;

import java.util.List;
import java.util.Map;

public class WealthContactDetailRGActivity extends
		WealthContactDetailBaseActivity<RechargeGoldContactItem> {

	@Override
	protected CommonAdapter initAdapter(
			List<RechargeGoldContactItem> data) {
		// Fills time, recharge-gold amount and remark into the shared row layout. Contact type 1
		// shows income and any other value expense, the same rule that splits the tabs.
		return new CommonAdapter<RechargeGoldContactItem>(this, data,
				R.layout.item_wealth_detail_usable_gold) {
			@Override
			public void convert(CommonViewHolder helper, RechargeGoldContactItem item) {
				helper.setText(R.id.tv_contact_detail_time, item
						.getTradeTimeStr());
				helper.setText(R.id.tv_contact_detail_num, item.getRechargeGoldTradeAmount()
						+ "");
				helper.setText(R.id.tv_contact_detail_remarks, item.getRemark());
				if (item.getContactType() == 1)
					helper.setText(R.id.tv_contact_detail_type, "收入");
				else
					helper.setText(R.id.tv_contact_detail_type, "支出");
			}
		};
	}

	@Override
	protected void setTitle() {
		tvTitle.setText("充值金币");
	}

	@Override
	protected void onRequest() {
		// The concrete type token makes results parse as RechargeGoldContactItem.
		requester.execute(null,
				new TypeReference<List<RechargeGoldContactItem>>() {
				}.getType(), URLConstant.CONTACTDETAIL_QUERY);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Puts this category's type beside the userId already in the map.
		apiParams.put("type", "RechargeGoldContactItem");
		return apiParams;
	}

}

/*
 * Lists the current user's withdrawable-gold transactions on the base three-tab screen, supplying
 * the item type, row binding, title and request type.
 */
package com.galdeza.ichat.ui.wealth;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.WithdrawGoldContactItem;

import java.util.List;
import java.util.Map;

public class WealthContactDetailWDGActivity extends
		WealthContactDetailBaseActivity<WithdrawGoldContactItem> {

	@Override
	protected CommonAdapter initAdapter(
			List<WithdrawGoldContactItem> data) {
		// Binds time, withdrawable-gold amount and remark per row. Type 1 shows the income label
		// and any other value the expense label, as the base activity splits tabs.
		return new CommonAdapter<WithdrawGoldContactItem>(this, data,
				R.layout.item_wealth_detail_usable_gold) {

			@Override
			public void convert(CommonViewHolder helper, WithdrawGoldContactItem item) {
				helper.setText(R.id.tv_contact_detail_time, item
						.getTradeTimeStr());
				helper.setText(R.id.tv_contact_detail_num, item.getWithdrawGoldTradeAmount()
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
		tvTitle.setText("可提现金币");
	}

	@Override
	protected void onRequest() {
		// Passes the concrete list type so results parse as WithdrawGoldContactItem.
		requester.execute(null,
				new TypeReference<List<WithdrawGoldContactItem>>() {
				}.getType(), URLConstant.CONTACTDETAIL_QUERY);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Puts the withdraw-gold type into the map that already holds userId.
		apiParams.put("type", "WithdrawGoldContactItem");
		return apiParams;
	}
}

/*
 * Lists the current user's usable-gold transactions using the base three-tab screen, adding the
 * item type, row binding, title and request type.
 */
package com.galdeza.ichat.ui.wealth;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.UsableGoldContactItem;

import java.util.List;
import java.util.Map;

public class WealthContactDetailUGActivity extends
		WealthContactDetailBaseActivity<UsableGoldContactItem> {

	@Override
	protected CommonAdapter initAdapter(
			List<UsableGoldContactItem> data) {
		// Fills time, usable-gold amount and remark into the row. Contact type 1 shows the income
		// label and any other the expense label, the same rule the base uses for tabs.
		return new CommonAdapter<UsableGoldContactItem>(this, data,
				R.layout.item_wealth_detail_usable_gold) {
			@Override
			public void convert(CommonViewHolder helper, UsableGoldContactItem item) {
				helper.setText(R.id.tv_contact_detail_time, item
						.getTradeTimeStr());
				helper.setText(R.id.tv_contact_detail_num, item.getUsableGoldTradeAmount()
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
		tvTitle.setText("可用金币");

	}

	@Override
	protected void onRequest() {
		// The concrete type token lets results parse as UsableGoldContactItem objects.
		requester.execute(null,
				new TypeReference<List<UsableGoldContactItem>>() {
				}.getType(), URLConstant.CONTACTDETAIL_QUERY);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Writes the same type value the base class uses, next to userId.
		apiParams.put("type", "UsableGoldContactItem");
		return apiParams;
	}
}

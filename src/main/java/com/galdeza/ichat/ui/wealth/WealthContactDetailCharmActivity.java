/*
 * Lists the current user's charisma transactions, filling the base three-tab screen with this item
 * type, row binding, title and request type.
 */
package com.galdeza.ichat.ui.wealth;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.CharismataContactItem;

import java.util.List;
import java.util.Map;

/**
 * 魅力值
 * 
 */
public class WealthContactDetailCharmActivity extends
		WealthContactDetailBaseActivity<CharismataContactItem> {

	@Override
	protected CommonAdapter initAdapter(
			List<CharismataContactItem> data) {
		// Every category binds into the shared usable-gold row layout. Appending "" turns the
		// numeric amount into text for setText.
		CommonAdapter<CharismataContactItem> adapter = new CommonAdapter<CharismataContactItem>(
				this, data, R.layout.item_wealth_detail_usable_gold) {
			@Override
			public void convert(CommonViewHolder helper, CharismataContactItem item) {
				helper.setText(R.id.tv_contact_detail_time, item
						.getTradeTimeStr());
				helper.setText(R.id.tv_contact_detail_num, item.getCharismataTradeAmount()
						+ "");
				helper.setText(R.id.tv_contact_detail_remarks, item.getRemark());
				// Type 1 shows the income label and any other value the expense label, matching
				// how the base activity splits tabs.
				if (item.getContactType() == 1)
					helper.setText(R.id.tv_contact_detail_type, "收入");
				else
					helper.setText(R.id.tv_contact_detail_type, "支出");
			}
		};
		return adapter;
	}

	@Override
	protected void setTitle() {
		tvTitle.setText("魅力值");
	}

	@Override
	protected void onRequest() {
		// Passes the concrete list type so the response parses into CharismataContactItem objects.
		requester.execute(null,
				new TypeReference<List<CharismataContactItem>>() {
				}.getType(), URLConstant.CONTACTDETAIL_QUERY);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Replaces the base class's type value in the shared map that already holds userId.
		apiParams.put("type", "CharismataContactItem");
		return apiParams;
	}
}

/*
 * Lists the current user's gift transactions through the base tab screen, supplying the gift item
 * type, row binding, title and request type.
 */
package com.galdeza.ichat.ui.wealth;

import com.alibaba.fastjson.TypeReference;
import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.bean.GiftContactItem;

import java.util.List;
import java.util.Map;

public class WealthContactDetailGiftActivity extends
		WealthContactDetailBaseActivity<GiftContactItem> {

	@Override
	protected CommonAdapter initAdapter(List<GiftContactItem> data) {
		// Shows each entry's time, gift trade count and remark. Contact type 1 gets the income
		// label, any other the expense label, as in the tab split.
		return new CommonAdapter<GiftContactItem>(this, data,
				R.layout.item_wealth_detail_usable_gold) {
			@Override
			public void convert(CommonViewHolder helper, GiftContactItem item) {
				helper.setText(R.id.tv_contact_detail_time, item
						.getTradeTimeStr());
				helper.setText(R.id.tv_contact_detail_num, item
						.getGiftTradeNum()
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
		tvTitle.setText("礼物");
	}

	@Override
	protected void onRequest() {
		// The concrete type token lets the response parse as GiftContactItem entries.
		requester.execute(null,
				new TypeReference<List<GiftContactItem>>() {
				}.getType(), URLConstant.CONTACTDETAIL_QUERY);
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// Sets this category's type in the map that already carries userId.
		apiParams.put("type", "GiftContactItem");
		return apiParams;
	}
}

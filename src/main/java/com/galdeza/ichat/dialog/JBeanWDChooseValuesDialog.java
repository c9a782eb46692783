/*
 * Shows a grid of fixed withdrawal amounts and lets the user tap one they can afford.
 * setRemainTitle sets the balance, updates the label and rebinds the grid, so cells above the
 * balance are greyed and disabled. Until it is called, remainJBean stays 0 and every amount is
 * unaffordable. A tap on an affordable amount closes the dialog and passes the amount string to
 * the callback, which must be set first.
 */
package com.galdeza.ichat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.adapter.CommonAdapter;
import com.galdeza.ichat.adapter.CommonViewHolder;
import com.galdeza.ichat.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提现钱数
 */
public class JBeanWDChooseValuesDialog extends Dialog implements AdapterView.OnItemClickListener, android.view.View.OnClickListener {

	private List<String> mData=new ArrayList<String>();
	private ChooseAdapter mAdapter;
	private ValuesChooseBack callBack;
	private TextView remain;
	private float remainJBean;
	public JBeanWDChooseValuesDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.jbeanwd_choosevalues_dialog);
		initList();
		initUI(context);
	}
	private void initList(){
		for (int i = 1; i < 11; i++) {
			// i runs from 1 to 10, giving "10000" up to "100000"; for example i = 3 adds "30000".
			mData.add(i*10000+"");
		}
	}
	private void initUI(Context context) {
		remain=(TextView)findViewById(R.id.tv_remain);
		findViewById(R.id.iv_closedialog).setOnClickListener(this);
		GridView mGridview=(GridView) findViewById(R.id.gridView_choose);
		mAdapter=new ChooseAdapter(context, mData, R.layout.jbeanwd_choosedialog_gridview_item);
		mGridview.setAdapter(mAdapter);
		mGridview.setOnItemClickListener(this);
	}

	class ChooseAdapter extends CommonAdapter<String>{

		private static final long serialVersionUID = 1L;

		public ChooseAdapter(Context context, List<String> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, String item) {
			TextView tvValues=(TextView) helper.getView(R.id.tv_choosevalues);
			//哇币数量对应的金额
			int values=Integer.parseInt(item);
			// A float balance is compared with the whole amount; with a balance of 25000.5, cells
			// 10000 and 20000 are enabled and 30000 upward are greyed.
			if (remainJBean>=values) {//钱包哇币大于单价
				tvValues.setTextColor(Color.parseColor("#464646"));
				tvValues.setEnabled(true);
			}else{
				tvValues.setTextColor(Color.parseColor("#c0c0c0"));
				tvValues.setEnabled(false);
			}
			tvValues.setText(item);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			//哇币数量对应的金额
			int values=Integer.parseInt(mData.get(position));
			// This repeats the check from convert, so tapping a greyed cell does nothing. callBack
			// is used without a null check.
			if (remainJBean>=values) {//钱包哇币大于单价
				cancel();
				callBack.hasChoosed(mData.get(position));
			}
		
	}
	public void setValuesCallBack(ValuesChooseBack callBack) {
		this.callBack = callBack;
	}

	public interface ValuesChooseBack {
		public void hasChoosed(String values);
	}
	public void setRemainTitle(String remainJBean) {
		remain.setText("(当前剩余"+StringUtils.NumFormat(remainJBean)+")");
		// If parsing fails, the previous balance is kept while the label still shows the formatted
		// text.
		try {
			this.remainJBean=Float.parseFloat(remainJBean);
		} catch (Exception e) {
			Log.e("remainJBean", "解析出错");
		}
		// Rebinding every cell makes the enabled and greyed states follow the new balance.
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_closedialog:
			cancel();
			break;
		}
	}

}

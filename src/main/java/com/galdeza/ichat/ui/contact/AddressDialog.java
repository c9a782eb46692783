/*
 * Shows a modal two-wheel picker of province and city backed by local region tables and returns
 * the chosen names through IAddressBack. All state is static, so only one picker exists at a time,
 * and showDia first dismisses any earlier one. Scrolling the province wheel reloads the cities for
 * the province it stops on. setCity preselects by name and needs showDia to have run first,
 * because it uses the wheels and lists that showDia fills. Confirm maps each wheel's current index
 * back into its list.
 */
package com.galdeza.ichat.ui.contact;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.RegionCity;
import com.galdeza.ichat.bean.RegionProvince;
import com.galdeza.ichat.db.RegionCityDBManager;
import com.galdeza.ichat.db.RegionProvinceDBManager;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.areawheel.OnWheelScrollListener;
import com.galdeza.ichat.view.areawheel.WheelView;

import java.util.ArrayList;

public class AddressDialog {

	/**
	 * Kept so setCity can build a new city adapter outside showDia.
	 */
	static Activity Context;
	private static Dialog mdia;

	/**
	 * Receives the selected province and city.
	 */
	public interface IAddressBack {
		public void getBack(String province, String city);
	}

	static WheelView wvCity = null;
	static WheelView wvProvince = null;

	static ArrayList<RegionProvince> provinceData= new ArrayList<RegionProvince>();
	static ArrayList<RegionCity> cityData = new ArrayList<RegionCity>();

	public static void showDia(Activity mContext, final IAddressBack addressBack) {
       hideDia();
       
		Context = mContext;

		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_area, null);

		// 省 市数据初始化

		wvProvince = (WheelView) v.findViewById(R.id.wv_province);
		wvCity = (WheelView) v.findViewById(R.id.wv_city);

		
		provinceData.clear();
		provinceData.addAll(RegionProvinceDBManager.getManager().queryList());
		ProviceAdapter_1 proviceAdapter = new ProviceAdapter_1(
				mContext, provinceData);
		wvProvince.setViewAdapter(proviceAdapter);

		// 二级联动

		cityData.clear();
		// Cities start from the fixed province id "110000" rather than from the first province
		// row. They only follow the province wheel after a scroll or a setCity call.
		cityData.addAll(RegionCityDBManager.getManager().queryListByProvinceId("110000"));
		CityAdapter_1 cityAdapter = new CityAdapter_1(
				mContext, cityData);
		wvCity.setViewAdapter(cityAdapter);
		
		wvCity.setCyclic(false);
		
		wvProvince.addScrollingListener(new OnWheelScrollListener(){

			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When scrolling stops, the wheel index selects the province row, and that row's
				// id drives the city query. For example, index 3 loads the cities of
				// provinceData.get(3), and the city wheel returns to its first entry.
				cityData.clear();
				cityData.addAll(RegionCityDBManager.getManager().queryListByProvinceId(provinceData.get(wheel.getCurrentItem()).getProvinceId()));
				wvCity.setViewAdapter(new CityAdapter_1(
						mContext, cityData));
				wvCity.setVisibleItems(cityData.size());
				wvCity.setCurrentItem(0);
				
			}});
		
		
		View close = v.findViewById(R.id.iv_dialog_close);
		close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				hideDia();
			}});
		
		View submit = v.findViewById(R.id.dialogSelectedAreaConfirmBtn);
		submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With a null callback, confirm does nothing and the dialog stays open.
				if (addressBack != null) {
					String province = provinceData.get(wvProvince
							.getCurrentItem()).getProvince();
					String city = cityData.get(wvCity.getCurrentItem())
							.getCity();
					
					addressBack.getBack(province, city);
					hideDia();
				}
				
			}});
		

		mdia = new Dialog(mContext, R.style.custom_dialog);
		// Back presses and outside touches cannot dismiss the dialog, so only the close button or
		// confirm closes it.
		mdia.setCanceledOnTouchOutside(false);
		mdia.setCancelable(false);
		mdia.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mdia.show();
	}

	public static void hideDia() {
		if(mdia!=null)
			mdia.dismiss();
	}
	
	public static void setCity(String prov,String cit){
		// Returns early when there is no province name or no provinces are loaded yet.
		if(StringUtils.isEmpty(prov)||provinceData==null||provinceData.isEmpty()) return;
		
		String p=null;
		for(int i=0;i<provinceData.size();i++)
		{
			// Matches the province name exactly and stops at the first hit. With no hit, p stays
			// null and neither wheel changes.
			if(provinceData.get(i).getProvince().equals(prov)){
				p=provinceData.get(i).getProvinceId();
				wvProvince.setCurrentItem(i);
				break;
			}
		}
		
		if(p!=null)
		{
			cityData.clear();
			cityData.addAll(RegionCityDBManager.getManager().queryListByProvinceId(p));
			wvCity.setViewAdapter(new CityAdapter_1(
					Context, cityData));
			// The city defaults to the first entry and stays there when cit is empty or matches no
			// city name.
			wvCity.setCurrentItem(0);
			if(StringUtils.isEmpty(cit)) return;
			
			for(int i=0;i<cityData.size();i++)
			{
				if(cit.equals(cityData.get(i).getCity()))
				{
					wvCity.setCurrentItem(i);
					break;
				}
			}
			
		}
	}
}

/*
 * Dialog with two wheels for picking a province and then a city from the region tables. Provinces
 * are loaded once at construction, and the city wheel starts with the cities of one fixed province
 * id. Whenever the province wheel stops scrolling, the city list is refilled from that province.
 * setCity can preselect both wheels from a city id. The caller's listener handles the confirm
 * button and reads getSelectedProvince and getSelectedCity, which index the two lists by the
 * wheels' current positions.
 */
package com.galdeza.ichat.ui.contact;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galdeza.ichat.R;
import com.galdeza.ichat.bean.RegionCity;
import com.galdeza.ichat.bean.RegionProvince;
import com.galdeza.ichat.db.RegionCityDBManager;
import com.galdeza.ichat.db.RegionProvinceDBManager;
import com.galdeza.ichat.util.StringUtils;
import com.galdeza.ichat.view.areawheel.OnWheelScrollListener;
import com.galdeza.ichat.view.areawheel.WheelView;
import com.galdeza.ichat.view.areawheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class DialogSelectArea extends Dialog {

	private WheelView wvProvince;
	private WheelView wvCity;
	private CityAdapter cityAdapter;
	private ProviceAdapter proviceAdapter;
	/**
	 * Refilled in place whenever the province changes; each new CityAdapter wraps this same list,
	 * so positions on the city wheel always index into it.
	 */
	private ArrayList<RegionCity> cityData = new ArrayList<RegionCity>();
	private ArrayList<RegionProvince> provinceData = new ArrayList<RegionProvince>();

	public DialogSelectArea(Context context, View.OnClickListener listener) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_select_area);
		initView();
		// Only the caller's listener is attached to the confirm button, so the dialog does not
		// close itself on confirm.
		findViewById(R.id.dialogSelectedAreaConfirmBtn).setOnClickListener(
				listener);
	}

	private void initView() {
		findViewById(R.id.iv_dialog_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});

		wvProvince = (WheelView) findViewById(R.id.wv_province);
		wvCity = (WheelView) findViewById(R.id.wv_city);

		provinceData.addAll(RegionProvinceDBManager.getManager().queryList());
		proviceAdapter = new ProviceAdapter(getContext(), provinceData);

		wvProvince.setViewAdapter(proviceAdapter);

		// Set up the city wheel with the cities of the default province
		cityData.addAll(RegionCityDBManager.getManager().queryListByProvinceId(
				"110000"));
		cityAdapter = new CityAdapter(getContext(), cityData);

		wvCity.setViewAdapter(cityAdapter);
		wvCity.setCyclic(false);

		// Reload the cities whenever the province wheel stops
		wvProvince.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The province under the wheel's current position picks the cities to load; the
				// city wheel then shows all of them and returns to its first entry.
				cityData.clear();
				cityData.addAll(RegionCityDBManager.getManager()
						.queryListByProvinceId(
								provinceData.get(wheel.getCurrentItem())
										.getProvinceId()));
				wvCity.setViewAdapter(new CityAdapter(getContext(), cityData));
				wvCity.setVisibleItems(cityData.size());
				wvCity.setCurrentItem(0);
			}
		});
	}

	/**
	 * Empty or unknown city ids leave both wheels as they are. Otherwise the province wheel moves
	 * to the city's province, that province's cities are reloaded, and the city wheel moves to the
	 * entry whose id matches; with no match it keeps its position.
	 */
	public void setCity(String cityId) {
		if (!StringUtils.isEmpty(cityId)) {
			RegionCity city = RegionCityDBManager.getManager()
					.queryById(cityId);
			if (city != null) {
				String proviceId = city.getProvinceId();

				for (int i = 0; i < provinceData.size(); i++) {
					if (provinceData.get(i).getProvinceId().equals(proviceId)) {
						wvProvince.setCurrentItem(i);
						cityData.clear();
						cityData.addAll(RegionCityDBManager.getManager()
								.queryListByProvinceId(
										provinceData.get(i).getProvinceId()));
						wvCity.setViewAdapter(new CityAdapter(getContext(),
								cityData));
						wvCity.setVisibleItems(cityData.size());
						if (StringUtils.isNotEmpty(cityId)) {
							for (int j = 0; j < cityData.size(); j++) {
								if (cityData.get(j).getCityId().equals(cityId)) {
									wvCity.setCurrentItem(j);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Works only while cityData and the city wheel's position stay in step, which each reload of
	 * the list keeps true by replacing the adapter.
	 */
	public RegionCity getSelectedCity() {
		return cityData.get(wvCity.getCurrentItem());
	}

	public RegionProvince getSelectedProvince() {
		return provinceData.get(wvProvince.getCurrentItem());
	}

	/**
	 * Labels each wheel entry with the province name at that index.
	 */
	public class ProviceAdapter extends AbstractWheelTextAdapter {
		protected ProviceAdapter(Context context,
				ArrayList<RegionProvince> data) {
			super(context);
			this.data = data;
		}

		private ArrayList<RegionProvince> data = new ArrayList<RegionProvince>();

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return data.get(index).getProvince();
		}
	}

	/**
	 * Labels each wheel entry with the city name at that index of the list it was given.
	 */
	public class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(Context context, ArrayList<RegionCity> data) {
			super(context);
			this.data = data;
		}

		private ArrayList<RegionCity> data;

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return data.get(index).getCity();
		}
	}
}

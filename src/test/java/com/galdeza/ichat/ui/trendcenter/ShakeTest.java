/*
 * Checks shake matching. The other user's shake is posted to the server first; the test then feeds
 * accelerometer readings to the shake screen and expects it to show that user and to open their
 * profile on a tap.
 */
package com.galdeza.ichat.ui.trendcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdeza.ichat.AppTest;
import com.galdeza.ichat.R;
import com.galdeza.ichat.app.URLConstant;
import com.galdeza.ichat.network.HttpAPIRequester;
import com.galdeza.ichat.ui.contact.UserDetailActivity;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shaking the phone finds a user who shook at about the same time; the result opens the profile. */
public class ShakeTest extends AppTest {

	@Test
	public void shakeFindsUserWhoShookAtTheSameTime() throws Exception {
		String me = register("13800000021", "我", "secret1");
		String other = register("13800000022", "摇友", "secret2");
		Activity home = logIn(me, "secret1");
		ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the shake screen opens, so it is already present when
		// the screen starts listening.
		sensors.addSensor(accelerometer);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tren");
		click(home, R.id.btn_trend_shake);
		Activity shake = followTo(ShakeActivity.class);

		// the other user's phone shook just now
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("userId", other);
		// Posted straight through the app's HTTP helper with only the user id; no screen of the
		// other user is involved.
		HttpAPIRequester.httpPost(URLConstant.ROCKS_ROCKS, form);
		// lying still, then a jolt
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 15, 4, 2 }).build());
		View result = shake.findViewById(R.id.layout_shake_result);
		// Waits until the result panel is shown before the matched name is read.
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		assertEquals("摇友", ((TextView) shake.findViewById(R.id.tv_shake_name)).getText().toString());
		result.performClick();
		// The profile screen receives the matched user's id as friendId.
		assertEquals(other, followTo(UserDetailActivity.class).getIntent().getStringExtra("friendId"));
	}
}

/*
 * Lets the user set message alert preferences: a sound on/off switch, a vibrate switch, and which
 * of four alert tones to use. initViews reads the stored config map once and mirrors it into the
 * checkboxes, the visibility of the tone panel and one tone check mark. Later taps write straight
 * back through UserConfigDBManager.saveConfig without touching that map. Tone choices are stored
 * under message_sound_type as codes "1" default chord, "2" dingdong, "3" system notification and
 * "4" classic.
 */
package com.galdeza.ichat.ui.more;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.app.GlobalVibratePlayer;
import com.galdeza.ichat.db.UserConfigDBManager;
import com.galdeza.ichat.ui.base.CommonBaseActivity;

import java.util.HashMap;

public class SoundConfigActivity extends CommonBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	         
	/**
	 * Snapshot of the stored settings taken in initViews; it is only read there, so it is not
	 * updated by any save made on this screen.
	 */
	HashMap<String, String> configs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_config);
		initViews();
	}
	
	public void initViews(){
		configs = UserConfigDBManager.getManager().queryConfigs();
		findViewById(R.id.LAYOUT_TOP_BACK).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.TOP_RIGHT_BUTTON)).setOnClickListener(this);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("声音配置");
		// Each of the four tone rows is routed to onClick, which previews, marks and saves that
		// choice.
		findViewById(R.id.defaultSoundSwitch).setOnClickListener(this);
		findViewById(R.id.classicSoundSwitch).setOnClickListener(this);
		findViewById(R.id.dingdongSoundSwitch).setOnClickListener(this);
		findViewById(R.id.systemSoundSwitch).setOnClickListener(this);
		
		// Any value other than "0", including a missing key, counts as on, so the tone panel shows
		// by default. The checkbox listeners are attached only at the end of this method, so these
		// setChecked calls do not reach onCheckedChanged and do not re-save settings or trigger a
		// vibration.
		if("0".equals(configs.get("sound_switch"))){
			findViewById(R.id.soundSwitchPanel).setVisibility(View.GONE);
			((CheckBox)findViewById(R.id.soundSwitch)).setChecked(false);
		}else{
			findViewById(R.id.soundSwitchPanel).setVisibility(View.VISIBLE);
			((CheckBox)findViewById(R.id.soundSwitch)).setChecked(true);
		}		
		if("0".equals(configs.get("shock_switch"))){
			((CheckBox)findViewById(R.id.shockSwitch)).setChecked(false);
		}else{
			((CheckBox)findViewById(R.id.shockSwitch)).setChecked(true);
		}
		
		// A missing tone code falls back to the default mark, while a code outside 1 to 4 makes no
		// mark visible here.
		if("1".equals(configs.get("message_sound_type")) || configs.get("message_sound_type") == null)
			findViewById(R.id.defaultSoundMark).setVisibility(View.VISIBLE);
		else if("2".equals(configs.get("message_sound_type")))
			findViewById(R.id.dingdongSoundMark).setVisibility(View.VISIBLE);
		else if("3".equals(configs.get("message_sound_type")))
			findViewById(R.id.systemSoundMark).setVisibility(View.VISIBLE);
		else if("4".equals(configs.get("message_sound_type")))
			findViewById(R.id.classicSoundMark).setVisibility(View.VISIBLE);
		
		((CheckBox)findViewById(R.id.soundSwitch)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.shockSwitch)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tone case plays a preview, shows only its own mark and then saves its code; for
		// example, tapping the dingdong row hides the other three marks and stores "2".
		switch(v.getId()){
			case R.id.TOP_BACK_BUTTON:
				finish();
				break;
			case R.id.defaultSoundSwitch:
				GlobalMediaPlayer.getPlayer().playForce(R.raw.sound_chord);
				findViewById(R.id.defaultSoundMark).setVisibility(View.VISIBLE);
				findViewById(R.id.classicSoundMark).setVisibility(View.GONE);
				findViewById(R.id.systemSoundMark).setVisibility(View.GONE);
				findViewById(R.id.dingdongSoundMark).setVisibility(View.GONE);
				UserConfigDBManager.getManager().saveConfig("message_sound_type", "1");
				break;
			case R.id.classicSoundSwitch:
				GlobalMediaPlayer.getPlayer().playForce(R.raw.classic);
				findViewById(R.id.defaultSoundMark).setVisibility(View.GONE);
				findViewById(R.id.classicSoundMark).setVisibility(View.VISIBLE);
				findViewById(R.id.systemSoundMark).setVisibility(View.GONE);
				findViewById(R.id.dingdongSoundMark).setVisibility(View.GONE);
				UserConfigDBManager.getManager().saveConfig("message_sound_type", "4");
				break;
			case R.id.dingdongSoundSwitch:
				GlobalMediaPlayer.getPlayer().playForce(R.raw.dingdong);
				findViewById(R.id.dingdongSoundMark).setVisibility(View.VISIBLE);
				findViewById(R.id.defaultSoundMark).setVisibility(View.GONE);
				findViewById(R.id.systemSoundMark).setVisibility(View.GONE);
				findViewById(R.id.classicSoundMark).setVisibility(View.GONE);
				UserConfigDBManager.getManager().saveConfig("message_sound_type", "2");
				break;
			case R.id.systemSoundSwitch:
				// The system option plays the device's default notification sound from
				// RingtoneManager instead of a bundled raw file.
				Ringtone rt = RingtoneManager.getRingtone(SoundConfigActivity.this, 
		                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				rt.play();
				findViewById(R.id.defaultSoundMark).setVisibility(View.GONE);
				findViewById(R.id.systemSoundMark).setVisibility(View.VISIBLE);
				findViewById(R.id.dingdongSoundMark).setVisibility(View.GONE);
				findViewById(R.id.classicSoundMark).setVisibility(View.GONE);
				UserConfigDBManager.getManager().saveConfig("message_sound_type", "3");
				break;
			default:
				break;	
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean flag) {
		switch(view.getId()){
			// Turning sound off hides the tone panel along with it, and the flag is stored as "1"
			// or "0" to match what initViews tests.
			case R.id.soundSwitch:
				if(flag){
					findViewById(R.id.soundSwitchPanel).setVisibility(View.VISIBLE);
					UserConfigDBManager.getManager().saveConfig("sound_switch", "1");
				}else{
					findViewById(R.id.soundSwitchPanel).setVisibility(View.GONE);
					UserConfigDBManager.getManager().saveConfig("sound_switch", "0");
				}
				break;
			case R.id.shockSwitch:
				// Vibrate writes two keys, shock_switch and shock_isOn, always with the same
				// value; switching it on also plays a forced default vibration as a preview.
				if(flag){
					UserConfigDBManager.getManager().saveConfig("shock_switch", "1");
					GlobalVibratePlayer.getPlayer().forcePlayDefault();
					UserConfigDBManager.getManager().saveConfig("shock_isOn", "1");
				}
				else{
					UserConfigDBManager.getManager().saveConfig("shock_switch", "0");
					UserConfigDBManager.getManager().saveConfig("shock_isOn", "0");
				}
				break;
		}
	}

}

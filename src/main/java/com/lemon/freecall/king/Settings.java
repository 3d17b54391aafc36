/*
 * Preference screen for sound, card set, background and personalised ads. onCreate loads the XML
 * preferences, copies the current sound and card-set state from Main.instance into the widgets,
 * and registers listeners. The background list keeps its summary in step with its value by mapping
 * the strings "0" to "6" to labels, both on change and when another activity returns a result. The
 * ad switch forwards its new value straight to MiMoNewSdk.
 */
package com.lemon.freecall.king;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;

import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

/**
 * Settings screen. The voice and card set entries share this class's listeners; the ad switch and
 * background list use their own.
 */
public class Settings 
extends PreferenceActivity 
implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener
{
	SwitchPreference personalizedAdPreference;
	CheckBoxPreference voicePreference;
	ListPreference cardSetPreference;
	public ListPreference bgPreference;

	/**
	 * Both keys are set in onCreate before the shared listeners are registered, so the callbacks
	 * compare against filled-in keys.
	 */
	String voiceKey;
	String cardSetKey;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reads the saved background value from default shared preferences, defaulting to "0" so a
		// missing entry shows the first label; Main.instance must be non-null here.
		String bgNum = PreferenceManager.getDefaultSharedPreferences(Main.instance).getString("iBgIndex", "0");
		// Values outside "0" to "6" leave the previous summary in place.
		if (bgNum.equals("0")) {
            bgPreference.setSummary(R.string.shizi);
        }else if (bgNum.equals("1")) {
            bgPreference.setSummary(R.string.huatao);
        }else if (bgNum.equals("2")) {
            bgPreference.setSummary(R.string.bintong);
        }else if (bgNum.equals("3")) {
            bgPreference.setSummary(R.string.fojin);
        }else if (bgNum.equals("4")) {
            bgPreference.setSummary(R.string.xlhb);
        }else if (bgNum.equals("5")) {
            bgPreference.setSummary(R.string.blue);
        }else if (bgNum.equals("6")) {
            bgPreference.setSummary(R.string.default_back);
        }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		addPreferencesFromResource(R.xml.activity_setting_preference);

		voiceKey = "key_options_voice";
		cardSetKey = "key_options_depth_frequency";
		voicePreference = (CheckBoxPreference) findPreference(voiceKey);
		cardSetPreference = (ListPreference) findPreference(cardSetKey);
		// The ad switch gets its own anonymous listener, so this class's onPreferenceChange is not
		// consulted for it.
		personalizedAdPreference = (SwitchPreference)findPreference("pre_key");
		personalizedAdPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if(personalizedAdPreference.equals(preference)) {
					// A switch passes its new state as a Boolean; the SDK flag mirrors it, and
					// returning true lets the preference save that state.
					if((Boolean) newValue) {
						MiMoNewSdk.setPersonalizedAdEnabled(true);

					} else {
						MiMoNewSdk.setPersonalizedAdEnabled(false);

					}
				}

				return true;
			}
		});
		
		// Widgets are synced only when Main exists: sound shows checked when bSoundOpened is
		// exactly 1, and the card set value is the index as text, e.g. 2 becomes "2".
		if(Main.instance != null) {
		voicePreference.setChecked(Main.instance.lemon.bSoundOpened == 1);
		cardSetPreference.setValue(Integer.toString(Main.instance.lemon.iViewCardIndex));
		}
		voicePreference.setOnPreferenceClickListener(this);
		cardSetPreference.setOnPreferenceClickListener(this);
		voicePreference.setOnPreferenceChangeListener(this);
		cardSetPreference.setOnPreferenceChangeListener(this);



		bgPreference = (ListPreference) findPreference("iBgIndex");
		// getEntry gives the label of the currently saved value, so the summary starts out
		// matching the list.
		bgPreference.setSummary(bgPreference.getEntry());
		bgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// ListPreference passes its new value as a String; the mapping matches
				// onActivityResult, and returning true saves the value even when no label matches.
				String bgNum = (String) newValue;
				if (bgNum.equals("0")) {
                    bgPreference.setSummary(R.string.shizi);
                }else if (bgNum.equals("1")) {
                    bgPreference.setSummary(R.string.huatao);
                }else if (bgNum.equals("2")) {
                    bgPreference.setSummary(R.string.bintong);
                }else if (bgNum.equals("3")) {
                    bgPreference.setSummary(R.string.fojin);
                }else if (bgNum.equals("4")) {
                    bgPreference.setSummary(R.string.xlhb);
                }else if (bgNum.equals("5")) {
                    bgPreference.setSummary(R.string.blue);
                }else if (bgNum.equals("6")) {
                    bgPreference.setSummary(R.string.default_back);
                }

				return true;
			}
		});
	}
	
	/**
	 * Logs only. Returning false rejects any key other than voice or card set, so that change is not
	 * saved.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.v("SystemSetting", "preference is changed");
		Log.v("Key_SystemSetting", preference.getKey());
		if(preference.getKey().equals(voiceKey)) {
			Log.v("SystemSetting", "checkbox preference is changed");
		} else if(preference.getKey().equals(cardSetKey)) {
			Log.v("SystemSetting", "list preference is changed");
		} else {
			return false;
		}
		return true;
	}
	/**
	 * Returning true marks clicks on voice or card set as handled; other keys fall through to default
	 * handling.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.v("SystemSetting", "preference is clicked");
		Log.v("Key_SystemSetting", preference.getKey());
		if(preference.getKey().equals(voiceKey)) {
			Log.v("SystemSetting", "checkbox preference is clicked");
		} else if(preference.getKey().equals(cardSetKey)) {
			Log.v("SystemSetting", "list preference is clicked");
		} else {
			return false;
		}
		return true;
	}
}

/*
 * A settings screen that inflates an options layout and wires each row either to launch another
 * activity with a slide animation or to show a modal Dialog. Every dialog reads and writes
 * preferences through a PedometerSettings wrapper around the default SharedPreferences, and also
 * reads some keys straight from those preferences. The sensitivity dialog keeps its radio buttons
 * exclusive by hand and refreshes a label through getSensitivityMsg. The step length dialog stores
 * centimetres but shows inches when the unit setting is imperial. onCreateView must run before any
 * dialog or onStart, since it creates the settings, model and tracker fields they use.
 */
package app.pedometer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.models.SensitivityModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Fragment behind the options page; all state lives in fields filled by onCreateView, and each
 * click builds a fresh dialog.
 */
public class HomeOptionsFragment extends Fragment{

	/**
	 * Root of the inflated layout, used for the row lookups and returned to the framework.
	 */
	private View myView;
    private RelativeLayout startupWizart;
    private RelativeLayout sensitivity;
    private RelativeLayout stepLengthWalking;
    private RelativeLayout stepLengthRunning;
    private RelativeLayout units;
    private RelativeLayout workoutOptions;
    private RelativeLayout calibrate;
    private RelativeLayout keepScreenOn;
    /**
     * Source of the VERY_LOW to VERY_HIGH constants that stored sensitivity values are compared
     * against with exact float equality.
     */
    private SensitivityModel sensModel;
    /**
     * Read directly for the sensitivity keys, while writes go through mAppSettings, which wraps
     * this same object.
     */
    private SharedPreferences mSettings;
    private PedometerSettings mAppSettings;
    
  	/**
  	 * Tracker id handed to getTracker in onCreateView.
  	 */
  	private final String googleAnalyticsKey="UA-XXXXXXXX-X";
  	private GoogleAnalytics mGaInstance;
  	/**
  	 * Created in onCreateView and used in onStart, which the fragment lifecycle calls after the
  	 * view exists.
  	 */
  	private Tracker mGaTracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		myView = inflater.inflate(R.layout.home_options_fragment, container, false);
		
		sensitivity = (RelativeLayout) myView.findViewById(R.id.sensitivity);
		stepLengthWalking = (RelativeLayout) myView.findViewById(R.id.stepLengthWalking);
		stepLengthRunning = (RelativeLayout) myView.findViewById(R.id.stepLengthRunning);
		units = (RelativeLayout) myView.findViewById(R.id.units);
		workoutOptions = (RelativeLayout) myView.findViewById(R.id.workoutOptions);
		calibrate = (RelativeLayout) myView.findViewById(R.id.calibrate);
		// The screen-on row is looked up by the operationalLevel id and opens
		// displayScreenOnAlert.
		keepScreenOn = (RelativeLayout) myView.findViewById(R.id.operationalLevel);
		startupWizart = (RelativeLayout) myView.findViewById(R.id.startupWizart);
		
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		// The tracker is kept in a field so onStart can send the page view without looking it up
		// again.
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);
		
		sensModel = new SensitivityModel();
		//PedometerSettings
        mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Built over the same SharedPreferences as mSettings, so the dialogs can read through
        // either object.
        mAppSettings = new PedometerSettings(mSettings);
        
        workoutOptions.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), WorkoutOptionsActivity.class);
				startActivity(i);
				// Called right after startActivity so the slide animation applies to this
				// transition instead of the default one.
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
        });
        
        units.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				displayUnitsAlert();
			}
        });
        
        stepLengthWalking.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// false selects the walking step length; the running row below passes true.
				displayStepLengthAlert(false);
			}
        });
        
        stepLengthRunning.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				displayStepLengthAlert(true);
			}
        });
        
        sensitivity.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				displaySensitivityAlert();
			}
        });
        
        calibrate.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				displayCalibrateAlert();
			}
        });
        
        keepScreenOn.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
				displayScreenOnAlert();
			}
        });
        
        startupWizart.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), StartupWizartFirstActivity.class);
		        startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
        });
        
        return myView;
	}
	
	/**
	 * Displays a calibration warning dialog that leads to the calibration screen
	 * */
	private void displayCalibrateAlert()
	{
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		// Each dialog call inflates its own layout, so no view state carries over between
		// openings.
		dialog.setContentView(R.layout.calibrate_waring_alert);
		
		Button next = (Button) dialog.findViewById(R.id.next);
		Button close = (Button) dialog.findViewById(R.id.close);
		
		close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		next.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is dismissed first so it is not left showing behind the calibration
				// activity.
				dialog.dismiss();
				Intent i = new Intent(getActivity(), CalibrateActivity.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Displays a dialog describing the wake up option
	 * */
	private void displayScreenOnAlert()
	{
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		dialog.setContentView(R.layout.screen_on_alert);
		
		CheckBox enableScreenOn = (CheckBox) dialog.findViewById(R.id.enableScreenOn);
		Button close = (Button) dialog.findViewById(R.id.close);
		// The checkbox starts from the stored wake setting, set before the listener is attached so
		// this initial check writes nothing.
		enableScreenOn.setChecked(mAppSettings.wakeAggressively());
		
		enableScreenOn.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// Each toggle saves at once: checked stores "wake_up" and unchecked stores
				// "run_in_background"; Close only dismisses.
				String runInBackround = "run_in_background";
				String screenOn = "wake_up";
				
				if (isChecked)
				{
					mAppSettings.setOperationLevel(screenOn);
				} else
				{
					mAppSettings.setOperationLevel(runInBackround);
				}
			}
		});
		
		close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Displays a dialog with different sensitivity options
	 * */
	private void displaySensitivityAlert()
	{
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		dialog.setContentView(R.layout.sensitivity_alert);
		
		RelativeLayout calibratedLayout = (RelativeLayout) dialog.findViewById(R.id.calibrated);
		Button close = (Button) dialog.findViewById(R.id.close);
		final RadioButton veryLow = (RadioButton) dialog.findViewById(R.id.veryLow);
		final RadioButton low = (RadioButton) dialog.findViewById(R.id.low);
		final RadioButton standard = (RadioButton) dialog.findViewById(R.id.standard);
		final RadioButton high = (RadioButton) dialog.findViewById(R.id.high);
		final RadioButton veryHigh = (RadioButton) dialog.findViewById(R.id.veryHigh);
		final RadioButton calibrateRadio = (RadioButton) dialog.findViewById(R.id.calibrated_sens);
		final TextView usingSensitivity = (TextView) dialog.findViewById(R.id.selectedSensitivity);
		
		// When true, the calibrated option wins over any preset when choosing the checked radio
		// and the label text.
		boolean isCalibrateActive = mSettings.getBoolean("sensitivity_calibrated_active", false);
		// With no stored sensitivity, the STANDARD constant as a string is used, so the label and
		// currentSens fall back to the standard level.
		usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));
		// currentSens is -1 when the stored value equals none of the five constants, and then no
		// preset radio is checked below.
		float currentSens = getSensitivityValue(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD)));
		
		// The calibrated row shows only when a positive calibrated value is stored; the default
		// "0" hides it.
		if(Float.valueOf(mSettings.getString("sensitivity_calibrated", "0")) > 0)
		{
			calibratedLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		else
		{
			calibratedLayout.setVisibility(RelativeLayout.GONE);
		}
		
		// A saved calibration leaves all five preset radios unchecked and checks only the
		// calibrated one.
		if(isCalibrateActive)
		{
			getSensitivityValue(mSettings.getString("sensitivity_calibrated", String.valueOf(sensModel.STANDARD)));
			calibrateRadio.setChecked(true);
		}
		else
		{
			if(currentSens == sensModel.VERY_LOW)
			{
				veryLow.setChecked(true);
			}
			else if(currentSens == sensModel.LOW)
			{
				low.setChecked(true);
			}
			else if(currentSens == sensModel.STANDARD)
			{
				standard.setChecked(true);
			}
			else if(currentSens == sensModel.HIGH)
			{
				high.setChecked(true);
			}
			else if(currentSens == sensModel.VERY_HIGH)
			{
				veryHigh.setChecked(true);
			}
		}
		
		// The radios are kept exclusive by these listeners; setChecked(false) on another radio
		// calls its listener with isChecked false, which does nothing, so the changes do not
		// cascade.
		calibrateRadio.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					//Uncheck all other radio buttons
					mAppSettings.setCalibrateSelected(true);
					veryLow.setChecked(false);
					low.setChecked(false);
					standard.setChecked(false);
					high.setChecked(false);
					veryHigh.setChecked(false);
					
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", "")));
				}
			}
		});
		
		veryLow.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					//Uncheck calibrate radio button
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					mAppSettings.setSensitivity(sensModel.VERY_LOW);
					
					//Uncheck other radio buttons
					low.setChecked(false);
					standard.setChecked(false);
					high.setChecked(false);
					veryHigh.setChecked(false);
					
					// The label is read back from the preferences rather than taken from the
					// constant, so it shows what was actually stored.
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));
				}
			}
		});
		
		low.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					//Uncheck calibrate radio button
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					// Same pattern as the very low handler, storing LOW.
					mAppSettings.setSensitivity(sensModel.LOW);
					
					//Uncheck other radio buttons
					veryLow.setChecked(false);
					standard.setChecked(false);
					high.setChecked(false);
					veryHigh.setChecked(false);
					
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));
				}
			}
		});
		
		standard.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					//Uncheck calibrate radio button
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					
					// Same pattern, storing STANDARD.
					mAppSettings.setSensitivity(sensModel.STANDARD);
					low.setChecked(false);
					veryLow.setChecked(false);
					high.setChecked(false);
					veryHigh.setChecked(false);
					
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));
				}
			}
		});
		
		high.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					//Uncheck calibrate radio button
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					
					// Same pattern, storing HIGH.
					mAppSettings.setSensitivity(sensModel.HIGH);
					low.setChecked(false);
					veryLow.setChecked(false);
					standard.setChecked(false);
					veryHigh.setChecked(false);
					
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));
				}
			}
		});
		
		veryHigh.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					//Uncheck calibrate radio button
					calibrateRadio.setChecked(false);
					mAppSettings.setCalibrateSelected(false);
					
					// Same pattern, storing VERY_HIGH.
					mAppSettings.setSensitivity(sensModel.VERY_HIGH);
					low.setChecked(false);
					veryLow.setChecked(false);
					standard.setChecked(false);
					high.setChecked(false);
					
					usingSensitivity.setText(getSensitivityMsg(mSettings.getString("sensitivity", String.valueOf(sensModel.STANDARD))));
				}
			}
		});
		
		close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Maps a stored string to the matching sensitivity constant, or -1 when it matches none; for
	 * example "abc" throws NumberFormatException from parseFloat before any comparison.
	 */
	private float getSensitivityValue(String sensitivity)
	{
		float sensitivityFloat = Float.parseFloat(sensitivity);
		
	
		if(sensitivityFloat == sensModel.VERY_LOW)
		{
			return sensModel.VERY_LOW;
		}
		else if(sensitivityFloat == sensModel.LOW)
		{
			return sensModel.LOW;
		}
		else if(sensitivityFloat == sensModel.STANDARD)
		{
			return sensModel.STANDARD;
		}
		else if(sensitivityFloat == sensModel.HIGH)
		{
			return sensModel.HIGH;
		}
		else if(sensitivityFloat == sensModel.VERY_HIGH)
		{
			return sensModel.VERY_HIGH;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * String overload that parses the stored value and hands it to the float version.
	 */
	private String getSensitivityMsg(String sensitivity)
	{
		return this.getSensitivityMsg(Float.parseFloat(sensitivity));
	}
	
	/**
	 * Returns a string with the corresponding sensitivity
	 * */
	private String getSensitivityMsg(float sensitivity)
	{
		// Builds the "using" prefix plus one level name; the calibrated flag is checked first, and
		// a value matching no constant gets the Calibrate text.
		String msg = getString(R.string.UsingSensitivity);
		
		boolean isCalibrateActive = mSettings.getBoolean("sensitivity_calibrated_active", false);
		
		if(isCalibrateActive)
		{
			return msg+" "+getString(R.string.Calibrated);
		}
		else if(sensitivity == sensModel.VERY_LOW)
		{
			return msg+" "+getString(R.string.LeastSensitive);
		}
		else if(sensitivity == sensModel.LOW)
		{
			return msg+" "+getString(R.string.LessSensitive);
		}
		else if(sensitivity == sensModel.STANDARD)
		{
			return msg+" "+getString(R.string.Standard);
		}
		else if(sensitivity == sensModel.HIGH)
		{
			return msg+" "+getString(R.string.MoreSensitive);
		}
		else if(sensitivity == sensModel.VERY_HIGH)
		{
			return msg+" "+getString(R.string.MostSensitive);
		}
		else
		{
			return msg+" "+getString(R.string.Calibrate);
		}
		
	}
	
	/**
	 * Displays a dialog which allows the user to set the length of his step in order to have better measurements
	 * @param isRunningStepLength true to set the running step length, false for the walking one
	 */
	private void displayStepLengthAlert(final boolean isRunningStepLength)
	{
		// One dialog serves both step lengths; the flag picks which stored value is shown and
		// which setter Set calls.
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		dialog.setContentView(R.layout.set_step_length_alert);
		
		Button set = (Button) dialog.findViewById(R.id.set);
		Button close = (Button) dialog.findViewById(R.id.close);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        final NumberPicker npInt;
        
        npInt = (NumberPicker) dialog.findViewById(R.id.npInt);
            
        // The lower bound of 1 keeps zero and negative lengths out of the picker.
        npInt.setMinValue(1);
        npInt.setFocusable(true);
        npInt.setFocusableInTouchMode(true);
        
        // Metric shows centimetres with a range of 1 to 250, while imperial shows inches with a
        // range of 1 to 100.
        if(mAppSettings.isKilometers())
        {
        	npInt.setMaxValue(250);
        	
        	if(isRunningStepLength)
        	{
        		// The int cast truncates, so a stored 72.9 cm opens the picker at 72.
        		npInt.setValue((int)mAppSettings.getStepLengthRunning());
        		title.setText(getString(R.string.StepLengthRunning)+" ("+getString(R.string.CentimetersSh)+")");
        	}
        	else
        	{
            	npInt.setValue((int)mAppSettings.getStepLengthWalking());
            	title.setText(getString(R.string.StepLengthWalking)+" ("+getString(R.string.CentimetersSh)+")");
        	}
        }
        else
        {
        	npInt.setMaxValue(100);
        	
        	if(isRunningStepLength)
        	{
            	// Stored centimetres are turned into whole inches: 70 cm times 0.393701 is 27.56,
            	// which truncates to 27.
            	npInt.setValue((int) (mAppSettings.getStepLengthRunning() * 0.393701f ));
                title.setText(getString(R.string.StepLengthRunning)+" ("+getString(R.string.InchesSh)+")");
        	}
        	else
        	{
            	npInt.setValue((int) (mAppSettings.getStepLengthWalking() * 0.393701f ));
                title.setText(getString(R.string.StepLengthWalking)+" ("+getString(R.string.InchesSh)+")");
        		
        	}
        }
        
        set.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any value of zero or less shows a toast and keeps the dialog open without
				// saving.
				if(npInt.getValue() <= 0)
				{
					showToast(getString(R.string.InvalidNumber));
					return;
				}
				else
				{
					if(mAppSettings.isKilometers())
					{
						if(isRunningStepLength)
						{
							// Metric values are stored as picked, because storage is in
							// centimetres.
							mAppSettings.setStepLengthRunning(npInt.getValue());
						}
						else
						{
							mAppSettings.setStepLengthWalking(npInt.getValue());
						}
					}
					else
					{
						if(isRunningStepLength)
						{
							// Inches are turned back into centimetres, so 27 in is stored as 68.58
							// cm and a round trip from 70 cm does not return exactly 70.
							mAppSettings.setStepLengthRunning(npInt.getValue() * 2.54f);
						}
						else
						{
							mAppSettings.setStepLengthWalking(npInt.getValue() * 2.54f);
						}
					}
					// The dialog closes only after a value is saved; Close dismisses without
					// saving.
					dialog.dismiss();
				}
			}
		});
		
		close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	
	/**
	 * Displays a dialog which allows the user to set the units of the measurements
	 */
	private void displayUnitsAlert()
	{
		final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		dialog.setContentView(R.layout.units_alert);
		
		final RadioButton kilometers = (RadioButton) dialog.findViewById(R.id.kilometers);
		final RadioButton miles = (RadioButton) dialog.findViewById(R.id.miles);
		Button close = (Button) dialog.findViewById(R.id.close);
		
		// The two buttons start as opposites of the stored unit.
		kilometers.setChecked(mAppSettings.isKilometers());
		miles.setChecked(!mAppSettings.isKilometers());
		
		kilometers.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					// After saving, both buttons are re-synced from isKilometers; unchecking miles
					// calls its listener with false, which makes no change.
					mAppSettings.setMetric("metric");
					kilometers.setChecked(mAppSettings.isKilometers());
					miles.setChecked(!mAppSettings.isKilometers());
				}
			}
		});
		
		miles.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if(isChecked)
				{
					// Mirror of the kilometres handler, storing "imperial" and re-syncing both
					// buttons.
					mAppSettings.setMetric("imperial");
					kilometers.setChecked(mAppSettings.isKilometers());
					miles.setChecked(!mAppSettings.isKilometers());
				}
			}
		});
		
		close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Short toast on the host activity, used for the step length check.
	 */
	private void showToast(final String message)
	{
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Starts analytics tracking for the host activity; onStop makes the matching activityStop
		// call.
		EasyTracker.getInstance().activityStart(getActivity());
		// Sends a page view each time the fragment starts, so returning to this page counts again.
		mGaTracker.sendView("/OptionsFullPage");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Paired with activityStart in onStart, using the same activity.
		EasyTracker.getInstance().activityStop(getActivity());
	}
}

package app.pedometer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pedometer.database.DatabaseHandler;
import app.pedometer.models.AdMobModel;
import app.pedometer.models.UserModel;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Screen for editing the stored user profile (name, sex, height, weight, photo). Values are shown
 * in the unit system chosen in the settings but always saved to the database in centimetres and
 * kilograms.
 */
public class EditProfileActivity extends ActionBarActivity 
{

	private final int SELECT_PICTURE = 2;			//Value used to select a photo from the gallery.
	/**
	 * Longest side, in pixels, that a picked photo may keep after loading.
	 */
	private final int IMAGE_SIZE = 500;
	private final String MALE = "Male";
	
	/** The user setings for the pedometer. */
	private SharedPreferences mSettings;

	/** User settings. */
	private PedometerSettings mAppSettings;
	
	private UserModel user;
	
	//Database variables.
	private DatabaseHandler db;
	
	private ProgressDialog dialog;
	
	private Spinner sex;
	private EditText name;
	private EditText height;
	private EditText weight;
	private RelativeLayout userImageLayout;
	private ImageView profilePicture;
	private ImageView removeImage;
	private Button save;
	private TextView heightUnits;
	private TextView weightUnits;
	
	private RelativeLayout banner;
	
	private ActionBar actionBar;

	//Walking/Running constans used to measure the step length depending on the men/women average height.
	private final float walkingConstantMen = 0.415f;
	private final float walkingConstantFemale = 0.413f;
	private final float runningConstantMen = 0.675f;
	private final float runningConstantFemale = 0.673f;

	private String filePath = null;
	private Bitmap userImageBitmap = null;
	private Uri imageUri = null;
	
	/**
	 * Set by any edit or new photo; the back key only asks before leaving while this is true.
	 */
	private Boolean profileChanges = false;
	private Boolean isMale = true;
	
	private final String googleAnalyticsKey = "UA-00000000-0";
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * Always writes a point, as Float.valueOf in saveChanges reads the weight back.
	 */
	private DecimalFormat formatDecimal = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	

	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_profile_activity);

		//  Get the tracker instance
		mGaInstance = GoogleAnalytics.getInstance(this);
		//  Create new tracker with property ID
		mGaTracker = mGaInstance.getTracker(googleAnalyticsKey);

		sex = (Spinner) findViewById(R.id.sex);
		name = (EditText) findViewById(R.id.name);
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		userImageLayout = (RelativeLayout) findViewById(R.id.userImage);
		profilePicture = (ImageView) findViewById(R.id.profilePicture);
		removeImage = (ImageView) findViewById(R.id.removeImage);
		save = (Button) findViewById(R.id.save);
		heightUnits = (TextView) findViewById(R.id.heightUnits);
		weightUnits = (TextView) findViewById(R.id.weightUnits);
		banner = (RelativeLayout) findViewById(R.id.bannerLayout);

		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.EditProfile));
		actionBar.setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(this);

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mAppSettings = new PedometerSettings(mSettings);

		new AdMobModel(this, banner);

		ArrayAdapter<CharSequence> adapterSex = ArrayAdapter.createFromResource(this, R.array.SexArray, R.layout.spinner_item);
		adapterSex.setDropDownViewResource(R.layout.spinner_item);
		sex.setAdapter(adapterSex);

		removeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{				
				displayRemoveImageAlert();
			}			
		});

		sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			/**
			 * Sets whether the user is male from the selected entry of the sex array.
			 */
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				String[] sexArray = getResources().getStringArray(R.array.SexArray);

				// Only an entry that equals "Male" exactly counts as male; any other entry clears
				// the flag.
				if(sexArray[position].equals(MALE))
					isMale = true;
				else
					isMale = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{		
			}			
		});

		name.addTextChangedListener(new TextWatcher()
		{			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{				
			}			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{				
			}			
			@Override
			public void afterTextChanged(Editable arg0) 
			{				
				profileChanges = true;
			}
		});

		height.addTextChangedListener(new TextWatcher()
		{			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{				
			}			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{				
			}			
			@Override
			public void afterTextChanged(Editable arg0) 
			{				
				profileChanges = true;
			}
		});

		weight.addTextChangedListener(new TextWatcher()
		{			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{				
			}			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{				
			}			
			@Override
			public void afterTextChanged(Editable arg0)
			{	
				profileChanges = true;
			}	
		});

		save.setOnClickListener(new View.OnClickListener() 
		{						
			/**
			 * Called when the user clicks the save button in order to save the profile changes.
			 */
			@Override
			public void onClick(View v) 
			{
				// On a failed check the screen stays open and the offending fields show their
				// errors.
				if(saveChanges())
				{
					profileChanges = false;				
					showToast(getString(R.string.ProfileChangesSaved));
					finish();
				}
			}
		});

		userImageLayout.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * Open the gallery in order to pick an available user photo.
			 */
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The result comes back in onActivityResult under SELECT_PICTURE.
				startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE); 
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{		
		// User data loads in the background, so user stays null until GetData has finished.
		new GetData().execute();

		super.onPostCreate(savedInstanceState);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;

		switch (item.getItemId()) 
		{  
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}  

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
			case SELECT_PICTURE:
				// The URI is kept for the orientation lookup, while the file path from the DATA
				// column is what gets decoded.
				imageUri = data.getData();					
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
				// A provider with no cursor, no row or no DATA column gives no path, and loadBitmap
				// then shows the image error.
				filePath = null;
				if(cursor != null)
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if(cursor.moveToFirst() && columnIndex >= 0)
						filePath = cursor.getString(columnIndex);
					cursor.close();	 
				}

				loadBitmap();
				break;
			}
		}
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this); 
		mGaTracker.sendView("/EditProfile - Activity");
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}

	private void updateView()
	{
		if(user.name != null && user.name.length() > 0)
			name.setText(user.name);

		if(user.image != null && !user.image.isRecycled())
			profilePicture.setImageBitmap(user.image);

		// By this point the user values are already in the display units, converted in GetData
		// when miles are selected.
		height.setText(String.valueOf(user.height));
		weight.setText(formatDecimal.format(user.weight));

		if(!mAppSettings.isKilometers())
		{
			heightUnits.setText(getString(R.string.InchesSh));
			weightUnits.setText(getString(R.string.PoundsSh));
		}

		// Position 1 is taken as the non-male entry; position 0 stays as the spinner default.
		if(!user.isMale)
			sex.setSelection(1);

		// Filling the fields fired the text watchers; that is not an edit.
		profileChanges = false;
	}	

	/**
	 * Load the image bitmap based on the selected file path from the gallery.
	 * Obtain the correct rotation and size for the bitmap in order to have a correct
	 * user image with smaller resolutions.
	 */
	private void loadBitmap()
	{
		//First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the dimensions, without allocating pixels, so the sample size can be chosen
		// before a full decode.
		BitmapFactory.decodeFile(filePath, options);

		int originalWidth = options.outWidth;
		int width = options.outWidth;
		int height = options.outHeight;

		final int MAX_IMAGE_WIDTH = IMAGE_SIZE;
		final int MAX_IMAGE_HEIGHT = IMAGE_SIZE;

		boolean resizedNeeded = true;

		// If both of the bounds are less than the maximum size, 
		// the original is good
		if(width <= MAX_IMAGE_WIDTH && height <= MAX_IMAGE_HEIGHT) 
		{
			resizedNeeded = false;
		}

		if (resizedNeeded == false)
		{
			// No need to resize, load it the way it is
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = 1;
			// RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888.
			options2.inPreferredConfig = Bitmap.Config.RGB_565;
			userImageBitmap = BitmapFactory.decodeFile(filePath, options2);			
		} 
		else 
		{
			// Determine how much to scale down the image
			// The largest dimensions, are compared with their maximum 
			// acceptable size.  We scale the largest to it's maximum 
			// acceptable size, and then scale the othe proportionately.
			float scaleFactor;
			if(width >= height)
			{
				scaleFactor = ((float)width) / ((float)MAX_IMAGE_WIDTH);
			}
			else
			{
				scaleFactor = ((float)height) / ((float)MAX_IMAGE_HEIGHT);
			}

			// Determine the needed sample size for the Android API.
			float samplesizeFloat = (float)Math.floor(scaleFactor);
			int samplesize = (int)samplesizeFloat;

			// Load the image with the determined sample size
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = samplesize;
			options2.inPreferredConfig = Bitmap.Config.RGB_565;

			userImageBitmap = BitmapFactory.decodeFile(filePath, options2);
		}

		try 
		{
			// Rotates userImageBitmap in place when the media store reports an orientation; if
			// this fails, the unrotated image is kept.
			getCorrectlyOrientedImage(this, imageUri);
		} 
		catch (IOException e) 
		{			
			e.printStackTrace();
		}

		if(userImageBitmap != null && !userImageBitmap.isRecycled())
		{
			// Square images take this branch because of >=. Example: 600x450 becomes 500x375.
			if(userImageBitmap.getWidth() > MAX_IMAGE_WIDTH && userImageBitmap.getWidth() >= userImageBitmap.getHeight())
			{
				int newHeight = getResizedBitmap_width(userImageBitmap.getHeight(), userImageBitmap.getWidth(), MAX_IMAGE_WIDTH);				
				userImageBitmap = Bitmap.createScaledBitmap(userImageBitmap, MAX_IMAGE_WIDTH, newHeight, true);
			}
			else if(userImageBitmap.getHeight() > MAX_IMAGE_HEIGHT && userImageBitmap.getHeight() > userImageBitmap.getWidth())
			{
				int newWidth = getResizedBitmap_height(userImageBitmap.getHeight(), userImageBitmap.getWidth(), MAX_IMAGE_HEIGHT);			
				userImageBitmap = Bitmap.createScaledBitmap(userImageBitmap, newWidth, MAX_IMAGE_HEIGHT, true);
			}

			profilePicture.setImageBitmap(userImageBitmap);
			// Counts as an unsaved change, because the photo is only written on save.
			profileChanges = true;
		}

		else
		{
			showToast(getString(R.string.ImageError));
		}
	}

	/**
	 * Save the changes made by the user in his profile.
	 * Verify the data present in the EditText.
	 */
	private boolean saveChanges()
	{
		boolean success = true;

		String userName = name.getText().toString();		
		// Text that cannot be parsed becomes 0, which is below every minimum and so fails the
		// range check.
		int userHeight = tryParseInt(height.getText().toString());
		float userWeight = tryParseFloat(weight.getText().toString());
		int sex = 1;
		
		if(!isMale)
			sex = 0;

		// Limits in centimetres and kilograms, replaced below by inches and pounds when the metric
		// setting is off.
		int minHeight = 100;
		int maxHeight = 250;
		float minWeight = 30;
		float maxWeight = 200;

		if(!mAppSettings.isKilometers())
		{
			minHeight = 40;
			maxHeight = 100;
			minWeight = 65;
			maxWeight = 450;
		}

		if(userHeight < minHeight  || userHeight > maxHeight)
		{
			if(!mAppSettings.isKilometers())
			{
				height.setError(getString(R.string.HeightErrorMsgInches)); 
				success = false;
			}
			else
			{
				height.setError(getString(R.string.HeightErrorMsgCm)); 
				success = false;
			}
		}

		if(userWeight < minWeight || userWeight > maxWeight)
		{
			if(!mAppSettings.isKilometers())
			{
				weight.setError(getString(R.string.WeightErrorMsgPounds)); 
				success = false;
			}
			else
			{
				weight.setError(getString(R.string.WeightErrorMsgKg)); 
				success = false;
			}
		}

		if(success)
		{
			if(!mAppSettings.isKilometers())
			{
				// Storage is always metric. Example: 70 in becomes round(177.8) = 178 cm, and 150
				// lb becomes about 68.04 kg.
				userHeight = Math.round(userHeight * 2.54f); //Convert the height to cm if the user is currently using inches.	
				userWeight = userWeight * 0.453592f;
			}
			
			// user.id is only valid after GetData has loaded the user.
			db.updateUser(user.id, userName, sex, userHeight, userWeight, userImageBitmap);

			// Step lengths use the height in centimetres. Example: 178 cm male gives 73.87 walking
			// and 120.15 running.
			if(isMale) //If the user is male then the step length depends on the man's average height.
			{
				mAppSettings.setStepLengthRunning(userHeight * runningConstantMen);
				mAppSettings.setStepLengthWalking(userHeight * walkingConstantMen);
			}
			else 
			{
				mAppSettings.setStepLengthRunning(userHeight * runningConstantFemale);
				mAppSettings.setStepLengthWalking(userHeight * walkingConstantFemale);
			}

			// The weight in the settings is in kilograms, after any conversion above.
			mAppSettings.setWeight(userWeight);
		}

		return success;		
	}	

	/**
	 * Returns 0 when the text is not an integer, including an empty field.
	 */
	private int tryParseInt(String value)
	{  
		int number = 0;  
		try {  
			number = Integer.valueOf(value);  
		} 
		catch (NumberFormatException e) { return number;
		}  

		return number;
	}

	private float tryParseFloat(String value)
	{  
		float number = 0;  
		try {  
			number = Float.valueOf(value);  
		} 
		catch (NumberFormatException e) { return number;
		}  
		return number;
	}
	
	/**
	 * Used to correct the orientation of the image bitmap based on the metadata.
	 */
	private  void getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException 
	{
		InputStream is = context.getContentResolver().openInputStream(photoUri);
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, dbo);
		is.close();

		// Rotates only for a positive angle; 0 and the -1 "unknown" value leave the bitmap as it
		// is.
		int orientation = getOrientation(context, photoUri);

		// A file that failed to decode leaves no bitmap to rotate.
		if (orientation > 0 && userImageBitmap != null) 
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);

			// Replaces the bitmap with a rotated copy; for 90 or 270 degrees, width and height
			// swap.
			userImageBitmap =  Bitmap.createBitmap(userImageBitmap, 0, 0, 
					userImageBitmap.getWidth(), userImageBitmap.getHeight(), 
					matrix, true);
		}
	}

	/**
	 * Used to contain the orientation of the image based on the Uri received.
	 */
	private int getOrientation(Context context, Uri photoUri) 
	{
		Cursor cursor = context.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		// -1 means no usable orientation: no cursor, not exactly one row, or no orientation column.
		if (cursor == null || cursor.getCount() != 1 || cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION) < 0) 
		{
			if (cursor != null)
				cursor.close();
			return -1;
		}

		cursor.moveToFirst();
		int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
		cursor.close();
		return orientation;
	}

	/**
	 * Returns the height that keeps the aspect ratio at newWidth. Example: (450, 600, 500) gives
	 * 375.
	 */
	private int getResizedBitmap_width(int height, int width, int newWidth) 
	{ 
		float ratio = (float) width / (float)height;
		float newHeight = (float) newWidth / ratio;
		
		return (int) newHeight; 
	}

	/**
	 * Returns the width that keeps the aspect ratio at newHeight. Example: (600, 450, 500) gives
	 * 375.
	 */
	private int getResizedBitmap_height(int height, int width, int newHeight) 
	{ 
		float ratio = (float) height / (float)width;
		float newWidth = (float) newHeight / ratio;
		
		return (int) newWidth; 
	}


	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("InlinedApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back leaves at once when nothing has changed; otherwise it asks whether to save first.
		// Other keys get their default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(!profileChanges)
			{
				finish();
			}
			else
			{
				displayProfileChangesAlert();
			}
		}		

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void displayProfileChangesAlert()
	{		
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);

		dialog.setContentView(R.layout.profile_changes_alert);

		Button no = (Button) dialog.findViewById(R.id.no);
		Button yes = (Button) dialog.findViewById(R.id.yes);

		no.setOnClickListener(new View.OnClickListener() 
		{						
			@Override
			public void onClick(View v)
			{			
				// Discards unsaved edits and leaves.
				dialog.dismiss();
				finish();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() 
		{						
			@Override
			public void onClick(View v)
			{			
				dialog.dismiss();
				
				// If the check fails, the dialog is already gone and the screen stays open to show
				// the field errors.
				if(saveChanges())
				{
					profileChanges = false;				
					showToast(getString(R.string.ProfileChangesSaved));
					finish();
				}
			}
		});

		dialog.show();	
	}

	private void displayRemoveImageAlert()
	{		
		final Dialog dialog = new Dialog(this, R.style.AlertDialog);

		dialog.setContentView(R.layout.remove_image_alert);

		Button no = (Button) dialog.findViewById(R.id.no);
		Button yes = (Button) dialog.findViewById(R.id.yes);

		no.setOnClickListener(new View.OnClickListener() 
		{						
			@Override
			public void onClick(View v)
			{			
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() 
		{						
			@Override
			public void onClick(View v)
			{				
				// The default image is written to the database at once, without waiting for save,
				// and also kept as the current bitmap for a later save.
				userImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_default_image);
				
				db.updateUserImage(user.id, userImageBitmap);
				
				profilePicture.setImageResource(R.drawable.profile_default_image);
				
				dialog.dismiss();

				showToast(getString(R.string.ImageRemoved));
			}
		});

		dialog.show();	
	}	


	/**
	 * Background Async Task to get the user data from database.
	 */
	private class GetData extends AsyncTask<String, Void, String> 
	{		
		@Override
		protected void onPreExecute() 
		{
			 dialog = ProgressDialog.show(EditProfileActivity.this, "", "Loading. Please wait...", true);
		}

		@Override
		protected String doInBackground(String... args) 
		{
			user = db.getUserInformation();

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Any exception from closing the progress dialog is ignored, so loading still goes on
			// to the checks below.
			try
			{
				dialog.dismiss();
				dialog = null;
			}
			catch(Exception e)
			{}

			if(user == null)
			{
				showToast(getString(R.string.ErrorMessage));
				finish();
			}
			else
			{		
				// Converts to imperial units for display only; saveChanges converts back to
				// metric.
				if(!mAppSettings.isKilometers())
					user.convertToMiles();

				updateView();
			}
		}
	}
}

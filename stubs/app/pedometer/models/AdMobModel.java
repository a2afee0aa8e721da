package app.pedometer.models;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the app's AdMob banner model, whose source is not in the tree and whose ad service
 * is not rebuilt here. The banner layout is left empty.
 */
public class AdMobModel {

	public AdMobModel(Activity activity, RelativeLayout layout) {
	}
}

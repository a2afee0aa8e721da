/*
 * Wraps a SharedPreferences store in typed getters and setters for pedometer, workout, feedback
 * and app-start settings. Each setter opens its own editor and calls commit(), so every call is a
 * separate synchronous write, and each getter supplies the default used when its key is absent.
 * Some values are stored as strings and parsed on read (units, exercise type, operation level,
 * weight, sensitivity), while the rest use native int, float or boolean entries. Several readers
 * derive different answers from one key: exercise_type drives isRunning and
 * getStepLengthPedometer, operation_level drives wakeAggressively and keepScreenOn, and
 * feedback_interval and feedback_interval_distance each back a family of equality checks. The
 * service_running and last_seen pair is always written together, and isNewStart reads last_seen.
 */
package app.pedometer;

import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * Provides access to preferences.
 */
public class PedometerSettings {
    /**
     * Backing store set once by the constructor; every method in the class reads or edits through
     * this reference.
     */
    SharedPreferences mSettings;

    /**
     * Codes returned by getMaintainOption and compared in savePaceOrSpeedSetting;
     * getMaintainOption returns 0, which matches none of them, for an unrecognised "maintain"
     * string.
     */
    public static int M_NONE = 1;
    public static int M_PACE = 2;
    public static int M_SPEED = 3;

    /**
     * Constructor.
     * @param settings  SharedPreferences with access to all preferences
     */
    public PedometerSettings(SharedPreferences settings) {
        mSettings = settings;
    }

    /**
     * Only the exact string "metric" counts as kilometres, and a missing key defaults to metric;
     * any other stored value, including a differently cased one, gives false.
     */
    public boolean isKilometers() {
        return mSettings.getString("units", "metric").equals("metric");
    }

    /**
     * Reads "start_music", which setMusic writes; this is a different key from "auto_music" used
     * by getStartMusic and setStartMusic.
     */
    public boolean startMusic() {
        return mSettings.getBoolean("start_music",false);
    }

    public void setMusic(boolean selected){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("start_music", selected);
        prefEditor.commit();
    }

    /**
     * The float is stored as a string via String.valueOf, so 1.5f becomes "1.5"; a reader must
     * parse it back.
     */
    public void setSensitivityCalibration(float value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putString("sensitivity_calibrated", String.valueOf(value));
        prefEditor.commit();
    }

    /**
     * Stored under its own boolean key, separate from the calibrated value itself.
     */
    public void setCalibrateSelected(boolean isSelected){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("sensitivity_calibrated_active", isSelected);
        prefEditor.commit();
    }

    public void setSensitivity(float value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putString("sensitivity", String.valueOf(value));
        prefEditor.commit();
    }

    /**
     * Written as given; isKilometers treats only "metric" as kilometres, so any other string reads
     * back as non-metric.
     */
    public void setMetric(String type){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putString("units", type);
        prefEditor.commit();
    }

    /**
     * Step lengths use native float entries, unlike weight and sensitivity, which are stored as
     * strings.
     */
    public void setStepLengthWalking(float value) {
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putFloat("step_length_walking_value", value);
        prefEditor.commit();
    }

    public void setStepLengthRunning(float value) {
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putFloat("step_length_running_value", value);
        prefEditor.commit();
    }

    public float getStepLengthRunning() {
        float cm = 114.75f;
        return mSettings.getFloat("step_length_running_value", cm);
    }

    public float getStepLengthWalking() {
        float cm = 72.55f;
        return mSettings.getFloat("step_length_walking_value", cm);
    }

    /**
     * Picks the key by isRunning: with exercise_type "running" it reads the running length
     * (default 114.75), otherwise the walking length (default 72.55). On a fresh store
     * exercise_type defaults to "walking", so the result is 72.55. These defaults repeat those in
     * getStepLengthRunning and getStepLengthWalking and must be kept in step with them.
     */
    public float getStepLengthPedometer() {
        float walkingCm = 72.55f;
        float runningCm = 114.75f;
        return isRunning() ? mSettings.getFloat("step_length_running_value", runningCm)
                : mSettings.getFloat("step_length_walking_value", walkingCm);
    }

    /**
     * Weight is kept as a string, e.g. 68.5f is stored as "68.5", and getWeight parses it back.
     */
    public void setWeight(float weight) {
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putString("body_weight", String.valueOf(weight));
        prefEditor.commit();
    }

    public float getWeight() {
        String weight = "70.0";
        // Falls back to "70.0", which parses to 70.0f; a stored string that is not a valid float
        // makes Float.valueOf throw NumberFormatException.
        weight = mSettings.getString("body_weight", weight);
        return Float.valueOf(weight);
    }

    /**
     * Only the exact value "running" counts; setWalking and setRunning write the two strings this
     * comparison expects.
     */
    public boolean isRunning(){
        return mSettings.getString("exercise_type", "walking").equals("running");
    }
    public void setWalking(){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putString("exercise_type", "walking");
        prefEditor.commit();
    }
    public void setRunning(){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putString("exercise_type", "running");
        prefEditor.commit();
    }

    /**
     * Maps the stored string to a code: an absent key becomes "none" and returns M_NONE (1),
     * "pace" returns 2, "speed" returns 3, and any other string returns 0.
     */
    public int getMaintainOption() {
        String p = mSettings.getString("maintain", "none");
        if (p.equals("none")) {
            return M_NONE;
        }
        if (p.equals("pace")) {
            return M_PACE;
        }
        if (p.equals("speed")) {
            return M_SPEED;
        }
        return 0;
    }

    /**
     * Defaults to 180 when no pace has been saved; getDesiredSpeed likewise defaults to 4.0f.
     */
    public int getDesiredPace() {
        return mSettings.getInt("desired_pace", 180);
    }
    public float getDesiredSpeed() {
        return mSettings.getFloat("desired_speed", 4.0f);
    }

    /**
     * Pace is stored as an int by truncation, so 172.9f is saved as 172; speed keeps the float.
     * For M_NONE or any other code nothing is put, but commit still runs with an empty edit.
     */
    public void savePaceOrSpeedSetting(int maintain, float desiredPaceOrSpeed) {
        SharedPreferences.Editor editor = mSettings.edit();
        if (maintain == M_PACE) {
            editor.putInt("desired_pace",(int)desiredPaceOrSpeed);
        } else
        if (maintain == M_SPEED) {
            editor.putFloat("desired_speed", desiredPaceOrSpeed);
        }
        editor.commit();
    }

    /**
     * operation_level holds one of several modes; the default "run_in_background" makes both this
     * and keepScreenOn false, and at most one of the two can be true at a time.
     */
    public boolean wakeAggressively() {
        return mSettings.getString("operation_level", "run_in_background")
                .equals("wake_up");
    }
    public boolean keepScreenOn() {
        return mSettings.getString("operation_level", "run_in_background")
                .equals("keep_screen_on");
    }

    /**
     * Stored as given, so only the exact strings "wake_up" or "keep_screen_on" enable
     * wakeAggressively or keepScreenOn.
     */
    public void setOperationLevel(String level){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putString("operation_level", level);
        prefEditor.commit();
    }

    /**
     * Records the flag and the current wall-clock time in milliseconds in a single commit, so the
     * two values always change together.
     */
    public void saveServiceRunningWithTimestamp(boolean running) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("service_running", running);
        Time t = new Time();
        t.setToNow();
        editor.putLong("last_seen", t.toMillis(false));
        editor.commit();
    }
    /**
     * A last_seen of 0 lies far in the past, so isNewStart will report true afterwards.
     */
    public void saveServiceRunningWithNullTimestamp(boolean running) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("service_running", running);
        editor.putLong("last_seen", 0);
        editor.commit();
    }
    /**
     * Same effect as saveServiceRunningWithNullTimestamp(false).
     */
    public void clearServiceRunning() {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("service_running", false);
        editor.putLong("last_seen", 0);
        editor.commit();
    }
    public boolean isServiceRunning() {
        return mSettings.getBoolean("service_running", false);
    }
    /**
     * True when last_seen is more than 10 minutes (600,000 ms) before now. If last seen 5 minutes
     * ago it returns false; with no key or a zeroed stamp it returns true.
     */
    public boolean isNewStart() {
        Time t = new Time();
        t.setToNow();
        long now = t.toMillis(false);
        return mSettings.getLong("last_seen", 0) < now - 10 * 60 * 1000;
    }



    /**
     * Defaults to true, unlike the "auto_music" flag, which defaults to false.
     */
    public boolean getBuildInMusicPlayer(){
        return mSettings.getBoolean("build_in_music",true);
    }

    public void setBuildInMusicPlayer(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("build_in_music", value);
        prefEditor.commit();
    }

    public boolean getStartMusic(){
        return mSettings.getBoolean("auto_music",false);
    }

    public void setStartMusic(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("auto_music", value);
        prefEditor.commit();
    }

    public boolean getAutoWorkoutStart(){
        return mSettings.getBoolean("auto_workout_start", false);
    }

    public void setAutoWorkoutStart(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("auto_workout_start", value);
        prefEditor.commit();
    }

    /**
     * The live display flags for splits, map and chart, and the route-tracking flag below, default
     * to true; night mode and low power default to false.
     */
    public boolean getActivityDisplayLiveSplits(){
        return mSettings.getBoolean("workout_live_splits",true);
    }

    public void setActivityDisplayLiveSplits(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("workout_live_splits", value);
        prefEditor.commit();
    }

    public boolean getActivityDisplayLiveMap(){
        return mSettings.getBoolean("workout_live_map",true);
    }

    public void setActivityDisplayLiveMap(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("workout_live_map", value);
        prefEditor.commit();
    }

    public boolean getActivityDisplayLiveChart(){
        return mSettings.getBoolean("workout_live_chart",true);
    }

    public void setActivityDisplayLiveChart(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("workout_live_chart", value);
        prefEditor.commit();
    }


    public boolean getActivityTrackRoute(){
        return mSettings.getBoolean("workout_track_route",true);
    }

    public void setActivityTrackRoute(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("workout_track_route", value);
        prefEditor.commit();
    }

    public boolean getActivityNightMode(){
        return mSettings.getBoolean("workout_night_mode",false);
    }

    public void setActivityNightMode(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("workout_night_mode", value);
        prefEditor.commit();
    }

    public boolean getActivityLowPower(){
        return mSettings.getBoolean("workout_low_power",false);
    }

    public void setActivityLowPower(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("workout_low_power", value);
        prefEditor.commit();
    }

    /**
     * The master voice flag defaults to true; of the per-metric flags below, distance, speed and
     * calories default to true, while duration and steps default to false.
     */
    public boolean getVoiceFeedback(){
        return mSettings.getBoolean("voice_feedback",true);
    }

    public void setVoiceFeedback(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("voice_feedback", value);
        prefEditor.commit();
    }

    public boolean getDurationFeedback(){
        return mSettings.getBoolean("feedback_duration",false);
    }

    public void setDurationFeedback(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("feedback_duration", value);
        prefEditor.commit();
    }

    public boolean getDistanceFeedback(){
        return mSettings.getBoolean("feedback_distance",true);
    }

    public void setDistanceFeedback(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("feedback_distance", value);
        prefEditor.commit();
    }

    public boolean getSpeedFeedback(){
        return mSettings.getBoolean("feedback_speed",true);
    }

    public void setSpeedFeedback(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("feedback_speed", value);
        prefEditor.commit();
    }

    public boolean getCaloriesFeedback(){
        return mSettings.getBoolean("feedback_calories",true);
    }

    public void setCaloriesFeedback(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("feedback_calories", value);
        prefEditor.commit();
    }

    public boolean getStepsFeedback(){
        return mSettings.getBoolean("feedback_steps",false);
    }

    public void setStepsFeedback(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("feedback_steps", value);
        prefEditor.commit();
    }

    /**
     * Each isFeedBackMinute check compares feedback_interval with one value and defaults to 5, so
     * with nothing stored only isFeedBackMinute5 is true; a stored value outside 1, 2, 5, 10, 15
     * and 20 makes every check false.
     */
    public boolean isFeedBackMinute1(){
        return (mSettings.getInt("feedback_interval",5) == 1);
    }
    public boolean isFeedBackMinute2(){
        return (mSettings.getInt("feedback_interval",5) == 2);
    }
    public boolean isFeedBackMinute5(){
        return (mSettings.getInt("feedback_interval",5) == 5);
    }
    public boolean isFeedBackMinute10(){
        return (mSettings.getInt("feedback_interval",5) == 10);
    }
    public boolean isFeedBackMinute15(){
        return (mSettings.getInt("feedback_interval",5) == 15);
    }
    public boolean isFeedBackMinute20(){
        return (mSettings.getInt("feedback_interval",5) == 20);
    }

    public int getFeedbackMinutes(){
        return mSettings.getInt("feedback_interval",5);
    }

    /**
     * Any int is accepted; only the values listed above are recognised by the isFeedBackMinute
     * checks.
     */
    public void setFeedbackMinutes(int value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putInt("feedback_interval", value);
        prefEditor.commit();
    }


    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isFeedbackBasedOnTime(){
        return mSettings.getBoolean("feedback_based_on_time",true);
    }

    public void setFeedbackBasedOnTime(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("feedback_based_on_time", value);
        prefEditor.commit();
    }

    public void setFeedbackDistanceIntervalVal(float value) {
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putFloat("feedback_interval_distance", value);
        prefEditor.commit();
    }

    /**
     * Defaults to 0.5f when no distance interval has been saved.
     */
    public float getFeedbackDistanceIntervalVal() {
        return mSettings.getFloat("feedback_interval_distance", 0.5f);
    }

    /**
     * The distance checks use exact float equality. 0.25, 0.5, 1 and 2 are exactly representable,
     * so a value saved via setFeedbackDistanceIntervalVal(0.25f) matches, while something like
     * 0.3f matches none of them.
     */
    public boolean isFeedBackDistanceIntervalOneQuat(){
        float val = mSettings.getFloat("feedback_interval_distance",0.5f);
        return val == 0.25f;
    }
    public boolean isFeedBackDistanceIntervalHalf(){
        float val = mSettings.getFloat("feedback_interval_distance",0.5f);
        return val == 0.5f;
    }
    public boolean isFeedBackDistanceIntervalOne(){
        float val = mSettings.getFloat("feedback_interval_distance",0.5f);
        return val == 1.00f;
    }
    public boolean isFeedBackDistanceIntervalTwo(){
        float val = mSettings.getFloat("feedback_interval_distance",0.5f);
        return val == 2.00f;
    }


    public boolean getDisplayGpsAlert(){
        return mSettings.getBoolean("show_gps_alert",true);
    }

    public void setDisplayGpsAlert(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("show_gps_alert", value);
        prefEditor.commit();
    }

    /**
     * Defaults to 15 when no range has been saved.
     */
    public int getHomeChartRage(){
        return mSettings.getInt("home_chart_range",15);
    }

    public void setHomeChartRage(int value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putInt("home_chart_range", value);
        prefEditor.commit();
    }

    /**
     * The zone thresholds are only read here; their defaults rise from 0.0 through 1.6, 3.6 and
     * 7.1 to 10.0, and they apply unless something else writes these keys.
     */
    public float getZoneVerySlow(){
        return mSettings.getFloat("speed_zone_very_slow",0.0f);
    }

    public float getZoneSlow(){
        return mSettings.getFloat("speed_zone_slow",1.6f);
    }

    public float getZoneNormal(){
        return mSettings.getFloat("speed_zone_normal",3.6f);
    }

    public float getZoneFast(){
        return mSettings.getFloat("speed_zone_fast",7.1f);
    }

    public float getZoneVeryFast(){
        return mSettings.getFloat("speed_zone_very_fast",10.0f);
    }




    /**
     * Defaults to true until set otherwise.
     */
    public boolean getResetOverAll(){
        return mSettings.getBoolean("reset_overall",true);
    }

    public void setResetOverAll(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("reset_overall", value);
        prefEditor.commit();
    }


    /**
     * The key contains a space and a capital letter, so any other reader or writer must use this
     * exact string.
     */
    public boolean getStartUpWizzart(){
        return mSettings.getBoolean("Startup wizart",true);
    }

    public void setStartUpWizzart(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("Startup wizart", value);
        prefEditor.commit();
    }

    /**
     * Defaults to false, so the prompt is not suppressed until this is set.
     */
    public boolean getNotDisplayRateAgain(){
        return mSettings.getBoolean("not_display_rate_again",false);
    }

    public void setNotDisplayRateAgain(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("not_display_rate_again", value);
        prefEditor.commit();
    }

    /**
     * Defaults to 0; setVisitTimes overwrites the stored count, so counting up means a get
     * followed by a separate set and commit.
     */
    public int getVisitTimes(){
        return mSettings.getInt("visit_times",0);
    }

    public void setVisitTimes(int value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putInt("visit_times", value);
        prefEditor.commit();
    }

    /**
     * Reads true until setFirstTimeOpen(false) has been committed.
     */
    public boolean getFirstTimeOpen(){
        return mSettings.getBoolean("first_time_open",true);
    }

    public void setFirstTimeOpen(boolean value){
        SharedPreferences.Editor prefEditor = mSettings.edit();
        prefEditor.putBoolean("first_time_open", value);
        prefEditor.commit();
    }

}

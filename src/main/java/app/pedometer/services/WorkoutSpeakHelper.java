/*
 * Speaks workout feedback through Android TextToSpeech, in US English at 0.9 speed. Speech is
 * allowed only after onInit succeeds with a supported language. Until then, and after shutdownTTS,
 * every say method does nothing. Callers ask an isTimeToSpeak method for time or distance and then
 * call the matching say method, which records that time or distance as the new baseline.
 */
package app.pedometer.services;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class WorkoutSpeakHelper implements TextToSpeech.OnInitListener {
	private Context context;
	private boolean mSpeakingEngineAvailable = false;
	private TextToSpeech mTts;
	private long spokenAtTime = 0;
	private long feedbackIntervalTime = 0;
	private float spokenAtDistance = 0;
	private float feedbackIntervalDistance = 0;
	
	public WorkoutSpeakHelper(Context context_ , long timeInterval, float distanceInterval)
	{
		context = context_;
		// The interval is multiplied by 60, so a value in minutes becomes seconds, and currentTime
		// must then be given in seconds.
		feedbackIntervalTime = timeInterval * 60;
		feedbackIntervalDistance = distanceInterval;
		mTts = new TextToSpeech(context, this);
	}
	
	public void shutdownTTS()
	{
		mSpeakingEngineAvailable = false;
		mTts.shutdown();
	}
	
	public void sayTimeBased(String msg, long currentTime)
	{
		if(mSpeakingEngineAvailable) {
            // QUEUE_ADD places the message after any speech already playing. The baseline moves
            // only when the engine is available.
            mTts.speak(msg, TextToSpeech.QUEUE_ADD, null);
            spokenAtTime = currentTime;
        }
	}
		
	public void sayDistanceBased(String msg, float currentDistance)
	{
		if(mSpeakingEngineAvailable) {
            mTts.speak(msg, TextToSpeech.QUEUE_ADD, null);
            spokenAtDistance = currentDistance;
        }
	}
	
	public boolean isTimeToSpeakTimeBased(long currentTime)
	{
		// Example: with a 5-minute interval (300) and last speech at 0, this first returns true at
		// 306, because the gap must exceed 300 by more than 5.
		if((currentTime-spokenAtTime-feedbackIntervalTime) > 5 && !isSpeakingNow())
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isTimeToSpeakDistanceBased(float currentDistance)
	{
		// Unlike the time check, distance triggers exactly when the interval is reached, with no
		// margin.
		if((currentDistance-spokenAtDistance-feedbackIntervalDistance) >= 0 && !isSpeakingNow())
		{
			return true;
		}
		
		return false;
	}
	
	@Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = mTts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // language unavailable: speech stays disabled
            }
            else {
                mSpeakingEngineAvailable = true;
                mTts.setSpeechRate(0.9f);
            }

        }
    }
	
	private boolean isSpeakingNow()
	{
		return mTts.isSpeaking();
	}
	
	public void sayFreeText(String msg)
	{
		// Free text is dropped, not queued, if something is already being spoken.
		if(mSpeakingEngineAvailable && !isSpeakingNow()) {
            mTts.speak(msg, TextToSpeech.QUEUE_ADD, null);
        }
	}
	
	public void setIntervalTime(long value)
	{
		feedbackIntervalTime = value * 60;
	}
	
	public void setIntervalDistance(float value)
	{
		feedbackIntervalDistance = value;
	}
}

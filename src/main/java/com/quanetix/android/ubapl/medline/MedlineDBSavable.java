package com.quanetix.android.ubapl.medline;

import android.content.Context;
import android.os.Parcelable;

import com.quanetix.android.ubapl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base class for medline objects that can be saved along with a timestamp.
 * Timestamps are in unix time, milliseconds.
 */
public abstract class MedlineDBSavable implements Parcelable {
	
	/**
	 * Date construction, based on birthday computed from stored timestamp.
	 * System date used for comparison. 
	 * 
	 * @param context
	 * @return formatted date string, like "just now", "3 days ago", or MM/dd/yyyy
	 */
	public String getAgeLabel(Context context) {
		// Example: 36 hours ago gives 36/24 + 1 = "2 days ago". Exactly 24 hours gives
		// "yesterday".
		String ageLabel = "";
		try {
			Date birthday = new Date(timestamp);
			Date rightNow = new Date(System.currentTimeMillis());
			
			long diffMS = rightNow.getTime() - birthday.getTime();
			// A timestamp in the future also gives a negative diff here, so it reads "just now".
			boolean tinyDiff = (diffMS <= 1000*60*5); // less than 5 minutes = "just now"
			
			if (tinyDiff) {
				ageLabel = context.getString(R.string.just_now);
			} else {
				
				Calendar bday = Calendar.getInstance();
				bday.setTime(birthday);
				
				Calendar today = Calendar.getInstance();
				today.setTime(rightNow);
			
				boolean veryRecent = diffMS < 1000*60*60*24;
				// Compares only the day of the month, not the month or year.
				boolean sameDay = bday.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
				
				if (veryRecent && sameDay) {
					ageLabel = context.getString(R.string.today);
					
				} else if (diffMS <= 1000*60*60*24) {
					ageLabel = context.getString(R.string.yesterday);
					
				} else if (diffMS <= 1000*60*60*24*7) {
					//within one week 
					long numDays = diffMS / (1000*60*60*24) + 1;
					ageLabel = "" + numDays + " " + context.getString(R.string.days_ago);
					
				} else {
					//it's an old one, just use good old numeric label
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				
					ageLabel = sdf.format(birthday);
				}
			} 
		} catch (NumberFormatException nfe) {
			//just use the empty string
		}
		
		return ageLabel;
	}
	
	public abstract FavoriteAction getType();

	public abstract String getKey();
	
	public abstract String serialize();
	
	public abstract int getRank(); //-1 means unranked
	
	public abstract String getDisplayTitle(); 
	
	
	/**
	 * Defaults to construction time; subclasses that restore saved data overwrite it.
	 */
	protected long timestamp = System.currentTimeMillis(); //milliseconds
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
}

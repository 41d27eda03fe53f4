/*
 * Keeps id/value pairs in parallel arrays, appended in order, and keeps the latest date seen as
 * yyyymmdd text for comparison. Capacity doubles when full, and the slot after the last entry is
 * kept zeroed.
 */
package uk.co.valretix.android.livestock2;

import android.util.Log;

public class ScrapeIdList {
	
	private int[] ids;
	private int[] values;
	
	public boolean sorted;
	public int capacity;
	public int count;
	public String date;
	
	/**
	 * Capacity must be at least 1, because slot 0 is written here.
	 */
	public ScrapeIdList(int capacity) {
		
		ids = new int[capacity];
		values = new int[capacity];
		
		this.capacity = capacity;
		
		ids[0] = 0;
		values[0] = 0;
		
		count = 0;
		sorted = false;
	}

	public void addEntryWithDate(int key, int value, String date) {
		// Reads the date by position, so dd/mm/yyyy becomes yyyymmdd; a null or shorter date keeps
		// the previously stored one.
		if (date != null && date.length() >= 10) {
			// yyyymmdd format for easy comparison
			this.date = date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);
		}
		addEntry(key, value);
		
	}
	
	public void addEntry(int key, int value) {
		if (count == capacity) {
			capacity *= 2;
			int[] newIds = new int[capacity];
			System.arraycopy(ids, 0, newIds, 0, count);
			ids = newIds;
			
			int[] newValues = new int[capacity];
			System.arraycopy(values, 0, newValues, 0, count);
			values = newValues;
		}
		
		values[count] = value;
		ids[count++] = key;
		
		// count has just been incremented by 1, ids.length has not.
		if (count < ids.length) {
			ids[count] = 0;
			values[count] = 0;
		}
	}
	
	
	public int getId(int index) {
		int id = ids[index];
		return id;
	}
	
	
	/**
	 * Requires at least one entry; with count 0, index -1 throws.
	 */
	public int getLastId() {
		int id = ids[count-1];
		return id;
	}
	
	
	public int getLastValue() {
		int value = values[count-1];
		return value;
	}


	// test date is yyyymmdd format
	public boolean isDateOnOrAfter(String testDate) {
		Log.d("ScrapeIds", "testDate is " + testDate);
		Log.d("ScrapeIds", "date is " + date);
		// Plain string comparison works because both dates are yyyymmdd; it throws if no date has
		// been recorded.
		return (date.compareTo(testDate) >= 0);
	}
	
	
}

package uk.co.valretix.android.livestock2;

import android.util.Log;

import java.util.HashMap;

/**
 * Small helpers for joining and splitting strings.
 */
public class StringUtils {
	
	/*
	 * Join array of strings using delimiter
	 */
    public static StringBuilder join(final String[] elements,
		            final String delimiter) {
        final StringBuilder sb = new StringBuilder(256);
        final int max = elements.length;

        for (int i=0; i < max; i++) {
        	if (i != 0) {
        		sb.append(delimiter);
        	}
        	
        	sb.append(elements[i]);
        }
        
        return sb;
    } // join


    /*
	 * Join array of strings using delimiter. Suffix last element with newline.
	 */
    public static String joinLines(final String[] elements,
		            final String delimiter) {
        return join(elements, delimiter).append("\n").toString();
    } // joinLines
    
    
    /*
     * Parses a string containing key/value pairs, separates them into a hash table.
     */
    public static HashMap parseToMap(String source, String entryDelimiter, String keyValueDelimter) {
    	String [] bollocks;
    	String [] nuts;
    	
    	HashMap map = new HashMap();
    	
    	try {
    		
	    	// Separate into key/value pairs
	    	bollocks = source.split(entryDelimiter);
	    	
	    	for (String bollock : bollocks) {
				
				// Separate key/value and shove into hash.
				  
				nuts = bollock.split(keyValueDelimter);
				// An entry without a key/value delimiter aborts the whole parse. Duplicate keys
				// keep the last value.
				map.put(nuts[0], nuts[1]);
			}
	    
    	} catch (ArrayIndexOutOfBoundsException e) {
    		Log.e("stringToHashmap", "Error splitting '" + source + "' with '" + entryDelimiter + "' and '" + keyValueDelimter + "'");
    		// On failure the map keeps the pairs parsed so far, plus a "0" to "0" marker entry.
    		map.put("0", "0");
    	}
    	
    	return map;
    }
}

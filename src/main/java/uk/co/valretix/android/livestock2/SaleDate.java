/*
 * A dated sale entry with title, description and notes, parsed from a long date string and printed
 * as yyyy-MM-dd. compareTo orders entries by date with the newest first, so sorting a list puts
 * the latest sale at the start.
 */
package uk.co.valretix.android.livestock2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaleDate implements Comparable {
    static SimpleDateFormat longDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
    static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Date date;
    private String title;
    private String description;
    private String notes;

    @Override
    public int compareTo(Object o) {
        return compareByDate((SaleDate) o);
    }

    public String getDateString(){
        return isoDateFormat.format(date);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDate(String dateString) {
        // Pads with zeros until the string ends in "00", so a short zone offset such as "+01"
        // becomes "+0100" before the Z pattern parses it. A parse failure is rethrown unchecked.
        while (!dateString.endsWith("00"))
            dateString += "0";

        try{
            date = longDateFormat.parse(dateString.trim());
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    public int compareByDate(SaleDate sale2){
        // Compares the other date against this one, which reverses natural order; a null argument
        // returns 1.
        return sale2==null ? 1 : sale2.date.compareTo(date);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }



}

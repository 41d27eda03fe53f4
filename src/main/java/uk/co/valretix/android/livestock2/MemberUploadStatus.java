/*
 * Keeps one character per content type, in the order of typeNames, recording whether the member's
 * uploads of that type are approved. set fills the string from a type name and two status words,
 * and the is* queries read single positions back by index.
 */
package uk.co.valretix.android.livestock2;

import android.util.Log;

public class MemberUploadStatus {
    StringBuilder status;
    /**
     * Index i here is position i in status; set matches by prefix, so "Illustration" selects
     * position 2.
     */
    public final static String typeNames[]={"Photo", "Flash", "Illust", "Video", "Sound", "Logo"};
    public MemberUploadStatus() {
        // Six zeros: no type approved.
        this("000000");
    }
    public MemberUploadStatus(String set) {
        status=new StringBuilder(set);
    }
    @Override
    public String toString() {
        return status.toString();
    }
    public void set(String typename, String uploadstatus, String exclusive) {
        Log.d("MemberUploadStatus set", "type "+typename+", uploadstatus "+uploadstatus+", exclusive "+exclusive);
        if (typename==null || uploadstatus==null || exclusive==null) {
            Log.e("MemberUploadStatus.set","null value");
            return;
        }
        int type=-1;
        // The first name that is a prefix wins; a name matching none leaves status unchanged.
        for (int i=0; i<=5; i++) {
            if (typename.startsWith(typeNames[i])) {
                type=i;
                break;
            }
        }
        if (type>=0) {
            if (uploadstatus.equals("approved")) {
                // "yes" gives '2' (exclusive) and any other value '1'; every status other than
                // "approved" resets the position to '0'.
                status.setCharAt(type, exclusive.equals("yes")?'2':'1');
            }
            else status.setCharAt(type, '0');
        }
    }
    public boolean isExclusive(int type) {
        // An index past the end of the status string throws StringIndexOutOfBoundsException.
        return status.charAt(type)=='2';
    }
    public boolean isUploaded(int type) {
        return status.charAt(type)=='1' || isExclusive(type);
    }
    public boolean isPending(int type) {
        return status.charAt(type)=='?';
    }
}

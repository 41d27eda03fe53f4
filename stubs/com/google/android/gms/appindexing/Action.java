// Stand-in for the maker's app-indexing Action: a user action (type, title, web and app URIs) reported to app indexing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    private final String description;

    private Action(String description) { this.description = description; }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type + " '" + title + "' " + webUrl + " " + appUri);
    }

    @Override public String toString() { return description; }
}

// Stand-in for a maker's app-indexing Action (obfuscated name com.google.android.gms.a.a_2): a user action (type, title, web and app URIs) reported to app indexing.
package com.google.android.gms.a;

import android.net.Uri;

public final class a_2 {
    private final String description;

    private a_2(String description) { this.description = description; }

    public static a_2 a(String type, String title, Uri webUrl, Uri appUri) {
        return new a_2(type + " '" + title + "' " + webUrl + " " + appUri);
    }

    @Override public String toString() { return description; }
}

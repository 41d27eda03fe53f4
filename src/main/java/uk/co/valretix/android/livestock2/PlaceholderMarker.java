package uk.co.valretix.android.livestock2;

/**
 * Empty marker type.
 */
class PlaceholderMarker {} // No contents needed.

package uk.co.valretix.android.livestock2;

/**
 * One summary held by the statistics screen; the screen declares five and fills none.
 */
class StatsSummary {
}

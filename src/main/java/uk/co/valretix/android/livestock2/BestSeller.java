package uk.co.valretix.android.livestock2;

/**
 * One file's downloads and royalty over a period, as listed among the best sellers.
 */
public class BestSeller {
	public String imageid;
	public int downloads;
	public float royalty;

	public BestSeller(String imageid, int downloads, float royalty) {
		this.imageid = imageid;
		this.downloads = downloads;
		this.royalty = royalty;
	}
}

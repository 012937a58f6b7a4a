/*
 * Maps a case-insensitive key, which GameDesign passes as its design name, to author and link text
 * for that design's artwork, with the entry keyed "*" at position 0 serving as the result for any
 * key not listed.
 */
package nl.zaltevo.timestables3.model;

public class CreditInfo {
	
	public final int id;
	public final String key;
	public final String author;
	
	public final String url;
	public final String desciption;
	
	/**
	 * Linear scan comparing keys while ignoring case, so "Moon" matches "moon"; a null key matches
	 * nothing, because equalsIgnoreCase returns false for null, and then the "*" entry is
	 * returned, as it is for the "random" and "default" design names.
	 */
	public static CreditInfo getByKey(String key) {
		for (CreditInfo gd: DefaultCreditInfos) {
			if (gd.key.equalsIgnoreCase(key)) 
				return gd;
		}
		return DefaultCreditInfos[0];
	}

	
	/**
	 * The first entry must stay the generic one, since getByKey falls back to index 0.
	 */
	private static final CreditInfo[] DefaultCreditInfos = new CreditInfo[] { 
			new CreditInfo(0, "*", "examplestudio", "http://www.studio.example", ""),
			new CreditInfo(1, "western", "(c) Artist One", "http://artist-one.example/", ""),
			new CreditInfo(2, "ninja", "(c) Artist One", "http://artist-one.example/", ""),
			new CreditInfo(3, "moon", "(c) Artist Two", "http://artist-two.example/", ""),
			new CreditInfo(4, "jungle", "animals landscape by vector open stock .com", "http://www.vectoropenstock.com/", ""),
			new CreditInfo(5, "grass", "Artist Four", "", ""),
			new CreditInfo(6, "daisies", "Artist Four", "", ""),

			new CreditInfo(8, "winter", "(c) Artist Three", "http://artist-three.example/", ""),
			new CreditInfo(9, "halloween", "", "http://artist-five.example", ""),
			new CreditInfo(10, "knightcastle", "Designed by Freepik.com", "http://freepik.com", ""),
            new CreditInfo(11, "desert", "Designed by Freepik.com", "http://freepik.com", ""),
            new CreditInfo(12, "camping", "Designed by Freepik.com", "http://freepik.com", ""),

            new CreditInfo(13, "seaview", "Designed by Freepik.com", "http://freepik.com", ""),
			};

	public CreditInfo(int i, String key, String name, String url, String descr) {
		super();
        this.id = i;
		this.key = key;
		this.author = name;
		this.url = url;
		this.desciption = descr;
	}
}

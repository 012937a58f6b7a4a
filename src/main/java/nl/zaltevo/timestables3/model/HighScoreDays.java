/*
 * Pairs a numeric filter with a tag and an optional url, which defaults to an empty string.
 */
package nl.zaltevo.timestables3.model;

public class HighScoreDays {
	
	public int filter;
	public String tag;
	public String url;
	
	public HighScoreDays(int f, String s) {
		filter = f;
		tag = s;
		url = "";
	}
	public HighScoreDays(int f, String s, String u) {
		filter = f;
		tag = s;
		url = u;
	}
}

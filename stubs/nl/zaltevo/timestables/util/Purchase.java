package nl.zaltevo.timestables.util;

/**
 * Part of the Google Play billing stand-in (see IabHelper): one purchase. The state is 0 for
 * purchased, 1 for cancelled. The stand-in hands out none.
 */
public class Purchase {
	private String mSku;
	private String mDeveloperPayload;
	private int mPurchaseState;

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
}

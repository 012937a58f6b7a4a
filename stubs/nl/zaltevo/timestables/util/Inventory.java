package nl.zaltevo.timestables.util;

/**
 * Part of the Google Play billing stand-in (see IabHelper): the purchases owned, none here.
 */
public class Inventory {

	Inventory() {
	}

	/** Null: nothing was bought. */
	public Purchase getPurchase(String sku) {
		return null;
	}
}

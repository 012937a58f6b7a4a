package nl.zaltevo.timestables.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Google Play billing stand-in (see IabHelper): the purchases owned, by SKU.
 */
public class Inventory {
	private Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** Null when the SKU was not bought. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}
}

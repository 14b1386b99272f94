// Stand-in for the in-app billing helper's Inventory: the items the user owns.
// Empty unless a test granted a SKU through IabHelper.grantPurchaseForTest.
package com.talbevel.teevee.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}
}

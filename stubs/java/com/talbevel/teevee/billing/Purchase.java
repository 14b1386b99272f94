// Stand-in for the in-app billing helper's Purchase: one owned item, known by its SKU.
// Only IabHelper's test grants create them.
package com.talbevel.teevee.billing;

public class Purchase {

	private final String mSku;

	/**
	 * Takes only a SKU, unlike the sample's constructor, which parses purchase JSON.
	 */
	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}

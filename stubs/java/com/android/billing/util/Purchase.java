package com.android.billing.util;

/**
 * Stand-in for a store purchase: the product id alone.
 */
public class Purchase {
	private String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}

package com.android.billing.util;

import java.util.List;

/**
 * Stand-in for the store's inventory: the purchases it records as paid.
 */
public class Inventory {
	private List<Purchase> purchases;

	public Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}

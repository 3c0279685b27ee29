/*
 * Sorts TData rows by name, ignoring case, so "apple" comes before "Banana"; the stored activity
 * plays no part in the order.
 */
package com.synora.security;

import com.synora.security.Function.Common.TData;

import java.util.Comparator;

/** Orders private contacts by name. */
class VipComparator implements Comparator {
	final SecurityVipActivity activity;

	VipComparator(SecurityVipActivity activity) {
		this.activity = activity;
	}

	public int compare(Object a, Object b) {
		return ((TData) a).name.compareToIgnoreCase(((TData) b).name);
	}
}

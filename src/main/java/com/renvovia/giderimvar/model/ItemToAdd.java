/*
 * Holds a currency and an amount, with no behaviour.
 */
package com.renvovia.giderimvar.model;

public class ItemToAdd {
	public Currency currency;
	public double amount;
}

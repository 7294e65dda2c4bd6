/*
 * Holds dashboard totals parsed from a summary JSON object. The raw total and current objects and
 * the title arrays are kept as they arrive, and selected values are copied into fields.
 */
package com.renvovia.giderimvar.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Summary {
	public double totalNet;
	public double totalDebt;
	public double currentIncome;
	public double currentOutgo;
	public double currentNet;
	public double currentIncome1;
	public double currentOutgo1;
	public double currentNet1;
	public double currentCredit;
	public double currentDebt;
	public String totalNetTitle;
	public String totalDebtTitle;
	public String currentCreditTitle;
	public String currentDebtTitle;
	public String month;
	public String year;
	
	/**
	 * Neither constructor fills these per-currency values, so they stay 0 until they are assigned.
	 */
	public double tryVal;
	public double eurVal;
	public double usdVal;
	
	public double tryUnPaid;
	public double eurUnPaid;
	public double usdUnPaid;
	
	public double tryPaid;
	public double eurPaid;
	public double usdPaid;
	
	public JSONArray titles;
	public JSONArray titleValues;
	public JSONArray subtitles;
	public JSONObject current;
	public JSONObject total;

	/**
	 * Leaves every number at 0 and every reference null.
	 */
	public Summary() {
		
	}
	
	/**
	 * Throws JSONException if total, titles, titlevalues, current or subtitles is missing. Every
	 * other key is optional, so an absent number stays 0 and an absent string stays null.
	 */
	public Summary(JSONObject jSummary) throws JSONException {
		total = jSummary.getJSONObject("total");
		titles = jSummary.getJSONArray("titles");
		titleValues = jSummary.getJSONArray("titlevalues");
		current = jSummary.getJSONObject("current");
		subtitles = jSummary.getJSONArray("subtitles");
		
		// Titles and subtitles map by position: index 0 to net or credit, index 1 to debt. A
		// one-element array sets only the first of the pair.
		if (titles.length() > 0)
			totalNetTitle = titles.getString(0);
		if (titles.length() > 1)
			totalDebtTitle = titles.getString(1);
		if (subtitles.length() > 0)
			currentCreditTitle = subtitles.getString(0);
		if (subtitles.length() > 1)
			currentDebtTitle = subtitles.getString(1);
		
		if (total.has("net"))
			totalNet = total.getDouble("net");
		if (total.has("debt"))
			totalDebt = total.getDouble("debt");
		if (current.has("income"))
			currentIncome = current.getDouble("income");
		if (current.has("outgo"))
			currentOutgo = current.getDouble("outgo");
		if (current.has("net"))
			currentNet = current.getDouble("net");
		if (current.has("income1"))
			currentIncome1 = current.getDouble("income1");
		if (current.has("outgo1"))
			currentOutgo1 = current.getDouble("outgo1");
		if (current.has("net1"))
			currentNet1 = current.getDouble("net1");
		if (current.has("month"))
			month = current.getString("month");
		if (current.has("year"))
			year = current.getString("year");
		if (current.has("credit"))
			currentCredit = current.getDouble("credit");
		if (current.has("debt"))
			currentDebt = current.getDouble("debt");
	}
	
}

/*
 * Holds query parameters: two dates, acn and cid filters that default to empty strings rather than
 * null, and selected category and account values that start at 0.
 */
package com.renvovia.giderimvar.model;

public class ApiQuery {

    public String date1;

    public String date2;

    public String acn = "";

    public String cid = "";

    public String timePrev;

    public String timeNext;

    public String graph;

    public boolean repeat = false;

    public int selectedCategory = 0;

    public int selectedAccount = 0;
}

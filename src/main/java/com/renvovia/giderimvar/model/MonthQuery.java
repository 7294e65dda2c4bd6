/*
 * Plain holder for a time string and a month string.
 */
package com.renvovia.giderimvar.model;

public class MonthQuery {
    public String time;
    public String month;
}

package com.renvovia.giderimvar.model;

public class SummaryCurrency {
	public float income;
}

/*
 * String constants for every backend endpoint, each built once at class initialisation by
 * appending a path to BASE. Changing BASE therefore moves every endpoint together.
 */
package com.renvovia.giderimvar.helper;

/**
 * Endpoint bases: no query string and no trailing slash, since callers append "?uid=...",
 * "&..." and "/" + type.
 */
public class FinanceURLS {
    private static final String BASE = "http://api.giderapp.example/json/api";

    /**
     * The detail, types and fill endpoints sit under /account, but URL_PAYMENT_ONOFF is a
     * top-level path and not under /payment.
     */
    public static final String URL_LOGIN = BASE + "/user/login";
    public static final String URL_USER = BASE + "/user";
    public static final String URL_RESET = BASE + "/user/reset";
    public static final String URL_ACCOUNT = BASE + "/account";
    public static final String URL_ACCOUNT_DETAIL = BASE + "/account/detail";
    public static final String URL_ACCOUNT_TYPES = BASE + "/account/types";
    public static final String URL_FILL_CARD = BASE + "/account/fill";
    public static final String URL_TRANSFER = BASE + "/transfer";
    public static final String URL_ASSET = BASE + "/asset";
    public static final String URL_ASSET_INCOME = BASE + "/asset/income";
    public static final String URL_ASSET_OUTGO = BASE + "/asset/outgo";
    public static final String URL_ASSET_DEBT = BASE + "/asset/debt";
    public static final String URL_ASSET_CREDIT = BASE + "/asset/credit";
    public static final String URL_CATEGORY = BASE + "/category";
    public static final String URL_EXPORT = BASE + "/export";
    public static final String URL_GTEMPLATE = BASE + "/template";
    public static final String URL_NOTE = BASE + "/note";
    public static final String URL_NOTIF = BASE + "/notif";
    public static final String URL_PAY = BASE + "/pay";
    public static final String URL_PAYMENT = BASE + "/payment";
    public static final String URL_PAYMENT_ONOFF = BASE + "/onoff";
    public static final String URL_REPEAT = BASE + "/repeat";
    public static final String URL_SUMMARY = BASE + "/summary";
    /**
     * FinanceUtil.getAccountsAndCycles fetches URL_ACCOUNT and then this one, each with the stored
     * user's query string appended.
     */
    public static final String URL_CYCLES = BASE + "/cycles";
}

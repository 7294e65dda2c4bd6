/*
 * Pairs a menu entry's icon and title with a RoboFragment. The constructor does not set id, so it
 * stays 0 until assigned.
 */
package com.renvovia.giderimvar.model;

import roboguice.fragment.RoboFragment;

public class FMenu {

    public int id;

    public String title;

    public String icon;

    public RoboFragment fragment;

    public FMenu(String icon, String title, RoboFragment fragment) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
    }
}

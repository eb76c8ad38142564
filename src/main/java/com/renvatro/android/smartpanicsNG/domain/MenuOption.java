package com.renvatro.android.smartpanicsNG.domain;

/**
 * What the drawer options and the home tabs share, so one config sort can order either list by id
 * and drop the options that are not shown.
 */
public interface MenuOption {

    int getId();

    boolean isVisible();
}

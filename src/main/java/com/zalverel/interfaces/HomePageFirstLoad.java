package com.zalverel.interfaces;

/**
 * Holds the home page's first-load flag.
 */
public interface HomePageFirstLoad {

    boolean getFirstLoad();

    void setFirstLoad(boolean firstLoad);
}

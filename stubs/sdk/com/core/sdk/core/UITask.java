package com.core.sdk.core;

/** Stand-in for the maker's SDK (not served): work to run on the UI thread. */
public abstract class UITask implements Runnable {
}

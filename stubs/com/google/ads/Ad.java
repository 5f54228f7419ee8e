package com.google.ads;

/**
 * Stand-in for the AdMob SDK: the common type of the ads the app compares in its callbacks.
 */
public interface Ad {
}

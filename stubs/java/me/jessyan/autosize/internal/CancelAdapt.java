package me.jessyan.autosize.internal;

/**
 * Stand-in for AndroidAutoSize's marker (the library is not served by any registry): a screen
 * that implements it is not adapted. No adaptation runs here, so it only marks.
 */
public interface CancelAdapt {
}

/*
 * Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt (not served by the registries
 * here): an activity or fragment gives its own design size in dp and the side it is based on.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}

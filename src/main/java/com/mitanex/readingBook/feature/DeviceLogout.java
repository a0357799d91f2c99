/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.mitanex.readingBook.feature;

public class DeviceLogout {

    public DeviceLogout() {
    }
}

/*
 * Data holder that exposes one integer state. No constructor or setter assigns it, so its value
 * comes from whatever fills the field directly.
 */
package com.dravaren.basesdk.network.entity;

public class BookFeedbackInfoEntity {

    private int state;

    public int getState() {
        return state;
    }
}

/*
 * Holds an openId string and an int bookId as a plain value carrier; fill it with the no-argument
 * constructor plus setters, or in one step with the two-argument constructor.
 */
package com.dravaren.basesdk.network.entity;

public class BookResourceLibraryRepEntity {
    private String openId;
    private int bookId;

    public int getBookId() {
        return bookId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public BookResourceLibraryRepEntity() {
    }

    public BookResourceLibraryRepEntity(String openId, int bookId) {
        this.openId = openId;
        this.bookId = bookId;
    }
}

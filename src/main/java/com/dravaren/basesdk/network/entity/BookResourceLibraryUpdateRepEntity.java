/*
 * Holds an openId and two int ids, bookId and repoId, each read and written through its own getter
 * and setter; all start as null or zero until set.
 */
package com.dravaren.basesdk.network.entity;

public class BookResourceLibraryUpdateRepEntity {
    private String openId;
    private int bookId;
    private int repoId;

    public int getBookId() {
        return bookId;
    }

    public String getOpenId() {
        return openId;
    }

    public int getRepoId() {
        return repoId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRepoId(int repoId) {
        this.repoId = repoId;
    }
}

/*
 * Describes one resource library entry for a book: its id and name, the bookId it belongs to, and
 * integer codes for language and sound source. Two switch helpers turn those codes into display
 * labels.
 */
package com.dravaren.basesdk.service.basecloud.entity;

public class BookResourceLibraryInfoEntity {



    private int    id;
    private String name;
    private int    bookId;
    private int    language;
    private int    soundRay;

    /**
     * Maps 2 to the English label, 1 to the Chinese label and 0 to unknown. Any other value, such
     * as 5 or -1, falls to default and yields an empty string.
     */
    private String getLanguageStr(){
        switch (language){
            case 2:
                return "英文";
            case 1:
                return "中文";
            case 0:
                return "未知";
            default:
                return "";
        }
    }


    /**
     * Same scheme for soundRay: 2 gives "TTS", 1 gives the human-voice label, 0 gives unknown, and
     * anything else gives an empty string.
     */
    public String getSoundRayStr(){
        switch (soundRay){
            case 2:
                return "TTS";
            case 1:
                return "人声";
            case 0:
                return "未知";
            default:
                return "";
        }
    }


    public int getBookId() {
        return bookId;
    }

    public int getId() {
        return id;
    }

    public int getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getSoundRay() {
        return soundRay;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSoundRay(int soundRay) {
        this.soundRay = soundRay;
    }

    @Override
    public String toString() {
        // Prints all five fields as tab-separated key=value pairs, for example id=3, name=...,
        // bookId=7.
        return "id=" +  id + "\tname=" + name + "\tbookId=" + bookId + "\tlanguage=" + language + "\tsoundRay=" + soundRay;
    }
}

/*
 * Holds one book's audio configuration as read from JSON: a book id, a timestamp, and for each
 * page an id, a type and lists of background music, effect and voice entries. BookAudioWrapper
 * parses it with Gson and indexes the pages by page id.
 */
package com.dravaren.vtbrsdk.model.audio;

import com.dravaren.basesdk.service.base.book.VTAudioBean;

import java.util.List;

public class BookAudioBean {

    private BookBean book;
    private List<PagesBean> pages;
    /**
     * Compared with the book's cloud timestamp. Resources count as updatable only when the cloud
     * value is strictly larger.
     */
    private long timestame;

    public long getTimestame() {
        return timestame;
    }

    public BookBean getBook() {
        return book;
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    /**
     * Audio for one page. Any of the three lists may be null, and BookAudioWrapper.prepare skips a
     * null list after logging it.
     */
    public class PagesBean {
        private int pageId;
        private int type;

        public int getType() {
            return type;
        }

        public int getPageId() {
            return pageId;
        }

        public List<VTAudioBean> getBgMusic() {
            return bgMusic;
        }

        public List<VTAudioBean> getEffectSound() {
            return effectSound;
        }

        public List<VTAudioBean> getVoice() {
            return voice;
        }

        private List<VTAudioBean> bgMusic;
        private List<VTAudioBean> effectSound;
        private List<VTAudioBean> voice;
    }

    public class BookBean{
        private int bookId;

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }
    }
}

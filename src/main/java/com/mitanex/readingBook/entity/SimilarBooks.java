/*
 * Holds the two most recent similar-book lists from recognition results and checks a book id
 * against the older one.
 */
package com.mitanex.readingBook.entity;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.mitanex.readingBook.utils.LogUtils;

import java.util.List;

public class SimilarBooks {

    private static final String TAG = "SimilarBooks";
    private List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> preSimilarBooks = null;
    private List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> curSimilarBooks = null;

    public void updateSimilarBooks(List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> sbb) {
        // The current list must move to the previous slot before it is replaced. After updates A
        // then B, isSimilarBook searches A.
        preSimilarBooks = curSimilarBooks;
        curSimilarBooks = sbb;
    }

    /**
     * Returns false while the previous list is null, meaning fewer than two updates, or when it is
     * empty.
     */
    public boolean isSimilarBook(int book_id) {
        if (preSimilarBooks == null || preSimilarBooks.isEmpty()) {
            LogUtils.d("lyx", "preSimilarBooks is empty");
            return false;
        }
        for (RecognizeEntity.BrsBean.DataBean.SimilarBooksBean sb : preSimilarBooks) {
            LogUtils.d("lyx", "SimilarBook: " + sb);
        }
        for (RecognizeEntity.BrsBean.DataBean.SimilarBooksBean sb : preSimilarBooks) {
            if (sb.getBookId() == book_id) {
                return true;
            }
        }
        return false;
    }

}

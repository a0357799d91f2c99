/*
 * Holds one book recognition result. It combines page data from the local recognition step, book
 * and similar-book data from the cloud or database, and two timings. The numeric ids start at -1
 * until they are filled.
 */
package com.dravaren.vtbrsdk.model;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

import java.util.List;

/**
 * 图书识别结果的数据封装类
 **/
public class VTBRBookDataModel {

    ////////////////////////////////////////////////////////////
    //              识别算法返回的信息
    ////////////////////////////////////////////////////////////

    public int bookId = -1;              // 图书ID

    public int pageId = -1;              // 页ID，上下页/底衬等页面写入同一ID

    public int pageType = -1;            // 页类型值

    public int pagination = -1;          // 逻辑页码，封面、目录复印件等非饱满页码无效

    public int physicalIndex = -1;    // 物理索引位置,为-1表示数据无效

    public String extraData;              // 页扩展数据

    ////////////////////////////////////////////////////////////
    //              网络云和数据库返回的图书信息
    ////////////////////////////////////////////////////////////

    // 图书信息
    public RecognizeEntity.BrsBean.DataBean.BookBean bookInfo;

    // 云服务器返回的相似图书信息
    public List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> similarBooks;

    public long elapsedTime; // 识别总耗时

    public long recognizeElapsedTime; // 本地识别耗时


    /**
     * Leaves out recognizeElapsedTime. bookInfo and similarBooks print through their own toString,
     * or as "null" when unset.
     */
    @Override
    public String toString() {
        return "VTBRBookDataModel{" +
                "bookId=" + bookId +
                ", pageId=" + pageId +
                ", pageType=" + pageType +
                ", pagination=" + pagination +
                ", physicalIndex=" + physicalIndex +
                ", extraData='" + extraData + '\'' +
                ", bookInfo=" + bookInfo +
                ", similarBooks=" + similarBooks +
                ", elapsedTime=" + elapsedTime +
                "\t}";
    }

    /**
     * Non-static inner class, so each instance needs an enclosing model, e.g. model.new
     * PageInfoModel(). Unlike the outer class, its extraData starts non-null.
     */
    @Deprecated
    public class  PageInfoModel {

        public int pageId = -1;              // 页ID，上下页/底衬等页面写入同一ID

        public int pageType = -1;            // 页类型值

        public int pagination = -1;          // 逻辑页码，封面、目录复印件等非饱满页码无效

        public int physicalIndex = -1;    // 物理索引位置,为-1表示数据无效

        public String extraData = "";             // 页扩展数据
    }
}

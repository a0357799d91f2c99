/*
 * ZipUtils reports whole percentages, from bytes extracted over the total uncompressed size.
 */
package com.dravaren.vtbrsdk.download.listener;

public interface ZipProgressCallback {
    /**
     * 更新进度回调
     */
    void progressUpdate(int progress);
}

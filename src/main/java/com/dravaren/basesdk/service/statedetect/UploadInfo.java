/*
 * Holds one frame's detection result: state, upload destination, context JSON, and optional image
 * with size.
 */
package com.dravaren.basesdk.service.statedetect;

public class UploadInfo {
    public int uploadDst;
    public int dState;
    public byte[] imgData;
    public String algContextJson;
    public int width;
    public int height;
    public UploadInfo() {
        width = 0;
        height = 0;
    }
}

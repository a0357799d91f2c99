/*
 * Describes one audio clip by file names, type, loop and start time, and orders clips by effective
 * start.
 */
package com.dravaren.basesdk.service.base.book;

public class VTAudioBean implements Comparable<VTAudioBean> {

    private String fileName;
    private String clientFileName;
    private int type;
    private int loop;
    private float startAt = 0.0f;
    private float startAt_f = 0.0f;

    public String getFileName() {
        return fileName;
    }

    public String getClientFileName() {
        return clientFileName;
    }

    public int getType() {
        return type;
    }

    public int getLoop() {
        return loop;
    }

    public float getStartAt() {
        // Effective start is the larger field: startAt 1.5 with startAt_f 0 gives 1.5.
        return startAt_f >= startAt ? startAt_f : startAt;
    }

    @Override
    public int compareTo(VTAudioBean o) {
        // Maps the float difference to -1, 0 or 1, so sorting is ascending by start; a NaN
        // difference yields -1.
        float result = this.getStartAt() - o.getStartAt();
        if (result > 0) {
            return 1;
        } else if (result == 0) {
            return 0;
        } else {
            return -1;
        }
    }

}

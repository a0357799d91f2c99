/*
 * Carries a device's configuration as four parameter strings, for cloud, fixed algorithm, edge
 * algorithm and project, plus a list of image configuration entries. Only getters exist, so these
 * fields stay null unless filled reflectively.
 */
package com.dravaren.basesdk.service.basecloud.entity;

import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.List;

public class DeviceConfigParamsEntity   {
    private static final String TAG=DeviceConfigParamsEntity.class.getSimpleName();


    private String cloudParam;
    private String fixAlgParam;
    private String edgeAlgParam;
    private String projectParam;
    private List<ImageConfigParam> imageConfigParam;


    public String getCloudParam() {
        return cloudParam;
    }

    public String getEdgeAlgParam() {
        // On every call, passes the current edgeAlgParam, which may be null, to LogUtils.d under
        // TAG before returning it.
        LogUtils.d(TAG, "edgeAlgParam = " + edgeAlgParam);
        return edgeAlgParam;
    }

    public String getFixAlgParam() {
        return fixAlgParam;
    }

    public List<ImageConfigParam> getImageConfigParam() {
        return imageConfigParam;
    }

    public String getProjectParam() {
        return projectParam;
    }

    /**
     * A static nested class, so entries can be created without an enclosing
     * DeviceConfigParamsEntity. Each entry holds an id, a name and a parameters string.
     */
    public static class ImageConfigParam {

        private int id;
        private String name;
        private String parameters;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getParameters() {
            return parameters;
        }
    }
}

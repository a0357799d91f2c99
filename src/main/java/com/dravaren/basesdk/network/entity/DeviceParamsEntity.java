/*
 * Models a response envelope: an int status code, a message, an untyped pagination value and a
 * list of DataBean entries. Each entry carries a model name, a parameters string and two untyped
 * fields. Every field has a getter and a setter, so the object can be filled by a deserializer or
 * by hand.
 */
package com.dravaren.basesdk.network.entity;

import java.util.List;

public class DeviceParamsEntity {

    private int code;
    private String msg;
    /**
     * Typed as Object, so whatever structure arrives is kept without a fixed shape; callers must
     * cast or inspect it.
     */
    private Object pagination;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getPagination() {
        return pagination;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPagination(Object pagination) {
        this.pagination = pagination;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Declared as a non-static inner class, so creating one in code needs an enclosing
     * DeviceParamsEntity instance.
     */
    public class DataBean {

        private Object cameraModel;
        private String model;
        private String parameters;
        private Object ref_machine;

        public Object getCameraModel() {
            return cameraModel;
        }

        public String getModel() {
            return model;
        }

        public String getParameters() {
            return parameters;
        }

        public Object getRef_machine() {
            return ref_machine;
        }

        public void setCameraModel(Object cameraModel) {
            this.cameraModel = cameraModel;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setParameters(String parameters) {
            this.parameters = parameters;
        }

        public void setRef_machine(Object ref_machine) {
            this.ref_machine = ref_machine;
        }
    }
}

/*
 * Holds device configuration whose project and edge-algorithm sections arrive as raw JSON strings
 * and are parsed later. After the object is filled, setup() parses projectParam and edgeAlgParam
 * with Gson into ProjectParams and EdgeAlgParam. Until then, or when a string is null,
 * getProjectParam and getEdgeAljParam return freshly built defaults. The nested beans put default
 * values in their field initializers and constructors, so keys missing from the JSON keep those
 * defaults.
 */
package com.dravaren.basesdk.network.entity;

import com.google.gson.Gson;

import java.util.List;

public class DeviceConfigEntity {

    /**
     * Fallback values used by the nested beans' field initializers whenever a key is absent or no
     * JSON was parsed.
     */
    private static final int DEFAULT_ROI_X = 20;
    private static final int DEFAULT_ROI_Y = 40;
    private static final int DEFAULT_ROI_W = 600;
    private static final int DEFAULT_ROI_H = 280;
    private static final int DEFAULT_OPEN_CAMERA_ID = 1;
    private static final boolean DEFAULT_IS_FINGER = false;
    private static final int DEFAULT_PREVIEW_WIDTH = 640;
    private static final int DEFAULT_PREVIEW_HEIGHT = 480;

    /**
     * Raw JSON text; only projectParam and edgeAlgParam are parsed, and only by setup().
     */
    private String cloudParam;
    private String edgeAlgParam;
    private String fixAlgParam;
    private String projectParam;
    private List<ImageConfigParam> imageConfigParam;

    /**
     * Parsed forms of the strings above, null until setup() runs.
     */
    private EdgeAlgParam edgeAlgParamBean;
    private ProjectParams projectParamBean;
    private FixAlgParam fixAlgParamBean;

    public String getCloudParam() {
        return cloudParam;
    }

    /**
     * Callers never get null here; when nothing was parsed, each call builds a separate default
     * object, so changes to one result are not seen by the next call.
     */
    public EdgeAlgParam getEdgeAljParam() {
        return edgeAlgParamBean == null ? new EdgeAlgParam() : edgeAlgParamBean;
    }

    public FixAlgParam getFixAlgParam() {
        return fixAlgParamBean;
    }

    public List<ImageConfigParam> getImageConfigParam() {
        return imageConfigParam;
    }

    public ProjectParams getProjectParam() {
        return projectParamBean == null ? new ProjectParams() : projectParamBean;
    }


    /**
     * Must run after the raw strings are set; calling it again reparses and replaces both beans.
     * Gson returns null for null input, and the getters turn that null into defaults.
     */
    public void setup() {
        projectParamBean = new Gson().fromJson(projectParam,ProjectParams.class);
        edgeAlgParamBean = new Gson().fromJson(edgeAlgParam,EdgeAlgParam.class);
    }

    public static class ProjectParams {

        /**
         * cameraId : 1
         * isFinger : false
         * previewSize : {"width":640,"height":480}
         */

        private int cameraId = DEFAULT_OPEN_CAMERA_ID;
        private boolean isFinger = DEFAULT_IS_FINGER;
        private PreviewSizeBean previewSize;

        /**
         * Gson uses this no-argument constructor, so a parsed object whose JSON lacks previewSize
         * still reports 640 by 480.
         */
        public ProjectParams() {
            previewSize = new PreviewSizeBean();
        }

        public int getCameraId() {
            return cameraId;
        }

        public PreviewSizeBean getPreviewSize() {
            return previewSize;
        }

        public boolean isIsFinger() {
            return isFinger;
        }

        public static class PreviewSizeBean {
            /**
             * width : 640
             * height : 480
             */

            private int width = DEFAULT_PREVIEW_WIDTH;
            private int height = DEFAULT_PREVIEW_HEIGHT;

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }

    public static class CloudParam {

        private String comment0;
        private int flip_type;
        private int rotate;

        public String getComment0() {
            return comment0;
        }

        public int getFlip_type() {
            return flip_type;
        }

        public int getRotate() {
            return rotate;
        }
    }


    public static class ImageConfigParam {

        private int id;
        private String parameters;
        private String name;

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

    public static class EdgeAlgParam {
        /**
         * roi : {"x":20,"y":40,"width":600,"height":280}
         */

        private RoiBean roi;

        /**
         * As with ProjectParams, a parsed EdgeAlgParam whose JSON has no roi still gets the
         * default region.
         */
        public EdgeAlgParam() {
            roi = new RoiBean();
        }

        public RoiBean getRoi() {
            return roi;
        }

        /**
         * With the defaults the region spans x from 20 to 620 and y from 40 to 320.
         */
        public static class RoiBean {
            /**
             * x : 20
             * y : 40
             * width : 600
             * height : 280
             */

            private int x = DEFAULT_ROI_X;
            private int y = DEFAULT_ROI_Y;
            private int width = DEFAULT_ROI_W;
            private int height = DEFAULT_ROI_H;

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }

    public static class FixAlgParam{

    }

}

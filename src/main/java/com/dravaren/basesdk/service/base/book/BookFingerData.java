/*
 * Tree of read-along data for one book: the book holds pages, each page holds frames, and each
 * frame carries a position outline and its audio lists. A position keeps its outline as a list of
 * x, y points, and the audio lists hold VTAudioBean entries. Every field is read through getters;
 * only a frame's index can be changed after creation.
 */
package com.dravaren.basesdk.service.base.book;

import java.util.List;

public class BookFingerData {

    private int bookId;
    private long timestamp;
    /**
     * Has no initializer, so it stays null unless filled in; check before iterating.
     */
    private List<PagesBean> pages;

    public int getBookId() {
        return bookId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    public static class PagesBean {

        private int pageId;
        private List<FramesBean> frames;

        public int getPageId() {
            return pageId;
        }

        public List<FramesBean> getFrames() {
            return frames;
        }

        public static class FramesBean {

            /**
             * Starts at -1, so a frame that was never given an id reads as -1 rather than 0.
             */
            private int frameId = -1;
            private int frameType;
            private PositionBean position;
            private AudiosBean audios;
            private String extraData = null;

            /**
             * Also starts at -1 and is the only field with a setter, so it can be assigned after
             * the frame is built.
             */
            private int index = -1;


            public int getFrameId() {
                return frameId;
            }

            public int getFrameType() {
                return frameType;
            }

            public PositionBean getPosition() {
                return position;
            }

            public AudiosBean getAudios() {
                return audios;
            }

            public String getExtraData() {
                return extraData;
            }

            /**
             * Describes a frame's area by name, nickname, shape type, stroke style and its outline
             * points.
             */
            public static class PositionBean {

                private String name;
                private String nickname;
                private int shapeType;
                private String strokeStyle;
                private List<Shape> shape;

                public String getName() {
                    return name;
                }

                public String getNickname() {
                    return nickname;
                }

                public int getShapeType() {
                    return shapeType;
                }

                public String getStrokeStyle() {
                    return strokeStyle;
                }

                public List<Shape> getShape() {
                    return shape;
                }
            }

            /**
             * Splits a frame's sounds into voice, effect sound and background music lists, whose
             * entries compare by start time.
             */
            public static class AudiosBean {
                private List<VTAudioBean> voice;
                private List<VTAudioBean> effectSound;
                private List<VTAudioBean> bgMusic;

                public List<VTAudioBean> getVoice() {
                    return voice;
                }

                public List<VTAudioBean> getEffectSound() {
                    return effectSound;
                }

                public List<VTAudioBean> getBgMusic() {
                    return bgMusic;
                }
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }
    }

    /**
     * A single float point, declared at the outer level and used as the element type of
     * PositionBean's shape list.
     */
    public static class Shape {

        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}

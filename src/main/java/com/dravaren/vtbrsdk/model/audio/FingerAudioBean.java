/*
 * Models finger-touch audio data for one book: a book id and a timestamp, then pages that each
 * hold a list of frames. Each frame pairs an id, an index and a type with its own background
 * music, effect and voice lists, a position made of a shape type and x/y points, and an extra data
 * string. Apart from a frame's index, the fields have only getters.
 */
package com.dravaren.vtbrsdk.model.audio;

import com.dravaren.basesdk.service.base.book.VTAudioBean;

import java.util.List;

public class FingerAudioBean {
    private int bookId;
    private long timestamp;
    private List<PagesBean> pages;

    public long getTimestamp() {
        return timestamp;
    }

    public int getBookId() {
        return bookId;
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    /**
     * Groups the frames of one page under its page id.
     */
    public class PagesBean {
        public int getPageId() {
            return pageId;
        }

        public List<FramesBean> getFrames() {
            return frames;
        }

        private int pageId;
        private List<FramesBean> frames;

        /**
         * One touchable region of a page, with its own audio and outline.
         */
        public class FramesBean {
            public AudiosBean getAudios() {
                return audios;
            }

            public int getFrameType() {
                return frameType;
            }

            public PositionBean getPosition() {
                return position;
            }

            public String getExtraData() {
                return extraData;
            }

            public int getFrameId() {
                return frameId;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            /**
             * Both fields start at -1. Index is the only field in these beans with a setter, so
             * callers can renumber frames after the data is loaded.
             */
            private int frameId = -1;
            private int index = -1;
            private int frameType;
            private AudiosBean audios;
            private PositionBean position;
            /**
             * Opaque string carried with the frame. It starts as null.
             */
            private String extraData = null;

            /**
             * Per-frame audio in the same three categories that BookAudioBean keeps per page. Any
             * of the lists can be null when not filled.
             */
            public class AudiosBean {
                public List<VTAudioBean> getVoice() {
                    return voice;
                }

                public List<VTAudioBean> getBgMusic() {
                    return bgMusic;
                }

                public List<VTAudioBean> getEffectSound() {
                    return effectSound;
                }

                private List<VTAudioBean> voice;
                private List<VTAudioBean> bgMusic;
                private List<VTAudioBean> effectSound;
            }

            /**
             * Describes where the frame sits on the page as a shape type plus a list of points,
             * along with stroke style, name and nickname strings.
             */
            public class PositionBean {
                public String getStrokeStyle() {
                    return strokeStyle;
                }

                public String getName() {
                    return name;
                }

                public String getNickname() {
                    return nickname;
                }

                public int getShapeType() {
                    return shapeType;
                }

                public List<Shape> getShape() {
                    return shape;
                }

                private String strokeStyle;
                private String name;
                private String nickname;
                private int shapeType;
                private List<Shape> shape;
            }
        }
    }


    /**
     * A single point of a frame outline. It is declared on the outer class, but
     * PositionBean.getShape returns lists of it.
     */
    public class Shape {
        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        private float x;
        private float y;
    }
}

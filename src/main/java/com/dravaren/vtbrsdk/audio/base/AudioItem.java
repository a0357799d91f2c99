/*
 * Immutable description of one audio clip, created only through the nested Builder. The builder
 * collects the values, build() copies them into a new AudioItem, and the item then exposes them
 * read-only. An item built with no setters called has type 1, priority 0, id 0, no looping, start
 * time 0 and srcType 0.
 */
package com.dravaren.vtbrsdk.audio.base;

/**
 * @function 作用内容：一个待播放的音频
 * type: 1 语音, 2 背景音乐, 3 音效, 4 按键音; srcType: 2 本地文件, 3 在线url, 其它 assets 文件名
 */
public class AudioItem {
    private String url;
    private int type;
    private int priority;
    private int id;
    private boolean loop;
    private float startTime;
    private int srcType;

    /**
     * The constructor is private, so every instance comes from Builder.build(). Values are copied,
     * so changing the builder later does not affect an item that was already built.
     */
    private AudioItem(Builder builder) {
        url = builder.url;
        type = builder.type;
        priority = builder.priority;
        id = builder.id;
        loop = builder.loop;
        startTime = builder.startTime;
        srcType = builder.srcType;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public int getId() {
        return id;
    }

    public boolean isLoop() {
        return loop;
    }

    public float getStartTime() {
        return startTime;
    }

    public int getSrcType() {
        return srcType;
    }

    @Override
    public String toString() {
        // Includes every field, for logging.
        return "AudioItem{url=" + url + ", type=" + type + ", priority=" + priority + ", id=" + id
                + ", loop=" + loop + ", startTime=" + startTime + ", srcType=" + srcType + "}";
    }

    /**
     * Each setter returns the same builder for chaining. One builder can build several items that
     * share its current values.
     */
    public static class Builder {
        private String url;
        /**
         * The only non-zero default: an item is of type 1 unless setType is called.
         */
        private int type = 1;
        private int priority;
        private int id;
        private boolean loop;
        private float startTime;
        private int srcType;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder setStartTime(float startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setSrcType(int srcType) {
            this.srcType = srcType;
            return this;
        }

        /**
         * Nothing is checked here: a null url, or a type or srcType outside the listed values, is
         * accepted as given.
         */
        public AudioItem build() {
            return new AudioItem(this);
        }
    }
}

/*
 * Page-level extra data: a list of providers, each with a name and a list of media items described
 * by a MIME string and a tag. Every field is private and has only a getter, so callers can read
 * but not change it. Nothing here assigns the fields, so any getter may return null.
 */
package com.dravaren.vtbrsdk.model;

import java.util.List;

public class PageExtraData {

    private List<ProvidersBean> providers;

    public List<ProvidersBean> getProviders() {
        return providers;
    }

    public static class ProvidersBean {
        private String name;
        private List<MediasBean> medias;

        public String getName() {
            return name;
        }

        public List<MediasBean> getMedias() {
            return medias;
        }

        public static class MediasBean {
            private String mime;
            private String tag;

            public String getMime() {
                return mime;
            }

            public String getTag() {
                return tag;
            }
        }
    }
}

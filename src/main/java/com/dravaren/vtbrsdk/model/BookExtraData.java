/*
 * Book-level extra data: a provider book id, the name of the provider to use, and a list of
 * providers, each with a name, a book id and an integer encryption value. All fields except
 * providerBookId have only getters, so nothing in this class sets them.
 */
package com.dravaren.vtbrsdk.model;

import java.util.List;

public class BookExtraData {

    public String providerBookId;
    private String useProvider;
    private List<ProvidersBean> providers;

    public String getUseProvider() {
        return useProvider;
    }


    public List<ProvidersBean> getProviders() {
        return providers;
    }

    public static class ProvidersBean {
        private String name;
        private String bookId;

        public String getName() {
            return name;
        }

        public String getBookId() {
            return bookId;
        }

        private int encryption;

        public int getEncryption() {
            return encryption;
        }

    }
}

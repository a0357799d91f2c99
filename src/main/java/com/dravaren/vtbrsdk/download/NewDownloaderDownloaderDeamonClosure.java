/*
 * Gson TypeToken subclass whose type argument captures JsonArray, holding a reference to one
 * monitor thread.
 */
package com.dravaren.vtbrsdk.download;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

class NewDownloaderDownloaderDeamonClosure extends TypeToken<JsonArray> {
    final NewDownloader.DownloaderDeamon deamon;

    NewDownloaderDownloaderDeamonClosure(NewDownloader.DownloaderDeamon deamon) {
        super();
        this.deamon = deamon;
    }
}

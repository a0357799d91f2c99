/*
 * Marks the app's Glide module through @GlideModule for Glide's annotation processing and turns
 * off manifest module lookup.
 */
package com.mitanex.readingBook.feature;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GlideAppModule extends AppGlideModule {
    /**
     * 关闭 AppGlideModule 的 manifest 解析。
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}

/*
 * Lazily created singleton that keeps one HostSelectionInterceptor per service tag and attaches it
 * to OkHttp builders. Every client built for the same tag shares one interceptor and its retry
 * setting.
 */
package com.dravaren.basesdk.network.urlswitch;

import android.util.ArrayMap;

import com.dravaren.basesdk.common.utils.CommonUtils;

import okhttp3.OkHttpClient;

/**
 * usage:
 * VTUrlManager.getInstance().with(serviceTag, builder)
 */

public class VTUrlManager {
    private static final String TAG = VTUrlManager.class.getSimpleName();

    public static VTUrlManager getInstance() {
        return SingletonHolder.sInstance;
    }
    private ArrayMap<String,HostSelectionInterceptor> mHostInterceptorMap;

    public static class SingletonHolder{
        private static final VTUrlManager sInstance = new VTUrlManager();
    }

    /**
     * The first call for a tag creates and stores an interceptor; later calls with that tag return
     * the stored one.
     */
    private HostSelectionInterceptor getInterceptorByServiceTag(String serviceTag){
        HostSelectionInterceptor t_interceptor = mHostInterceptorMap.get(serviceTag);
        if(t_interceptor == null){
            t_interceptor = new HostSelectionInterceptor(serviceTag);
            mHostInterceptorMap.put(serviceTag,t_interceptor);
        }
        return t_interceptor;
    }

    /**
     * Adds the tag's interceptor to the given builder and returns that same builder for chaining;
     * the builder must not be null.
     */
    public OkHttpClient.Builder with(String serviceTag, OkHttpClient.Builder builder){
        CommonUtils.checkNotNull(builder,"builder cannot be null");
        return builder.addInterceptor(getInterceptorByServiceTag(serviceTag));
    }

    private VTUrlManager(){
        mHostInterceptorMap = new ArrayMap<>();
    }
}

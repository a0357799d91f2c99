/*
 * Keeps one instance of each of five SDK services in a map keyed by its interface class. The
 * private singleton fills the map in its constructor, so getService returns a registered
 * implementation as soon as the class is first used. start and stop pass the Context to every
 * service or shut each down; VTBaseSDKManager calls them from attach and detach.
 */
package com.dravaren.basesdk;

import android.content.Context;

import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.impl.BaseCloudService;
import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.loc.impl.AlgLocNativeService;
import com.dravaren.basesdk.service.log.IUploadLogCloudService;
import com.dravaren.basesdk.service.log.impl.UploadLogCloudService;
import com.dravaren.basesdk.service.paycloud.IPayCloudService;
import com.dravaren.basesdk.service.paycloud.impl.PayCloudService;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.impl.AlgStateDetectService;

import java.util.concurrent.ConcurrentHashMap;

public class VTServiceManager {

    /**
     * Written only during construction; afterwards it is only read, by lookups and by the start
     * and stop loops.
     */
    private ConcurrentHashMap<Class<? extends IBaseService>, IBaseService> services = new ConcurrentHashMap<>();

    private static class ServiceManagerHolder {
        private static final VTServiceManager instance = new VTServiceManager();

        private ServiceManagerHolder() {
        }
    }

    private static VTServiceManager getInstance() {
        return ServiceManagerHolder.instance;
    }

    private VTServiceManager() {
        registerServices();
    }

    private void registerServices() {
        this.services.put(IBaseCloudService.class, new BaseCloudService());
        this.services.put(IPayCloudService.class, new PayCloudService());
        this.services.put(IUploadLogCloudService.class, new UploadLogCloudService());
        this.services.put(IAlgStateDetectService.class, new AlgStateDetectService());
        this.services.put(IAlgLocNativeService.class, new AlgLocNativeService());
    }

    /**
     * Returns null for a null class or an unregistered interface; the isEmpty check only shortcuts
     * the latter.
     */
    private IBaseService findService(Class<? extends IBaseService> iServiceClass) {
        if (iServiceClass == null || this.services.isEmpty()) {
            return null;
        }
        return this.services.get(iServiceClass);
    }

    /**
     * The unchecked cast holds because registerServices pairs each interface key with an
     * implementation of it; an unregistered class yields null.
     */
    public static <T extends IBaseService> T getService(Class<T> iServiceClass) {
        return (T) getInstance().findService(iServiceClass);
    }

    public static void start(Context context) {
        // ConcurrentHashMap iteration order is unspecified, so services are not started in
        // registration order.
        for (IBaseService value : getInstance().services.values()) {
            value.start(context);
        }
    }

    public static void stop() {
        for (IBaseService value : getInstance().services.values()) {
            value.stop();
        }
    }

}

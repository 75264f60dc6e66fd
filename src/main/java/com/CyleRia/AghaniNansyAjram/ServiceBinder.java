/*
 * Lets a local client that binds to a service get the service object back from the binder it
 * receives.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that hands a bound client the service itself, so that the client can call it directly.
 */
public class ServiceBinder extends Binder {
    /**
     * This is the same service instance that created the binder, returned as is to every client.
     */
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}

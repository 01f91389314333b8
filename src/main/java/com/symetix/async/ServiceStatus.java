/*
 * Abstract callback pair; implementers receive a result object on success or on failure.
 */
package com.symetix.async;

public abstract class ServiceStatus {
    public abstract void onSuccess(Object object);

    public abstract void onFailed(Object object);
}

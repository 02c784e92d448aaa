/*
 * Contract for removing an adapter, selected by target type, namespace and name.
 */
package com.ralrivel.registry_shenanigans;

public interface CleanupReceiver {
    <T> boolean removeAdapter(Class<T> targetType, String namespace, String name);
}

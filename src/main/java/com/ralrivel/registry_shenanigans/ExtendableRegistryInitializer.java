/*
 * Defines the callback through which setup code receives the extension setup receiver.
 */
package com.ralrivel.registry_shenanigans;

public interface ExtendableRegistryInitializer {

    void extensionSetup(ExtendableRegistrySetupReceiver receiver);
}

package com.ralrivel.registry_shenanigans;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The entry point used to add extensions to registry vanilla instances
 * <p>
 * The only way to add an extension is to implement the {@link RegistryExtensionLoader#addRegistryExtensionValues(RegistryContext)} method.
 * Within that method, the {@link RegistryExtensionLoader} instance will receive a {@link RegistryContext} that can be used to register new objects
 * <p>
 * All fields that do not depend on the {@link RegistryContext} can be initialized directly in the entrypoint constructor.
 * <p>
 * To dynamically allow another mod's extension loader to interact with the current one, one must implement the {@link RegistryExtensionLoader#writeValues(EntryCollector)},
 * {@link RegistryExtensionLoader#collectValues(FriendlyByteBuf, ClientConfiguration)} and {@link RegistryExtensionLoader#cleanup(CleanupReceiver)} methods.
 */
public interface RegistryExtensionLoader {

    /**
     * Extensions must be registered here, using the {@link LocalExtensionRegisterHelper} interface.
     *
     * @param event The RegistryContext implementing LocalExtensionRegisterHelper instance.
     */
    void addRegistryExtensionValues(RegistryContext event);

    /**
     * Writes this mod's values.
     *
     * @param writer The writer, collecting keyed tags of all registry extensions.
     */
    void writeValues(EntryCollector writer);

    /**
     * Collects this mod's values from the received buffer.
     *
     * @param buf    The buffer containing all map entries for this mod
     * @param config The client configuration, used to get the registry entries from received ResourceKeys.
     */
    void collectValues(FriendlyByteBuf buf, ClientConfiguration config);

    /**
     * Cleans up this mod's extension values.
     *
     * @param purger The {@link CleanupReceiver} to use.
     */
    void cleanup(CleanupReceiver purger);

}

/*
 * Enables extension for the item and block registries, the two registries that DevExtension
 * registers its test values into.
 */
package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.ExtendableRegistryInitializer;
import com.ralrivel.registry_shenanigans.ExtendableRegistrySetupReceiver;

import net.minecraft.core.registries.Registries;

public class DevSetup implements ExtendableRegistryInitializer {
  @Override
  public void extensionSetup(ExtendableRegistrySetupReceiver receiver) {
    receiver.setForExtension(Registries.ITEM);
    receiver.setForExtension(Registries.BLOCK);
  }
}

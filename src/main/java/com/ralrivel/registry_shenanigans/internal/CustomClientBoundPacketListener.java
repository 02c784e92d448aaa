/*
 * Target of the cast in ClientBoundExtensionSyncPacket.handle on the client configuration
 * listener.
 */
package com.ralrivel.registry_shenanigans.internal;

public interface CustomClientBoundPacketListener
{
	void handleRegistryExtensionEntries(ClientBoundExtensionSyncPacket clientBoundExtensionSyncPacket);
}

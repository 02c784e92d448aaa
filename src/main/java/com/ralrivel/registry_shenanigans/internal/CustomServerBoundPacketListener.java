/*
 * Target of the cast in ServerBoundExtensionSyncPacket.handle on the server configuration
 * listener.
 */
package com.ralrivel.registry_shenanigans.internal;

public interface CustomServerBoundPacketListener
{
	void handleExtensionSync(ServerBoundExtensionSyncPacket serverBoundExtensionSyncPacket);
}

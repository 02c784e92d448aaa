/*
 * Gives access to an ExtensionSyncTask held by the implementing object.
 */
package com.ralrivel.registry_shenanigans.internal;

public interface ExtensionSyncTaskHolder
{
	ExtensionSyncTask rs_getExtensionSyncTask();
}

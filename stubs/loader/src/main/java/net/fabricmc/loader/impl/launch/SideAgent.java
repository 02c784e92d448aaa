// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.loader.impl.launch;

import java.util.Collection;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

/**
 * Platform agent named by AgentMixinService: Mixin asks it for the side ("CLIENT"/"SERVER"), so a
 * config's "client" mixins apply on the client only.
 */
public class SideAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        return FabricLoaderImpl.INSTANCE.getEnvironmentType().name();
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }
}

// Stand-in for Minecraft's MinecraftServer: runs until halted, then stops (stopServer); no ticking, no worlds to save.
package net.minecraft.server;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final LayeredRegistryAccess<RegistryLayer> registries;
    private final ServerConnectionListener connection = new ServerConnectionListener(this);
    private final CountDownLatch haltRequested = new CountDownLatch(1);

    protected MinecraftServer(LayeredRegistryAccess<RegistryLayer> registries) {
        this.registries = registries;
    }

    protected abstract boolean initServer() throws Exception;

    public void runServer() {
        try {
            if (initServer()) {
                haltRequested.await();
            }
        } catch (Exception e) {
            LOGGER.error("Encountered an unexpected exception", e);
        } finally {
            stopServer();
        }
    }

    /**
     * Takes no argument and only releases runServer, whereas Minecraft's halt(boolean) can also
     * wait for the server thread to end.
     */
    public void halt() {
        haltRequested.countDown();
    }

    public void stopServer() {
        LOGGER.info("Stopping server");
        connection.stop();
    }

    public ServerConnectionListener getConnection() {
        return connection;
    }

    /**
     * Stand-in only, for the user and the tests: one line per item, block, block state and fluid state outside the
     * minecraft namespace with its raw id, e.g. "joined; blockstate ns:block#0=12" (#n is the state's index in
     * getPossibleStates; fluid states come in the order of their ids).
     */
    public static void printRawIds(String prefix) {
        StringBuilder lines = new StringBuilder();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (!id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)) {
                lines.append(prefix).append("; item ").append(id).append('=').append(BuiltInRegistries.ITEM.getId(item)).append('\n');
            }
        }
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (!id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)) {
                lines.append(prefix).append("; block ").append(id).append('=').append(BuiltInRegistries.BLOCK.getId(block)).append('\n');
                List<BlockState> states = block.getStateDefinition().getPossibleStates();
                for (int i = 0; i < states.size(); i++) {
                    lines.append(prefix).append("; blockstate ").append(id).append('#').append(i).append('=')
                            .append(Block.BLOCK_STATE_REGISTRY.getId(states.get(i))).append('\n');
                }
            }
        }
        for (FluidState state : Fluid.FLUID_STATE_REGISTRY) {
            Identifier id = BuiltInRegistries.FLUID.getKey(state.getType());
            if (!id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)) {
                lines.append(prefix).append("; fluidstate ").append(id).append('#').append(state.index()).append('=')
                        .append(Fluid.FLUID_STATE_REGISTRY.getId(state)).append('\n');
            }
        }
        System.out.print(lines);
        System.out.flush();
    }
}

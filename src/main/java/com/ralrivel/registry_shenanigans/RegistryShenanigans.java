/*
 * Coordinates the mod's registry extension lifecycle through static state guarded by one lock.
 * First the extension_setup entrypoints run once and the extendable registry index is fetched.
 * Then values_loader entrypoints add values while the open flag is toggled on, after which the
 * registries are frozen; a later clear resets every registry and the id rollback structures. On
 * the sending side each values_loader entrypoint writes into a collector that emits packets, while
 * on the client a received packet is split into size-prefixed fragments and handed to the matching
 * mod's entrypoint. Several state-changing methods check the calling class with a StackWalker and
 * throw when it is not on their short allow list.
 */
package com.ralrivel.registry_shenanigans;

import com.mojang.serialization.Lifecycle;
import com.ralrivel.registry_shenanigans.internal.ClientBoundExtensionSyncPacket;
import com.ralrivel.registry_shenanigans.internal.EntryCollectorImpl;
import com.ralrivel.registry_shenanigans.internal.RollbackDataComponentInitializers;
import com.ralrivel.registry_shenanigans.internal.RollbackIdMapper;
import com.ralrivel.registry_shenanigans.internal.ServerBoundExtensionSyncPacket;
import com.ralrivel.registry_shenanigans.internal.SpawnPlacementExtension;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main class of the mod.
 */
public class RegistryShenanigans implements ModInitializer {
    public static final String MOD_NAME;
    public static final String MOD_ID;
    /**
     * Initials of the id's underscore-separated parts, built in the static block; an id such as
     * foo_bar_baz gives fbb. Used as a short log prefix.
     */
    public static final String MOD_ID_SHORT;

    public static final Logger LOGGER;

    /**
     * Registration info with no known pack and an experimental lifecycle.
     */
    @ApiStatus.Internal
    public static final RegistrationInfo EXTENSION = new RegistrationInfo(Optional.empty(), Lifecycle.experimental());


    @ApiStatus.Internal
    public static final PacketType<ClientBoundExtensionSyncPacket> CLIENT_BOUND_EXTENSION_SYNC_PACKET_TYPE;

    @ApiStatus.Internal
    public static final PacketType<ServerBoundExtensionSyncPacket> SERVER_BOUND_EXTENSION_SYNC_PACKET_TYPE;

    /**
     * True when the system property <mod id>_debug exists with any value, or when the loader runs
     * in a development environment; it turns on buffer dumps and per-registry logs.
     */
    @ApiStatus.Internal
    public static final boolean DO_DEBUG;

    @ApiStatus.Internal
    public static final boolean DO_TEST;

    @ApiStatus.Internal
    public static final ThreadLocal<Boolean> SKIP = new ThreadLocal<>();

    /**
     * Highest protocol version runLoadPacketValues accepts; a packet whose first varint is greater
     * is rejected, while equal or lower values pass.
     */
    @ApiStatus.Internal
    public static final int PROTOCOL_VERSION = 1;

    @ApiStatus.Internal
    public static final int MAX_PROTOCOL_SUPPORTED_VERSION = 1;


    static {
        // Picks the main entrypoint whose instance is exactly this class and reads its mod's
        // metadata; if there is no such entrypoint, orElseThrow makes class initialization fail.
        var metadata = FabricLoader.getInstance()
                .getEntrypointContainers("main", ModInitializer.class)
                .stream()
                .filter((c) ->
                        c.getEntrypoint().getClass().equals(RegistryShenanigans.class)
                )
                .findFirst()
                .orElseThrow()
                .getProvider()
                .getMetadata();
        MOD_NAME = metadata.getName();
        MOD_ID = metadata.getId();
        // Splits the id at underscores, keeps each part's first char and appends it to a string
        // held in an AtomicReference used as the collect container; the combiner only matters for
        // parallel streams.
        MOD_ID_SHORT = Arrays.stream(metadata.getId().split("_"))
                .map(s -> s.charAt(0))
                .collect(
                        () -> new AtomicReference<>(""),
                        (s, c) -> s.set(s.get() + c),
                        (s1, s2) -> s1.set(s1.get() + s2.get())
                ).get();
        LOGGER = LoggerFactory.getLogger(MOD_NAME);

        // Both sync packet types use the identifier MOD_ID:extension_sync; only the flow direction
        // tells them apart.
        CLIENT_BOUND_EXTENSION_SYNC_PACKET_TYPE = new PacketType<>(PacketFlow.CLIENTBOUND, Identifier.fromNamespaceAndPath(MOD_ID, "extension_sync"));
        SERVER_BOUND_EXTENSION_SYNC_PACKET_TYPE = new PacketType<>(PacketFlow.SERVERBOUND, Identifier.fromNamespaceAndPath(MOD_ID, "extension_sync"));
        DO_DEBUG = System.getProperties().containsKey(String.format("%s_debug", MOD_ID)) ||
                FabricLoader.getInstance().isDevelopmentEnvironment();
        // Test values load if the property "<mod id>_test" is present with any value.
        DO_TEST = System.getProperties().containsKey(String.format("%s_test", MOD_ID));
    }

    @Override
    public void onInitialize() {
        // Only logs; setup, loading and clearing are driven through the static methods below.
        LOGGER.warn("[{}/init] Introducing registries distrust", MOD_NAME);
    }

    /**
     * Set once runExtendableRegistriesSetup has run every extension_setup entrypoint; init and
     * getExtendableRegistriesKeys depend on it.
     */
    private static boolean bootstrap = false;
    /**
     * Set once init has fetched the extendable registries index, which makes later init calls
     * no-ops.
     */
    private static boolean init = false;

    public static boolean isOpen() {
        return open;
    }

    public static boolean isFrozen() {
        return frozen;
    }

    /**
     * On for the span in which values_loader entrypoints add values; toggle or clearExtensions
     * turns it off again.
     */
    private static boolean open = false;

    /**
     * Set by freezeExtensions and cleared by clearExtensions, so a second freeze before a clear
     * does nothing.
     */
    private static boolean frozen = false;

    @ApiStatus.Internal
    public static void toggle() {
        // getCallerClass yields the class whose method called toggle, so only this class, or on
        // the client the configuration and handshake listener classes, may flip the flag.
        Class<?> caller = WALKER.getCallerClass();
        boolean allowed = caller.equals(RegistryShenanigans.class);
        if (!allowed && FabricLoader.getInstance().getEnvironmentType().equals(EnvType.CLIENT)) {
            allowed = caller.equals(ClientConfigurationPacketListenerImpl.class) ||
                    caller.equals(ClientHandshakePacketListenerImpl.class);
        }
        if (!allowed) {
            throw new UnsupportedOperationException("API state is not to be toyed with");
        }
        // Flips rather than sets, so calls must come in pairs; an odd number of calls leaves the
        // flag on.
        open = !open;
    }

    @ApiStatus.Internal
    public static void init() {
        synchronized (DUMMY) {
            // Returns quietly before setup has run or after a successful init, so the caller check
            // below only applies to the call that does the lookup.
            if (!bootstrap || init) return;
            Class<?> caller = WALKER.getCallerClass();
            if (!Objects.equals(caller, Bootstrap.class)) {
                throw new UnsupportedOperationException("Please don't touch that");
            }
            // The index registry sits in the root registry under MOD_ID:registries;
            // getValueOrThrow throws if it is absent, and init then stays false.
            Identifier id = Identifier.fromNamespaceAndPath(MOD_ID, "registries");
            //noinspection unchecked
            extendableRegistries = (Registry<? extends ExtendableRegistry<?>>) BuiltInRegistries.REGISTRY
                    .getValueOrThrow(
                            ResourceKey.create(
                                    ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME),
                                    id
                            )
                    );
            init = true;
        }
    }

    /**
     * Null until init succeeds.
     */
    private static Registry<? extends ExtendableRegistry<?>> extendableRegistries;

    public static Registry<? extends ExtendableRegistry<?>> getExtendableRegistries() {
        return extendableRegistries;
    }

    @ApiStatus.Internal
    public static void runExtendableRegistriesSetup() {
        synchronized (DUMMY) {
            // Returns at once after a completed run; bootstrap is set only after every entrypoint
            // has returned.
            if (bootstrap) return;
            FabricLoader.getInstance()
                    .getEntrypointContainers(String.format("%s:extension_setup", MOD_ID), ExtendableRegistryInitializer.class)
                    .forEach(container -> {
                        String id = container.getProvider().getMetadata().getId();
                        // Each entrypoint gets the shared receiver after setFor has been given its
                        // own mod id.
                        container.getEntrypoint().extensionSetup(
                                ExtendableRegistrySetupReceiver.INSTANCE.setFor(id)
                        );
                    });
            bootstrap = true;
        }
    }

    @ApiStatus.Internal
    public static void runLoadExtensionValues(RegistryContext context) {
        synchronized (DUMMY) {
            var values = FabricLoader.getInstance()
                    .getEntrypointContainers(String.format("%s:values_loader", MOD_ID), RegistryExtensionLoader.class);
            // Checked before toggle, so an already open state is rejected rather than flipped
            // closed.
            if (RegistryShenanigans.isOpen()) {
                throw new IllegalStateException("API shouldn't be open for registry additions beforehand. Another mod might be doing something wrong");
            }
            if (DO_DEBUG)
                LOGGER.info("[{}/debug] Loading registry extension values over {} entrypoints", MOD_ID_SHORT, values.size());
            // Passes toggle's caller check because the caller is this class; the flag stays on
            // while each entrypoint adds values through a context scoped to its mod id, then the
            // extensions are frozen and the flag is flipped back.
            toggle();
            for (var e : values) {
                e.getEntrypoint().addRegistryExtensionValues(
                        context.forMod(e.getProvider().getMetadata().getId())
                );
            }
            freezeExtensions();
            toggle();
        }
    }

    @ApiStatus.Internal
    public static void runWriteValues(@NonNull Consumer<Packet<?>> connection, Runnable raiseExpectancy) {
        synchronized (DUMMY) {
            FabricLoader.getInstance()
                    .getEntrypointContainers(String.format("%s:values_loader", MOD_ID), RegistryExtensionLoader.class)
                    .forEach(container -> {
                        String id = container.getProvider().getMetadata().getId();
                        String version = container.getProvider().getMetadata().getVersion().getFriendlyString();
                        // A fresh collector per entrypoint, tagged with that mod's id and version;
                        // once writeValues has filled it, apply receives the packet sink and the
                        // raiseExpectancy callback.
                        EntryCollectorImpl receiver = new EntryCollectorImpl(id, version);
                        container.getEntrypoint().writeValues(receiver);
                        receiver.apply(connection, raiseExpectancy);
                    });
        }
    }

    @ApiStatus.Internal
    public static Set<ResourceKey<? extends Registry<?>>> getExtendableRegistriesKeys() {
        synchronized (DUMMY) {
            // Throws until runExtendableRegistriesSetup has completed; the keys come from the
            // setup receiver's registry map.
            if (!bootstrap) {
                throw new UnsupportedOperationException("Cannot list keys at this stage");
            }
            return ExtendableRegistrySetupReceiver.INSTANCE.getRegMap().keySet();
        }
    }

    @ApiStatus.Internal
    @Environment(EnvType.CLIENT)
    public static void runLoadPacketValues(final ClientBoundExtensionSyncPacket packet, ClientConfiguration configuration) {
        FriendlyByteBuf buf = packet.buf();
        if (DO_DEBUG) debugDisplayBuffer(buf, "received buffer");
        // Layout read: varint protocol version, UTF mod id, UTF mod version, a varint size, then
        // fragments each preceded by its own varint size.
        int protoV = buf.readVarInt();
        if (protoV > PROTOCOL_VERSION) {
            throw new UnsupportedOperationException("Unsupported registry extension protocol version, please ensure that you have a version compatible with the server's.");
        }
        String sourceId = buf.readUtf();
        String modVersion = buf.readUtf();
        // This size is consumed here and replaced by each fragment's own size read in the loop.
        int fragmentSize = buf.readVarInt();
        boolean unreadBytes = false;
        // values_loader entrypoints declared by the mod named in the packet; if none is found, the
        // packet is rejected below.
        var list = FabricLoader.getInstance()
                .getEntrypointContainers(String.format("%s:values_loader", MOD_ID), RegistryExtensionLoader.class)
                .stream()
                .filter(c -> c.getProvider().getMetadata().getId().equals(sourceId))
                .toList();
        if (list.isEmpty()) {
            throw new UnsupportedOperationException(String.format("No handler for extension packet by mod %s (v. %s)", sourceId, modVersion));
        }
        String localVersion = list.getFirst().getProvider().getMetadata().getVersion().getFriendlyString();
        // A version mismatch only warns; a resulting layout difference shows up later as unread
        // fragment bytes.
        if (!localVersion.equals(modVersion)) {
            LOGGER.warn("[{}/values_loader] mismatch mod version between client and server: local is {}, remote is {}", sourceId, localVersion, modVersion);
        }
        ClientConfiguration modConfig = configuration.forMod(sourceId);
        for (var entrypoint : list) {
            while (buf.readableBytes() > 0) {
                fragmentSize = buf.readVarInt();
                // Each fragment is copied into its own buffer and handed over read-only, so a
                // handler can read at most its own fragment; the copy is released once the handler
                // returns. readBytes throws if fewer than fragmentSize bytes remain.
                ByteBuf slice = UnpooledByteBufAllocator.DEFAULT.directBuffer(fragmentSize);
                buf.readBytes(slice, fragmentSize);
                FriendlyByteBuf friendlySlice = new FriendlyByteBuf(slice.asReadOnly());
                entrypoint.getEntrypoint().collectValues(friendlySlice, modConfig);
                // A handler that leaves bytes unread, for example reading 3 of a 5-byte fragment,
                // flags the payload for the error logged after the loop; reading still goes on
                // with the next fragment.
                if (friendlySlice.readableBytes() != 0) unreadBytes = true;
                slice.release();
            }
        }
        if (unreadBytes) LOGGER.error("[{}/values_loader] unread bytes at the end of registry entries payload, make sure to have the same version of the mod on both client and server, and please report any missing entries issue to its author instead of {}", sourceId, MOD_NAME);
        if (DO_DEBUG) LOGGER.info("Remaining packet bytes: {}", buf.readableBytes());
        // Drains and releases the packet's buffer, so the packet cannot be read again after this
        // call.
        buf.skipBytes(buf.readableBytes());
        buf.release();
    }

    /**
     * Keyed by registry key; filled by addExtendableRegistry and walked by freezeExtensions and
     * clearExtensions.
     */
    private static final Map<ResourceKey<?>, ExtendableRegistry<?>> EXTENDABLE_REGISTRIES = new HashMap<>();

    /**
     * Throws NoSuchElementException for an unknown key; the cast to T is unchecked, so a wrong T
     * only fails where the values are used.
     */
    public static <T> ExtendableRegistry<T> getExtendableRegistry(ResourceKey<? extends Registry<?>> id) {
        //noinspection unchecked
        return (ExtendableRegistry<T>) Optional.ofNullable((ExtendableRegistry<?>) EXTENDABLE_REGISTRIES.get(id)).orElseThrow();
    }

    static void addExtendableRegistry(ExtendableRegistry<?> registry) {
        // putIfAbsent keeps the first registry added for a key; later ones with the same key are
        // ignored.
        EXTENDABLE_REGISTRIES.putIfAbsent(registry.key(), registry);
    }

    @ApiStatus.Internal
    public static void clearExtensions() {
        synchronized (DUMMY) {
            // Only a MinecraftServer (or subclass), or the client Minecraft class, may clear.
            // Nothing happens unless extensions are open or frozen, so an aborted client
            // configuration is cleared too.
            Class<?> caller = WALKER.getCallerClass();
            boolean allowed = MinecraftServer.class.isAssignableFrom(caller);
            if (!allowed && FabricLoader.getInstance().getEnvironmentType().equals(EnvType.CLIENT)) {
                allowed = caller.equals(Minecraft.class);
            }
            if (!allowed) {
                throw new UnsupportedOperationException();
            }
            if (!frozen && !open)
                return;
            LOGGER.info("[{}] Clearing extensions over {} registries", MOD_NAME, EXTENDABLE_REGISTRIES.size());
            // Resetting handles the two concrete registry kinds and passes over any other, whereas
            // freezing throws on them.
            EXTENDABLE_REGISTRIES.forEach((k, reg) -> {
                if (DO_DEBUG) LOGGER.info("[{}] Clearing extension for registry {}", MOD_NAME, k.identifier());
                if (reg instanceof ExtendableDefaultedRegistry<?> e) {
                    e.resetExtension();
                } else if (reg instanceof ExtendableMappedRegistry<?> e) {
                    e.resetExtension();
                }
            });
            ((RollbackIdMapper) Block.BLOCK_STATE_REGISTRY).cleanup();
            ((RollbackIdMapper) Fluid.FLUID_STATE_REGISTRY).cleanup();
            ((RollbackDataComponentInitializers)BuiltInRegistries.DATA_COMPONENT_INITIALIZERS).cleanup();
            SpawnPlacementExtension.cleanup();
            FabricLoader.getInstance()
                    .getEntrypointContainers(String.format("%s:values_loader", MOD_ID), RegistryExtensionLoader.class)
                    .forEach(c -> {
                        String id = c.getProvider().getMetadata().getId();
                        c.getEntrypoint().cleanup(ExtendableRegistrySetupReceiver.INSTANCE.setFor(id));
                    });
            System.gc();
            // Both flags reset last, so a new load can open the API again.
            frozen = false;
            open = false;
        }
    }

    @ApiStatus.Internal
    public static void debugDisplayBuffer(ByteBuf buf, String appendix) {
        // Reads from a slice so the caller's reader index stays put; each readable byte prints as
        // two lowercase hex digits, so bytes 0x0a 0xff give [ 0a ff ].
        buf = buf.slice();
        StringBuilder sb = new StringBuilder("[ ");
        while (buf.readableBytes() > 0) {
            byte b = buf.readByte();
            sb.append(byteRepr(b)).append(" ");
        }
        sb.append("]");
        LOGGER.info("[{}/debug] {} {}", MOD_NAME, appendix, sb);
    }
    @ApiStatus.Internal
    public static void freezeExtensions() {
        synchronized (DUMMY) {
            // Same caller rule as toggle, except that on the client only the configuration
            // listener may freeze.
            Class<?> caller = WALKER.getCallerClass();
            boolean allowed = caller.equals(RegistryShenanigans.class);
            if (!allowed && FabricLoader.getInstance().getEnvironmentType().equals(EnvType.CLIENT)) {
                allowed = caller.equals(ClientConfigurationPacketListenerImpl.class);
            }
            if (!allowed) {
                throw new UnsupportedOperationException("Freezing should only be handled by the mod internally");
            }
            // A second call returns before touching any registry.
            if (frozen)
                return;
            LOGGER.info("[{}] Freezing extensions over {} registries", MOD_NAME, EXTENDABLE_REGISTRIES.size());
            EXTENDABLE_REGISTRIES.forEach((k, reg) -> {
                if (DO_DEBUG) LOGGER.info("[{}] Freezing extension for registry {}", MOD_NAME, k.identifier());
                if (reg instanceof ExtendableDefaultedRegistry<?> e) {
                    e.freezeExtension();
                } else if (reg instanceof ExtendableMappedRegistry<?> e) {
                    e.freezeExtension();
                } else {
                    // A registry of any other kind aborts the freeze with frozen still false.
                    throw new IllegalStateException("Unknown extendable registry");
                }
            });
            frozen = true;
        }
    }
    private static String byteRepr(byte b) {
        // Turns the high nibble into a digit char; values past '9' are shifted by 39 into 'a' to
        // 'f' ('9'+1 is 58, plus 39 is 97, 'a'). Example: 0x3c gives c1 '3' and c2 12+48=60, then
        // 99, 'c', so "3c".
        int c1 = ((b&0xf0)>>4) + '0';
        if (c1 > '9') c1 += 39;
        int c2 = (b&0xf) + '0';
        if (c2 > '9') c2 += 39;

        return String.valueOf((char)c1) + (char)c2;
    }

    /**
     * Single lock for the setup, init, load, write, key listing, clear and freeze sections;
     * intrinsic locks are reentrant, so runLoadExtensionValues can call freezeExtensions while
     * holding it.
     */
    private static final Object DUMMY = new Object();

    /**
     * RETAIN_CLASS_REFERENCE is required for getCallerClass, which every caller check relies on.
     */
    private static final StackWalker WALKER = StackWalker.getInstance(
            Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE, StackWalker.Option.SHOW_REFLECT_FRAMES)
    );
}

/*
 * Plays the server side by hand. A loopback ServerSocket accepts a client GameProcess, and
 * connectClient drives the login until the connection is in configuration. The test then sends
 * ClientBoundExtensionSyncPacket built either by packet() or by EntryCollectorImpl, and checks the
 * client's reply packets and its log lines. finishConfiguration ends the configuration and returns
 * the index of the client's join line, which bounds the "joined" raw id lines. @BeforeEach and
 * @AfterEach give each test a fresh socket and client.
 */
package com.ralrivel.registry_shenanigans.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundSelectKnownPacks;
import net.minecraft.network.protocol.configuration.ConfigurationProtocols;
import net.minecraft.network.protocol.configuration.ServerboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ServerboundSelectKnownPacks;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.network.protocol.login.LoginProtocols;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A client process against a server played by this test over loopback: the test sends hand-made
 * or EntryCollectorImpl-made extension packets and checks how the client takes them.
 */
@Timeout(value = 2, unit = TimeUnit.MINUTES)
class ExtensionSyncErrorsTest {
    /**
     * The mod whose values_loader the client runs; its local version 1.0.0 is the one named in the
     * version mismatch warning.
     */
    private static final String MOD_ID = "registry_shenanigans";

    @TempDir
    Path clientDir;
    private ServerSocket serverSocket;
    private GameProcess client;

    @BeforeEach
    void listen() throws IOException {
        // Port 0 lets the system pick a free port, and the backlog of 1 is enough because each
        // test connects a single client.
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // With this timeout accept() and reads fail instead of blocking forever when the client
        // never connects.
        serverSocket.setSoTimeout((int) GameProcess.TIMEOUT_MILLIS);
    }

    @AfterEach
    void close() throws Exception {
        // client is still null when a test fails before connectClient started it.
        if (client != null) client.close();
        serverSocket.close();
    }

    @Test
    void newerProtocolVersionAbortsConfiguration() throws Exception {
        Connection connection = connectClient("registry_shenanigans_test");
        // Protocol version 2 in the header makes the client drop the connection, so the next
        // receive throws IOException instead of returning its reply.
        connection.send(packet(2, MOD_ID, "1.0.0", items("test_item")));
        assertThrows(IOException.class, connection::receive);
        client.await(0, "Unsupported registry extension protocol version");
        // No "[CHAT]" line means the client never reached the game phase.
        assertFalse(client.output().contains("[CHAT]"), client.output());
    }

    @Test
    void packetOfAModWithoutValuesLoaderAbortsConfiguration() throws Exception {
        Connection connection = connectClient("registry_shenanigans_test");
        // other_mod has no values_loader on the client, so the packet cannot be handed to anyone
        // and configuration aborts.
        connection.send(packet(1, "other_mod", "1.0.0", items("test_item")));
        assertThrows(IOException.class, connection::receive);
        client.await(0, "No handler for extension packet by mod other_mod (v. 1.0.0)");
        assertFalse(client.output().contains("[CHAT]"), client.output());
    }

    @Test
    void versionMismatchOnlyWarns() throws Exception {
        Connection connection = connectClient("registry_shenanigans_test");
        // A remote version of 0.9.0 against the local 1.0.0 only warns: the client still replies
        // and joins.
        connection.send(packet(1, MOD_ID, "0.9.0", items("test_item")));
        assertInstanceOf(ServerBoundExtensionSyncPacket.class, connection.receive());
        int joined = finishConfiguration(connection);
        client.await(0, "mismatch mod version between client and server: local is 1.0.0, remote is 0.9.0");
        // test_item must appear exactly once among the raw ids the client prints on joining.
        assertEquals(1, client.rawIds("joined", 0, joined).stream().filter(line -> line.startsWith("item " + MOD_ID + ":test_item=")).count(), client.output());
    }

    @Test
    void unreadBytesAreLogged() throws Exception {
        // Without the test property the dev values_loader reads nothing of its fragment.
        Connection connection = connectClient();
        // Without the test property the client reads none of this fragment, so its bytes remain at
        // the end and are reported.
        connection.send(packet(1, MOD_ID, "1.0.0", items("test_item")));
        assertInstanceOf(ServerBoundExtensionSyncPacket.class, connection.receive());
        finishConfiguration(connection);
        client.await(0, "unread bytes at the end of registry entries payload");
    }

    @Test
    void largeEntryBuffersReachTheClientIntact() throws Exception {
        EntryCollectorImpl collector = new EntryCollectorImpl(MOD_ID, "1.0.0");
        // One entry buffer over 127 bytes (a two-byte VarInt length), a full one and two fillers
        // that do not fit one packet together (over 32 KiB in all), and small ones that fit beside
        // a filler.
        FriendlyByteBuf big = collector.newEntryBuffer();
        // The names of the type 0 entries, which the client should register as items.
        List<String> expected = new ArrayList<>();
        // Each entry is a type byte, a one-byte length and 10 or 11 characters, so 12 or 13 bytes:
        // 10 × 12 + 10 × 13 = 250 bytes, over 127, which gives this buffer a two-byte length.
        for (int i = 0; i < 20; i++) {
            big.writeByte(0).writeUtf("big_item_" + i);
            expected.add("big_item_" + i);
        }
        // Type 2 is skipped by the dev values_loader; its path takes a 3-byte VarInt length here.
        FriendlyByteBuf full = collector.newEntryBuffer();
        // Subtracting 4 leaves room for the type byte and the 3-byte string length, so this entry
        // fills the buffer to exactly maxWritableBytes.
        full.writeByte(2).writeUtf("x".repeat(full.maxWritableBytes() - 4));
        for (int i = 0; i < 2; i++) {
            // Each filler is 1 + 3 + 20,000 = 20,004 bytes, so the two together come to 40,008
            // bytes, over 32,768, and cannot share a packet.
            collector.newEntryBuffer().writeByte(2).writeUtf("x".repeat(20_000));
        }
        for (int i = 0; i < 3; i++) {
            collector.newEntryBuffer().writeByte(0).writeUtf("small_item_" + i);
            expected.add("small_item_" + i);
        }
        List<Packet<?>> packets = new ArrayList<>();
        int[] expectancy = {0};
        // The second callback runs once per packet here, as the two equal counts below show.
        collector.apply(packets::add, () -> expectancy[0]++);
        // The entry sizes above fix the packet count at three.
        assertEquals(3, packets.size());
        assertEquals(3, expectancy[0]);

        Connection connection = connectClient("registry_shenanigans_test");
        // Each packet must be answered with a ServerBoundExtensionSyncPacket before the next is
        // sent, and the client's output is the failure message if it is not.
        for (Packet<?> packet : packets) {
            connection.send(packet);
            assertInstanceOf(ServerBoundExtensionSyncPacket.class, connection.receive(), client.output());
        }
        int joined = finishConfiguration(connection);
        // Turns "item registry_shenanigans:small_item_0=<id>" into "small_item_0". The names are
        // sorted because the order in which the entries were split across packets need not match
        // the order of the expected list.
        List<String> items = client.rawIds("joined", 0, joined).stream()
                .filter(line -> line.startsWith("item "))
                .map(line -> line.substring(("item " + MOD_ID + ":").length(), line.indexOf('=')))
                .sorted().toList();
        assertEquals(expected.stream().sorted().toList(), items, client.output());
        // The type 2 entries are skipped while being read, so no bytes may be left over.
        assertFalse(client.output().contains("unread bytes"), client.output());
    }

    /** Starts a client, lets it connect to this test and log in, and returns the connection in configuration. */
    private Connection connectClient(String... properties) throws Exception {
        // Kept in the field so that close() in @AfterEach ends the process.
        client = GameProcess.client(clientDir, properties);
        client.send("connect 127.0.0.1:" + serverSocket.getLocalPort());
        // Blocks until the client connects or the socket timeout set in listen() runs out.
        Socket socket = serverSocket.accept();
        socket.setSoTimeout((int) GameProcess.TIMEOUT_MILLIS);
        Connection connection = new Connection(socket);
        connection.setupInboundProtocol(LoginProtocols.SERVERBOUND, null);
        connection.setupOutboundProtocol(LoginProtocols.CLIENTBOUND);
        // Reads the client's first login packet without checking it, then finishes the login at
        // once.
        connection.receive();
        // The name "Player" matches the chat line that finishConfiguration later sends.
        connection.send(new ClientboundLoginFinishedPacket("Player"));
        // Both directions switch to the configuration protocol, in which the extension sync
        // packets travel.
        connection.setupInboundProtocol(ConfigurationProtocols.SERVERBOUND, null);
        connection.setupOutboundProtocol(ConfigurationProtocols.CLIENTBOUND);
        return connection;
    }

    /** The rest of configuration as the server runs it; returns the index of the client's join line. */
    private int finishConfiguration(Connection connection) throws Exception {
        // The test offers the single known pack "minecraft:core" and expects the client's own
        // selection back.
        connection.send(new ClientboundSelectKnownPacks(List.of("minecraft:core")));
        assertInstanceOf(ServerboundSelectKnownPacks.class, connection.receive());
        connection.send(ClientboundFinishConfigurationPacket.INSTANCE);
        assertInstanceOf(ServerboundFinishConfigurationPacket.class, connection.receive());
        // Only the outbound side moves to the game protocol, because nothing is read after this
        // point.
        connection.setupOutboundProtocol(GameProtocols.CLIENTBOUND);
        connection.send(new ClientboundSystemChatPacket("Player joined the game"));
        // The client prints this chat line with a "[CHAT]" prefix, and the index of that line is
        // the end bound for its "joined" raw id lines.
        return client.await(0, "[CHAT] Player joined the game");
    }

    /** A sync packet as EntryCollectorImpl lays it out: header, then each fragment after its VarInt length. */
    private static ClientBoundExtensionSyncPacket packet(int protocolVersion, String modId, String modVersion, byte[]... fragments) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Header: protocol version, mod id and mod version, then a VarInt, ahead of the fragments.
        buf.writeVarInt(protocolVersion).writeUtf(modId).writeUtf(modVersion).writeVarInt(0);
        for (byte[] fragment : fragments) {
            buf.writeVarInt(fragment.length).writeBytes(fragment);
        }
        return new ClientBoundExtensionSyncPacket(buf);
    }

    /** A fragment the dev values_loader reads as items. */
    private static byte[] items(String... paths) {
        // Each item entry is a type byte 0 followed by its path, and the readable bytes are copied
        // into a plain array.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        for (String path : paths) {
            buf.writeByte(0).writeUtf(path);
        }
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }
}

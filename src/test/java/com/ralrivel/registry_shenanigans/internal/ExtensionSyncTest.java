/*
 * Runs a dedicated server and a client as two separate processes, each in its own temporary
 * directory, and connects them over loopback. The raw id lines the server prints at "started" are
 * compared with those the client prints at "joined", between line indexes found with await.
 * Properties become -D system properties of the game process, and installMod places SyncMod jars
 * into the mods folders before the processes start. The try-with-resources blocks close every
 * process even when an assertion fails.
 */
package com.ralrivel.registry_shenanigans.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A dedicated server and a client in two processes over loopback, both with the dev sample values.
 */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class ExtensionSyncTest {
    private static final String TEST = "registry_shenanigans_test";
    private static final String DEBUG = "registry_shenanigans_debug";

    @TempDir
    Path serverDir;
    @TempDir
    Path clientDir;

    @Test
    void clientJoinsWithTheServersRawIds() throws Exception {
        // Written into the server's working directory before the server process starts.
        Files.writeString(serverDir.resolve("rs_debug"), "1");
        try (GameProcess server = GameProcess.server(serverDir, TEST, DEBUG);
             GameProcess client = GameProcess.client(clientDir, TEST, DEBUG)) {
            int port = server.port();
            // Taken after port() has returned, so the snapshot covers the output at least up to
            // the server's Done line.
            List<String> serverIds = server.rawIds("started", 0, server.lines().size());
            // Drops the blockstate lines and the "=id" suffixes, leaving the value names in the
            // order the server printed them.
            List<String> names = serverIds.stream().filter(line -> !line.startsWith("blockstate")).map(line -> line.substring(0, line.indexOf('='))).toList();
            assertEquals(List.of("item registry_shenanigans:test_item", "item registry_shenanigans:whatever",
                    "block registry_shenanigans:test_block", "block registry_shenanigans:temp", "block registry_shenanigans:test_block2"), names);
            assertTrue(serverIds.stream().anyMatch(line -> line.startsWith("blockstate registry_shenanigans:test_block2#0=")), server.output());

            client.send("connect 127.0.0.1:" + port);
            int joined = client.await(0, "[CHAT] Player joined the game");
            // The client's list must match the server's in names, ids and order.
            assertEquals(serverIds, client.rawIds("joined", 0, joined), client.output());

            // Debug output: the hex dump the server sent is the one the client received.
            int sentLine = server.await(0, "sent packet [ ");
            int receivedLine = client.await(0, "received buffer [ ");
            String sent = server.lines().get(sentLine);
            String received = client.lines().get(receivedLine);
            // Compares the text from the first '[' after each marker to the end of the line, so
            // the differing log prefixes do not matter but the dumps must be identical.
            assertEquals(sent.substring(sent.indexOf('[', sent.indexOf("sent packet"))), received.substring(received.indexOf('[', received.indexOf("received buffer"))));
        }
    }

    @Test
    void disconnectClearsAndReconnectRegistersAgain() throws Exception {
        try (GameProcess server = GameProcess.server(serverDir, TEST);
             GameProcess client = GameProcess.client(clientDir, TEST)) {
            int port = server.port();
            List<String> serverIds = server.rawIds("started", 0, server.lines().size());
            client.send("connect 127.0.0.1:" + port);
            int joined = client.await(0, "[CHAT] Player joined the game");

            client.send("disconnect");
            // Searching from joined makes sure the match comes from this disconnect and not from
            // an earlier line.
            int cleared = client.await(joined, "Clearing extensions");
            client.send("connect 127.0.0.1:" + port);
            int joinedAgain = client.await(cleared, "[CHAT] Player joined the game");
            // Only the lines between the clearing and the second join count, so the first join's
            // ids are not read twice.
            assertEquals(serverIds, client.rawIds("joined", cleared, joinedAgain), client.output());

            server.send("stop");
            // Stopping the server clears its extensions too before the process exits.
            server.await(0, "Clearing extensions");
            assertTrue(server.exited(), server.output());
            // The server's end closes the connection, and the client clears again.
            client.await(joinedAgain, "Clearing extensions");
        }
    }

    @Test
    void valuesOverSeveralEntryBuffersJoinAtTheServersRawIds() throws Exception {
        // The same SyncMod is installed on both sides, so the client has a handler for every
        // packet the server sends.
        GameProcess.installMod(serverDir, "bar_sync", SyncMod.class);
        GameProcess.installMod(clientDir, "bar_sync", SyncMod.class);
        try (GameProcess server = GameProcess.server(serverDir);
             GameProcess client = GameProcess.client(clientDir)) {
            int port = server.port();
            List<String> serverIds = server.rawIds("started", 0, server.lines().size());
            assertEquals(37, serverIds.size(), server.output());
            client.send("connect 127.0.0.1:" + port);
            int joined = client.await(0, "[CHAT] Player joined the game");
            assertEquals(serverIds, client.rawIds("joined", 0, joined), client.output());
            client.send("disconnect");
            // The cleanup line reports the state of SyncMod after the disconnect.
            client.await(joined, "bar_sync cleanup; items 3; buffers held 0");
        }
    }

    @Test
    void abortedConfigurationIsClearedOnDisconnect(@TempDir Path otherServerDir) throws Exception {
        // The first server also carries baz_sync, which the client lacks; the second server
        // carries bar_sync only, like the client.
        GameProcess.installMod(serverDir, "bar_sync", SyncMod.class);
        GameProcess.installMod(serverDir, "baz_sync", SyncMod.Other.class);
        GameProcess.installMod(otherServerDir, "bar_sync", SyncMod.class);
        GameProcess.installMod(clientDir, "bar_sync", SyncMod.class);
        try (GameProcess both = GameProcess.server(serverDir);
             GameProcess one = GameProcess.server(otherServerDir);
             GameProcess client = GameProcess.client(clientDir)) {
            client.send("connect 127.0.0.1:" + both.port());
            // The baz_sync packet has no handler on the client, so configuration aborts there, yet
            // the following lines must show that the extensions are cleared and that bar_sync's
            // cleanup still ran.
            int aborted = client.await(0, "No handler for extension packet by mod baz_sync");
            int cleared = client.await(aborted, "Clearing extensions");
            client.await(cleared, "bar_sync cleanup; items 3");
            client.send("connect 127.0.0.1:" + one.port());
            int joined = client.await(cleared, "[CHAT] Player joined the game");
            // Counting from cleared leaves out the aborted attempt, so the client's ids must match
            // the second server's alone.
            assertEquals(one.rawIds("started", 0, one.lines().size()), client.rawIds("joined", cleared, joined), client.output());
        }
    }

    @Test
    void clientJoinsWhenTheServerSendsNothing() throws Exception {
        // The server gets neither the test property nor any mod, so it sends no extension values.
        try (GameProcess server = GameProcess.server(serverDir);
             GameProcess client = GameProcess.client(clientDir, TEST)) {
            client.send("connect 127.0.0.1:" + server.port());
            int joined = client.await(0, "[CHAT] Player joined the game");
            assertTrue(client.rawIds("joined", 0, joined).isEmpty(), client.output());
            // The client's values_loader never reports collecting, because nothing arrived for it.
            assertFalse(client.output().contains("Collecting test values"), client.output());
        }
    }
}

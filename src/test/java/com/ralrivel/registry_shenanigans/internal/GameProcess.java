/*
 * Starts a dedicated server or a client as a child JVM with the loader agent and drives it through
 * its console. The constructor builds the java command, starts the process in the given directory
 * and hands its merged output to a daemon thread. That thread appends each line to lines under
 * that list's monitor and notifies; await blocks on the same monitor until a line matches, the
 * time runs out or the output ends. send writes a console command, and port and rawIds read the
 * collected lines. close ends the console and then waits, killing the process if it does not exit.
 */
package com.ralrivel.registry_shenanigans.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A dedicated server or a client started as its own JVM with the loader agent, driven through its
 * console; stdout and stderr are collected line by line.
 */
final class GameProcess implements AutoCloseable {
    /**
     * Shared by await, exited and the socket timeouts in the tests.
     */
    static final long TIMEOUT_MILLIS = 60_000;
    /**
     * In "Done! Listening on host:41234", [^:]+ stops at the first colon and group 1 captures
     * "41234".
     */
    private static final Pattern DONE = Pattern.compile("Done! Listening on [^:]+:(\\d+)");

    private final String name;
    private final Process process;
    private final PrintWriter console;
    /**
     * Guarded by its own monitor: the reader thread appends to it and await waits on it.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Set once the output stream ends; it is read only while holding the lines monitor.
     */
    private boolean ended;

    private GameProcess(String name, String side, String mainClass, Path dir, String... properties) throws IOException {
        this.name = name;
        List<String> command = new ArrayList<>();
        // The child runs on the same Java installation as the test JVM.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        // The side is passed as the agent argument.
        command.add("-javaagent:" + agentJar() + "=" + side);
        for (String property : properties) command.add("-D" + property);
        command.add("-cp");
        command.add(gameClassPath());
        command.add(mainClass);
        // stderr is merged into stdout so a single reader thread collects both streams in order.
        this.process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Autoflush makes each command reach the process as soon as println returns.
        this.console = new PrintWriter(process.outputWriter(StandardCharsets.UTF_8), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = output.readLine()) != null) {
                    synchronized (lines) {
                        lines.add(line);
                        // Wakes await on every new line so it can scan again.
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
            // Marking the end after the loop lets await fail at once instead of waiting out the
            // timeout.
            synchronized (lines) {
                ended = true;
                lines.notifyAll();
            }
        }, name + " output");
        // A daemon thread does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    static GameProcess server(Path dir, String... properties) throws IOException {
        String[] all = new String[properties.length + 1];
        // Port 0 lets the server pick a free port, which port() then reads back from the Done
        // line.
        all[0] = "server.port=0";
        System.arraycopy(properties, 0, all, 1, properties.length);
        return new GameProcess("server", "server", "net.minecraft.server.Main", dir, all);
    }

    static GameProcess client(Path dir, String... properties) throws IOException {
        return new GameProcess("client", "client", "net.minecraft.client.main.Main", dir, properties);
    }

    /** Puts a jar of the mod id into dir/mods: SyncMod's classes, with entrypoint as its extension_setup and values_loader. */
    static void installMod(Path dir, String id, Class<? extends SyncMod> entrypoint) throws IOException {
        Files.createDirectories(dir.resolve("mods"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("mods/" + id + ".jar")))) {
            jar.putNextEntry(new JarEntry("fabric.mod.json"));
            // The same class is named for both entrypoints, and the mod version is 1.0.0.
            jar.write(("{\"schemaVersion\": 1, \"id\": \"" + id + "\", \"version\": \"1.0.0\", \"entrypoints\": {\"registry_shenanigans:extension_setup\": [\""
                    + entrypoint.getName() + "\"], \"registry_shenanigans:values_loader\": [\"" + entrypoint.getName() + "\"]}}").getBytes(StandardCharsets.UTF_8));
            // Both classes are always copied, whichever of them is the entrypoint.
            for (Class<?> type : List.of(SyncMod.class, SyncMod.Other.class)) {
                // getName gives the binary name, so the nested class
                // com.ralrivel.registry_shenanigans.internal.SyncMod$Other becomes
                // com/ralrivel/registry_shenanigans/internal/SyncMod$Other.class.
                String file = type.getName().replace('.', '/') + ".class";
                jar.putNextEntry(new JarEntry(file));
                try (InputStream in = type.getClassLoader().getResourceAsStream(file)) {
                    in.transferTo(jar);
                }
            }
        }
    }

    /**
     * This JVM's class path without the test classes, so a game process sees the mod and the
     * stand-ins only, not the test mod of the test resources.
     */
    private static String gameClassPath() {
        // The code source of this class is the test classes directory.
        Path testClasses = Path.of(GameProcess.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        // Entries are compared as absolute paths, so a relative class path entry is still matched.
        return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !Path.of(entry).toAbsolutePath().equals(testClasses.toAbsolutePath()))
                .collect(Collectors.joining(File.pathSeparator));
    }

    /** The loader jar of this checkout, found from the working directory upwards. */
    private static Path agentJar() {
        // Walks from the working directory up to the filesystem root, where getParent returns
        // null.
        for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path jar = dir.resolve("stubs/loader/target/loader.jar");
            if (Files.isRegularFile(jar)) return jar;
        }
        throw new IllegalStateException("stubs/loader/target/loader.jar not found above " + Path.of("").toAbsolutePath());
    }

    void send(String command) {
        console.println(command);
    }

    /** Index of the first line at or after from that matches; fails after the timeout or once the output ended. */
    int await(int from, Predicate<String> test) throws InterruptedException {
        // The deadline is fixed once per call, so wakeups do not extend it.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        synchronized (lines) {
            while (true) {
                for (int i = from; i < lines.size(); i++) {
                    if (test.test(lines.get(i))) return i;
                }
                // Moving from to the current size means each wakeup scans only the lines added
                // since.
                from = lines.size();
                long left = end - System.currentTimeMillis();
                // The end of the output is checked after the scan, so a last line that arrived
                // before the end can still match.
                if (left <= 0 || ended) {
                    throw new AssertionError("No matching line from " + name + ", output:\n" + String.join("\n", lines));
                }
                // left is positive here, so wait never gets 0, which would wait with no limit;
                // notifyAll from the reader or the timeout wakes it.
                lines.wait(left);
            }
        }
    }

    int await(int from, String contained) throws InterruptedException {
        return await(from, line -> line.contains(contained));
    }

    /** The server's port, once it listens. */
    int port() throws InterruptedException {
        // The matcher is run again on the found line because group() needs a successful find()
        // first.
        int done = await(0, line -> DONE.matcher(line).find());
        Matcher matcher = DONE.matcher(lines().get(done));
        matcher.find();
        return Integer.parseInt(matcher.group(1));
    }

    /** The raw id lines ("item ns:path=id", ...) printed with the prefix between two line indexes. */
    List<String> rawIds(String prefix, int from, int to) {
        // With prefix "joined", "joined; item ns:path=<id>" becomes "item ns:path=<id>"; the
        // second index is exclusive.
        return lines().subList(from, to).stream()
                .filter(line -> line.startsWith(prefix + "; "))
                .map(line -> line.substring(prefix.length() + 2))
                .toList();
    }

    List<String> lines() {
        synchronized (lines) {
            // Copied under the lock so callers can read the list without holding the monitor.
            return List.copyOf(lines);
        }
    }

    String output() {
        return String.join("\n", lines());
    }

    boolean exited() throws InterruptedException {
        // Returns false if the process is still running once the timeout has passed.
        return process.waitFor(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Closes the console (both sides then end by themselves), or kills the process. */
    @Override
    public void close() throws InterruptedException {
        console.close();
        // After a 20 second grace period the child processes are killed first, then the process
        // itself.
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
            process.waitFor(10, TimeUnit.SECONDS);
        }
    }
}

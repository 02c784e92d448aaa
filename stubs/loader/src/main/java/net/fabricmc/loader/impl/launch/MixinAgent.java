// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * The launch: {@code -javaagent:loader.jar=client} or {@code =server} (the default). Adds the jars
 * of ./mods to the class path, then applies every mod's mixin configs with Mixin and MixinExtras
 * as classes load. Any failure halts the JVM with exit code 1.
 */
public final class MixinAgent {
    private static final String[] SKIPPED_PACKAGES = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/", "com/llamalad7/", "com/google/",
            "io/netty/", "it/unimi/", "org/slf4j/", "org/junit/",
            "net/fabricmc/loader/impl/launch/",
    };

    private MixinAgent() {
    }

    /**
     * Fabric Loader starts the game through its own Knot class loader rather than a Java agent;
     * this stub applies mixins from a class-file transformer registered on the instrumentation
     * instead, so classes defined before addTransformer is called stay as they are.
     */
    public static void premain(String args, Instrumentation inst) {
        try {
            EnvType side = parseSide(args);
            FabricLoaderImpl.INSTANCE.setEnvironmentType(side);
            addModsFolder(inst, Path.of("mods"));

            MixinBootstrap.init();
            for (String config : FabricLoaderImpl.INSTANCE.getMixinConfigs(side)) {
                Mixins.addConfiguration(config);
            }
            AgentMixinService service = (AgentMixinService) MixinService.getService();
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = service.createTransformer();
            MixinExtrasBootstrap.init();
            inst.addTransformer(new Transformer(transformer));
        } catch (Throwable t) {
            halt("The loader stand-in's agent failed to start", t);
        }
    }

    private static EnvType parseSide(String args) {
        if (args == null || args.isEmpty() || args.equals("server")) {
            return EnvType.SERVER;
        }
        if (args.equals("client")) {
            return EnvType.CLIENT;
        }
        throw new IllegalArgumentException("Agent argument must be \"client\" or \"server\", not \"" + args + "\"");
    }

    private static void addModsFolder(Instrumentation inst, Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        List<Path> jars;
        try (Stream<Path> files = Files.list(folder)) {
            jars = files.filter(p -> p.getFileName().toString().endsWith(".jar")).sorted().toList();
        }
        for (Path jar : jars) {
            inst.appendToSystemClassLoaderSearch(new JarFile(jar.toFile()));
        }
    }

    /** Prints the message and stack trace on System.err and ends the JVM with exit code 1. */
    static void halt(String message, Throwable t) {
        synchronized (System.err) {
            System.err.println("[loader] FATAL: " + message);
            if (t != null) {
                t.printStackTrace(System.err);
            }
            System.err.flush();
        }
        System.out.flush();
        Runtime.getRuntime().halt(1);
    }

    private record Transformer(IMixinTransformer mixin) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            if (loader == null || loader == ClassLoader.getPlatformClassLoader()
                    || className == null || classBeingRedefined != null || isSkipped(className)) {
                return null;
            }
            try {
                String name = className.replace('/', '.');
                byte[] result = mixin.transformClassBytes(name, name, classfileBuffer);
                return result == classfileBuffer ? null : result;
            } catch (Throwable t) {
                halt("Mixin failed to transform " + className, t);
                return null;
            }
        }

        private static boolean isSkipped(String className) {
            for (String prefix : SKIPPED_PACKAGES) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}

// Plain stand-in for the optional PacketFixer mod's settings, compile-only: it is absent at run
// time, so EntryCollectorImpl falls back to the vanilla string size.
package dev.tonimatas.packetfixer.util;

public class Config {
    public static int getStringSize() {
        return 32767;
    }
}

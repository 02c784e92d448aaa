// Stand-in for Minecraft's VarInt: 7 bits per byte, low bits first, the high bit says more bytes follow.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarInt {
    private static final int MAX_VARINT_SIZE = 5;

    public static int getByteSize(int value) {
        for (int size = 1; size < MAX_VARINT_SIZE; size++) {
            if ((value & -1 << size * 7) == 0) return size;
        }
        return MAX_VARINT_SIZE;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < MAX_VARINT_SIZE; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << i * 7;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        // Minecraft throws a plain RuntimeException with this message.
        throw new IllegalStateException("VarInt too big");
    }
}

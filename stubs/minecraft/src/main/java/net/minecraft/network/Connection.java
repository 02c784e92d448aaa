// Stand-in for Minecraft's Connection: one blocking socket; each frame is a VarInt length, then the packet id and the codec's bytes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.ProtocolInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike Minecraft's Netty-based Connection, this one has no compression or encryption, and it
 * reads and handles packets on whichever thread calls handleIncoming rather than on a network
 * event loop.
 */
public class Connection {
    private static final Logger LOGGER = LoggerFactory.getLogger(Connection.class);
    private static final int MAX_FRAME_LENGTH = 1 << 21;
    private final Socket socket;
    private final InputStream input;
    private final OutputStream output;
    private final AtomicBoolean disconnected = new AtomicBoolean();
    private volatile ProtocolInfo<?> inboundProtocol;
    private volatile ProtocolInfo<?> outboundProtocol;
    private volatile PacketListener packetListener;

    public Connection(Socket socket) throws IOException {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        this.input = new BufferedInputStream(socket.getInputStream());
        this.output = new BufferedOutputStream(socket.getOutputStream());
    }

    /** Packets read from now on are decoded with this protocol and handed to this listener. */
    public <T extends PacketListener> void setupInboundProtocol(ProtocolInfo<T> protocol, T listener) {
        this.inboundProtocol = protocol;
        this.packetListener = listener;
    }

    public void setupOutboundProtocol(ProtocolInfo<?> protocol) {
        this.outboundProtocol = protocol;
    }

    /** Packets sent after a disconnect are dropped. */
    public synchronized void send(Packet<?> packet) {
        if (disconnected.get()) return;
        FriendlyByteBuf payload = new FriendlyByteBuf(Unpooled.buffer());
        outboundProtocol.encode(payload, packet);
        ByteBuf frame = VarInt.write(Unpooled.buffer(), payload.readableBytes()).writeBytes(payload);
        try {
            frame.readBytes(output, frame.readableBytes());
            output.flush();
        } catch (IOException e) {
            disconnect("Write failed: " + e.getMessage());
        }
    }

    /** Blocks for the next packet, decoded with the inbound protocol. */
    public Packet<?> receive() throws IOException {
        int length = 0;
        for (int i = 0; ; i++) {
            int b = input.read();
            if (b < 0) throw new EOFException();
            if (i == 3) throw new IOException("Frame length too big");
            length |= (b & 0x7F) << i * 7;
            if ((b & 0x80) == 0) break;
        }
        if (length > MAX_FRAME_LENGTH) throw new IOException("Frame of " + length + " bytes is too big");
        byte[] bytes = input.readNBytes(length);
        if (bytes.length < length) throw new EOFException();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        ProtocolInfo<?> protocol = inboundProtocol;
        Packet<?> packet = protocol.decode(buf);
        if (buf.isReadable()) {
            throw new IOException("Packet " + protocol + "/" + packet.type() + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
        }
        return packet;
    }

    /** Reads and handles packets on the calling thread until the connection closes; a packet that fails disconnects. */
    public void handleIncoming() {
        Packet<?> packet = null;
        try {
            while (isConnected()) {
                packet = receive();
                handle(packet, packetListener);
            }
        } catch (IOException e) {
            disconnect(e instanceof EOFException ? "End of stream" : e.getMessage());
        } catch (RuntimeException e) {
            if (isConnected()) {
                LOGGER.error("Failed to handle packet {}, disconnecting", packet == null ? "?" : packet.type(), e);
            }
            disconnect("Internal Exception: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void handle(Packet<T> packet, PacketListener listener) {
        packet.handle((T) listener);
    }

    /** Closes the socket once and tells the current listener. */
    public void disconnect(String reason) {
        if (disconnected.getAndSet(true)) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        // The listener is told at once, on the thread that called disconnect; Minecraft closes the
        // channel first and calls onDisconnect later, when it handles the disconnection.
        if (packetListener != null) {
            packetListener.onDisconnect(reason);
        }
    }

    public boolean isConnected() {
        return !disconnected.get();
    }
}

/*
 * Netty ByteBuf base that adds abstract push and pop operations for subclasses.
 */
package com.ralrivel.registry_shenanigans;

import io.netty.buffer.ByteBuf;

public abstract class StackByteBuf extends ByteBuf {
    public abstract void push();
    public abstract void pop();
}

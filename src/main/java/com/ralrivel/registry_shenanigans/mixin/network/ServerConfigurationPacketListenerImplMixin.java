/*
 * Adds one extension sync step to each client's configuration. The task object lives on the
 * listener, is queued when configuration starts, and is started by startNextTask like any other
 * task, with its start wrapped to count the packets it hands out. The task stays current until
 * handleExtensionSync has seen the acknowledgements it expects, or is finished at once when
 * nothing went out; finishCurrentTask then lets the queue move on.
 */
package com.ralrivel.registry_shenanigans.mixin.network;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.ralrivel.registry_shenanigans.internal.CustomServerBoundPacketListener;
import com.ralrivel.registry_shenanigans.internal.ExtensionSyncTask;
import com.ralrivel.registry_shenanigans.internal.ExtensionSyncTaskHolder;
import com.ralrivel.registry_shenanigans.internal.ServerBoundExtensionSyncPacket;

import java.util.Queue;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerConfigurationPacketListenerImpl.class)
public abstract class ServerConfigurationPacketListenerImplMixin implements ServerConfigurationPacketListener, ExtensionSyncTaskHolder, CustomServerBoundPacketListener {
    @Shadow @Final private Queue<ConfigurationTask> configurationTasks;

    @Shadow protected abstract void finishCurrentTask(ConfigurationTask.Type type);

    /**
     * One task per listener, so each connection counts its own acknowledgements; the same instance
     * is queued, matched in startNextTask and asked by handleExtensionSync.
     */
    @Unique
    private final ExtensionSyncTask rs_extensionSyncTask = new ExtensionSyncTask();

    @Override
    public ExtensionSyncTask rs_getExtensionSyncTask() {
        return this.rs_extensionSyncTask;
    }

    /**
     * Queued at the head of startConfiguration, so the extension values reach the client before
     * the registry sync task that follows.
     */
    @Inject(method = "startConfiguration", at = @At("HEAD"))
    private void rs_queueExtensionSyncTask(CallbackInfo ci) {
        this.configurationTasks.add(this.rs_extensionSyncTask);
    }

    /**
     * Counts what the extension sync task sends; when it sent nothing, no acknowledgement will
     * come, so the task is finished at once.
     */
    @WrapOperation(
            method = "startNextTask",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ConfigurationTask;start(Ljava/util/function/Consumer;)V"))
    private void rs_finishEmptyExtensionSyncTask(ConfigurationTask task, Consumer<Packet<?>> consumer, Operation<Void> original) {
        // An identity check: every other configuration task starts untouched.
        if (task != this.rs_extensionSyncTask) {
            original.call(task, consumer);
            return;
        }
        // A one-element array, because the lambda may only capture an effectively final local;
        // each packet bumps it before going on to the real consumer.
        int[] sent = {0};
        original.call(task, (Consumer<Packet<?>>) packet -> {
            sent[0]++;
            consumer.accept(packet);
        });
        // Without this finish the queue would wait for an acknowledgement that the client has no
        // packet to send.
        if (sent[0] == 0)
            this.finishCurrentTask(ExtensionSyncTask.TYPE);
    }

    /**
     * Each client acknowledgement lowers the expectancy; the last one finishes the task.
     */
    @Override
    public void handleExtensionSync(ServerBoundExtensionSyncPacket serverBoundExtensionSyncPacket) {
        // Earlier acknowledgements leave the task current, so the next configuration task does not
        // start until the count runs out.
        if (this.rs_extensionSyncTask.decreaseExpectancy())
            this.finishCurrentTask(ExtensionSyncTask.TYPE);
    }
}

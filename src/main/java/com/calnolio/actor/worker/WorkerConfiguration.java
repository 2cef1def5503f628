/*
 * Decides how worker addresses, the stage controller address and worker class ids are formed. The
 * local configuration is one shared instance that leaves addresses unchanged. A remote
 * configuration attaches its stage alias to the controller address and to every worker address.
 * Both kinds rewrite class ids into the configuration's namespace, and the private constructor
 * keeps these two nested classes as the only subclasses.
 */
package com.calnolio.actor.worker;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor._stageintegration.ActorAccess;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ClassId;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.Open;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Configures workers and their invocations.</p>
 */
@EnhancedBySuperJava
public abstract class WorkerConfiguration {

    /**
     * Class ids whose namespace differs from this value are rebuilt with it by
     * enhanceWorkerClassId.
     */
    private String namespace = "";

    private WorkerConfiguration() {
    }

    public static WorkerConfiguration local() {
        return LocalWorkerConfiguration.instance;
    }

    public static WorkerConfiguration remote(String remoteStageAlias) {
        return new RemoteWorkerConfiguration(remoteStageAlias);
    }

    /**
     * Changes this object and returns it. Each remote() call creates a new object, so the change
     * stays with that caller, while the shared local instance overrides this method.
     */
    public WorkerConfiguration withNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public abstract Promise<ActorAddress> stageControllerAddress();

    @NotNull
    public abstract ActorAddress enhanceWorkerAddress(@NotNull ActorAddress address);

    @NotNull
    public ClassId enhanceWorkerClassId(ClassId classId) {
        // For a class id in namespace "a" and a configuration namespace "b", the result is
        // ClassId.of with the same vendor id and class id but namespace "b". When the namespaces
        // match, the same object is returned.
        if (classId.namespace().equals(namespace)) {
            return classId;
        }
        return ClassId.of(classId.vendorId(), classId.classId(), namespace);
    }

    @Open
    @EnhancedBySuperJava
    private static class LocalWorkerConfiguration extends WorkerConfiguration {

        // shared instance; withNamespace returns a new configuration instead of modifying this one
        private static final WorkerConfiguration instance = new LocalWorkerConfiguration() {
            @Override
            public WorkerConfiguration withNamespace(String namespace) {
                // Sets the namespace on a new LocalWorkerConfiguration, so the shared instance
                // returned by local() keeps its own namespace.
                return new LocalWorkerConfiguration().withNamespace(namespace);
            }
        };

        @Override
        public Promise<ActorAddress> stageControllerAddress() {
            return Promise.of(ActorAddress.of(ActorAccess.CONTROLLER_ADDRESS));
        }

        @Override
        @NotNull
        public ActorAddress enhanceWorkerAddress(@NotNull ActorAddress address) {
            return address;
        }
    }

    @EnhancedBySuperJava
    private static final class RemoteWorkerConfiguration extends WorkerConfiguration {

        private final String remoteStageAlias;

        private RemoteWorkerConfiguration(String remoteStageAlias) {
            this.remoteStageAlias = remoteStageAlias;
        }

        @Override
        public Promise<ActorAddress> stageControllerAddress() {
            // This is the same controller constant the local configuration uses, but with the
            // remote stage alias attached.
            return Promise.of(ActorAddress.of(ActorAccess.CONTROLLER_ADDRESS)
                    .withRemoteStageAlias(remoteStageAlias));
        }

        @Override
        @NotNull
        public ActorAddress enhanceWorkerAddress(@NotNull ActorAddress address) {
            return address.withRemoteStageAlias(remoteStageAlias);
        }
    }
}

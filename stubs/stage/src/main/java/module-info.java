// Stand-in for com.calnolio.actor_stage, the stage that hosts the actors (the host program, not to be had):
// one JVM, one stage, no network; written from what the library calls.
module com.calnolio.actor_stage {
    requires transitive com.calnolio.actor;
    requires transitive com.calnolio.base;
    requires transitive com.calnolio.file;
    requires transitive com.calnolio.log;
    requires transitive com.calnolio.objectbase;
    requires static org.jetbrains.annotations;
    requires java.management;

    exports com.calnolio.actor_stage;

    provides com.calnolio.actor._stageintegration.StageAccess with com.calnolio.actor_stage.Stage;
}

module com.calnolio.actor.example {
    requires com.calnolio.actor;
    requires com.calnolio.base;
    requires com.calnolio.file;
    requires com.calnolio.log;
    requires com.calnolio.objectbase;

    exports com.calnolio.actor.example;

    provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.actor.example._ScottysAgent;
}

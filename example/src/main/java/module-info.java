module com.calnolio.actor.example {
    requires com.calnolio.actor_stage;

    exports com.calnolio.actor.example;

    provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.actor.example._ScottysAgent;
}

/**
 * Exports the example package and provides _ScottysAgent as a ScottysAgent service.
 */
module com.calnolio.actor.example {
    requires com.calnolio.actor_stage;
    requires java.sql;

    exports com.calnolio.actor.example;

    provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.actor.example._ScottysAgent;
}

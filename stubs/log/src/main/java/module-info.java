// Stand-in for com.calnolio.log (the maker's library, not to be had): written from what its callers call.
module com.calnolio.log {
    requires transitive com.calnolio.base;
    requires static org.jetbrains.annotations;

    exports com.calnolio.log;
    exports com.calnolio.log.query;
    exports com.calnolio.log.records;

    provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.log._ScottysAgent;
}

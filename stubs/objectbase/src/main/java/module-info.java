// Stand-in for com.calnolio.objectbase (the maker's object database, not to be had): written from what its callers call.
module com.calnolio.objectbase {
    requires transitive com.calnolio.base;
    requires transitive com.calnolio.file;
    requires static org.jetbrains.annotations;

    exports com.calnolio.objectbase;
    exports com.calnolio.objectbase.underthehood.viewer;

    provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.objectbase._ScottysAgent;
}

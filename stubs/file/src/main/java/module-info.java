// Stand-in for com.calnolio.file (the maker's library, not to be had): written from what its callers call.
module com.calnolio.file {
    requires transitive com.calnolio.base;
    requires static org.jetbrains.annotations;

    exports com.calnolio.file;

    provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.file._ScottysAgent;
}

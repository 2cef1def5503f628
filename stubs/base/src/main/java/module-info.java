// Stand-in for com.calnolio.base (the maker's library, not to be had): written from what its callers call.
module com.calnolio.base {
    requires static org.jetbrains.annotations;

    exports com.calnolio.base.collection;
    exports com.calnolio.base.collection.iterate;
    exports com.calnolio.base.collection.list;
    exports com.calnolio.base.collection.listset;
    exports com.calnolio.base.collection.map;
    exports com.calnolio.base.collection.set;
    exports com.calnolio.base.collection.solo;
    exports com.calnolio.base.collection.tree;
    exports com.calnolio.base.crypto;
    exports com.calnolio.base.io;
    exports com.calnolio.base.io.bytes;
    exports com.calnolio.base.io.particle;
    exports com.calnolio.base.io.sugar;
    exports com.calnolio.base.misc;
    exports com.calnolio.base.scotty;
    exports com.calnolio.base.scotty.underthehood;
    exports com.calnolio.base.sugar;
    exports com.calnolio.base.superjava;
    exports com.calnolio.base.time;

    uses com.calnolio.base.scotty.underthehood.ScottysAgent;

    provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.base.scotty.underthehood._ScottysAgent;
}

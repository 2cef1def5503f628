// Stand-in for com.calnolio.log (the maker's library, not to be had): written from what its callers call.
package com.calnolio.log;

/**
 * The logs of one actor: the developer log and the application log.
 */
public final class ActorLog {
    private final Log developerLogger;
    private final Log applicationLogger;

    private ActorLog(final SourceSystemID source) {
        this.developerLogger = Log.of(source);
        this.applicationLogger = Log.of(source);
    }

    public static ActorLog of(final SourceSystemID source) {
        return new ActorLog(source);
    }

    public Log developerLogger() {
        return developerLogger;
    }

    public Log applicationLogger() {
        return applicationLogger;
    }
}

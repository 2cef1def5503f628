// Stand-in for com.calnolio.log (the maker's library, not to be had): written from what its callers call.
package com.calnolio.log;

/**
 * The logs of one actor: the developer log and the application log.
 */
public final class ActorLog {
    private final Log developerLogger;
    private final Log applicationLogger;

    private ActorLog(final SourceSystemID developerSource, final SourceSystemID applicationSource) {
        this.developerLogger = Log.of(developerSource);
        this.applicationLogger = Log.of(applicationSource);
    }

    public static ActorLog of(final SourceSystemID developerSource, final SourceSystemID applicationSource) {
        return new ActorLog(developerSource, applicationSource);
    }

    public Log developerLogger() {
        return developerLogger;
    }

    public Log applicationLogger() {
        return applicationLogger;
    }
}

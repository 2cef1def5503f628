/*
 * Declares how backup timing is plugged in: install gives a strategy the backup callback, a
 * scheduler and a logger, and uninstall stops it.
 */
package com.calnolio.actor.objectbase.backup;

import com.calnolio.actor.interfaces.Logger;
import com.calnolio.actor.interfaces.TaskScheduler;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.objectbase.ObjectbaseException;
import com.calnolio.objectbase.WriteChannelOptions;

import java.io.IOException;

@EnhancedBySuperJava
public interface BackupStrategy {

    @FunctionalInterface
    @EnhancedBySuperJava
    interface BackupMethod {
        /**
         * Gets a revision count and the write-channel options that the strategy picks for this
         * backup.
         */
        void updateBackup(int revisionsInRam, WriteChannelOptions options) throws IOException, ObjectbaseException,
                InterruptedException;
    }

    void install(BackupMethod backupMethod, TaskScheduler scheduler, Logger logger);

    void uninstall();
}

package com.calnolio.actor.objectbase.backup;

import com.calnolio.actor.interfaces.Logger;
import com.calnolio.actor.interfaces.TaskScheduler;
import com.calnolio.actor.timer.TimerId;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.time.Instant;
import com.calnolio.base.time.LocalTime;
import com.calnolio.log.records.LogRecord;
import com.calnolio.objectbase.ObjectbaseException;
import com.calnolio.objectbase.WriteChannelOptions;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A backup strategy that backups an objectbase at fixed times.<br>
 * For example one can backup the objectbase at twelve o'clock
 * and at two o'clock in the afternoon.<br>
 * The Actor will probably not be able to backup the objectbase exactly at the given times.
 * If the last backup was not exactly backed up at the given time, the next backup will be done at the next fixed time after that one.<br>
 *
 * @see WriteChannelOptions
 */
@EnhancedBySuperJava
public final class FixedTimesBackupStrategy implements BackupStrategy {
    private final IList<LocalTime> times;
    private final int revision;
    private final @Nullable WriteChannelOptions options;
    private int nextIndex;
    private TaskScheduler scheduler;
    private BackupStrategy.BackupMethod backupMethod;
    private Logger logger;
    private static final int SECONDS_PER_DAY = 60 * 60 * 24;
    private TimerId scheduledTimer;

    /**
     * Create a strategy that backups the objectbase at given fixed times
     *
     * @param times    objectbase is backed up at these times
     * @param revision passed on to the backup method with each backup
     * @param options  copied with a random channel id for each backup; if null, default options are used
     *
     * @throws NullPointerException if <code>times</code> is null
     */
    public FixedTimesBackupStrategy(@NotNull IList<LocalTime> times, int revision, @Nullable WriteChannelOptions options) {
        // Times are sorted ascending, because the index walk assumes order. An empty list makes
        // the first scheduleNext call fail on times.get.
        this.times = IList.ofAll(times.sorted(Comparator.naturalOrder()));
        this.revision = revision;
        this.options = options;
    }

    @Override
    public void install(BackupStrategy.BackupMethod backupMethod, TaskScheduler scheduler, Logger logger) {
        this.scheduler = scheduler;
        this.backupMethod = backupMethod;
        this.logger = logger;

        LocalTime now = Instant.now().time();
        for (int i = 0; i < times.size(); i++) {
            // If now is later than every time, nextIndex keeps its previous value (0 on a fresh
            // instance). The negative interval then wraps to the next day.
            if (now.compareTo(times.get(i)) <= 0) {
                nextIndex = i;
                break;
            }
        }

        scheduleNext(now);
    }

    @Override
    public void uninstall() {
        // Calling this before install finds no timer and does nothing. Only the most recently
        // scheduled timer is aborted.
        if (scheduledTimer != null) {
            scheduler.abortScheduledTask(scheduledTimer);
        }
    }

    private void runScheduledBackup() {
        // The backup runs before the next time is chosen, so "now" is measured after the backup
        // has finished.
        performBackup();
        advanceToNextTime();
    }

    private void advanceToNextTime() {
        LocalTime now = Instant.now().time();
        boolean foundNext = false;

        // Walks the sorted times as a ring, starting after the entry just run, and checks each
        // entry once. It takes the first one strictly after now, so an entry passed during a long
        // backup is skipped.
        int indexToCheck = nextIndexAfter(nextIndex);
        for (int i = 0; !foundNext && i < times.size(); i++) {
            if (times.get(indexToCheck).isAfter(now)) {
                nextIndex = indexToCheck;
                foundNext = true;
            }

            indexToCheck = nextIndexAfter(indexToCheck);
        }

        // Every time has passed today, so the earliest one is used; scheduleNext adds a day.
        if (!foundNext) {
            nextIndex = 0; // this works even if times.size() == 1
        }

        scheduleNext(now);
    }

    private int nextIndexAfter(int index) {
        if (index == times.size() - 1) {
            return 0;
        } else {
            return index + 1;
        }
    }

    private void scheduleNext(@NotNull LocalTime now) {
        // calculate the time interval to schedule the backup
        long intervalSeconds = now.until(times.get(nextIndex)).total();
        // Example: now 14:00 and target 12:00 gives -7200 s, plus 86400 makes 79200 s (22 h). A
        // target equal to now runs one second later.
        if (intervalSeconds < 0) {
            intervalSeconds += SECONDS_PER_DAY;
        } else if (intervalSeconds == 0) {
            intervalSeconds = 1;
        }
        // runAfter takes milliseconds.
        scheduledTimer = scheduler.runAfter(intervalSeconds * 1000, this::runScheduledBackup);
    }

    private void performBackup() {
        try {
            WriteChannelOptions backupOptions = (options == null) ?
                    WriteChannelOptions.of() : options.copyWithRandomChannelId();
            backupMethod.updateBackup(revision, backupOptions);
        } catch (IOException e) {
            final StringWriter buffer = new StringWriter();
            e.printStackTrace(new PrintWriter(buffer));
            logger.logAdminRecord(LogRecord.Severity.RED_FLAG, "IOException occured while update an objectbase backup!", buffer.toString());
        } catch (ObjectbaseException e) {
            logger.logBug(e);
        } catch (InterruptedException e) {
            logger.logBug(e);
        }
    }
}

package com.calnolio.actor.interfaces;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.log.records.LogRecord;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Logger interface for actors and resources.
 */
@EnhancedBySuperJava
public interface Logger {

    /**
     * Log a single message to the actor log.
     *
     * @param logMessage the message to log.
     */
    Uuid log(String logMessage);

    /**
     * Log a single message of type String. The handed-over Supplier has to be executed and logged.
     *
     * @param logMessage object with a get-method to return the message to log
     */
    Uuid log(Supplier<String> logMessage);

    /**
     * Logs a message with a severity and a category as an administrative record. All three
     * arguments are required.
     */
    Uuid logAdminRecord(@NotNull LogRecord.Severity severity, @NotNull String category, @NotNull String message);

    /**
     * Logs the throwable as a bug. Like the log methods, it returns a Uuid.
     */
    Uuid logBug(Throwable cause);
}

/*
 * Runs tasks once after a delay or repeatedly at an interval, returning a TimerId that
 * abortScheduledTask uses to cancel them.
 */
package com.calnolio.actor.interfaces;

import com.calnolio.actor.timer.TimerId;
import com.calnolio.base.superjava.EnhancedBySuperJava;

@EnhancedBySuperJava
public interface TaskScheduler {
    TimerId schedulePeriodicTask(long intervalMillis, Runnable task);

    TimerId runAfter(long afterMillis, Runnable task);

    void abortScheduledTask(TimerId taskId);
}

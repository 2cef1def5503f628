package com.calnolio.actor.systemactors.stage;

import com.calnolio.actor.annotation.Observe;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.Api;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.observe.ObservePromise;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * A stage statistics API provides statistical data (memory usage, CPU info etc) of a stage instance.<br>
 * <br>
 */
@EnhancedBySuperJava
public interface StageStatisticsApi extends Api {

    /**
     * A scalar value that represents the free memory in bytes currently available to the stage.<br>
     *
     * @return an observable scalar value representing the free memory available to the stage in bytes
     */
    @Observe(1)
    ObservePromise<RLong> freeMemory();

    /**
     * A scalar value that represents the total memory in bytes available to the stage.<br>
     *
     * @return an observable scalar value representing the total memory available to the stage in bytes
     */
    @Observe(2)
    ObservePromise<RLong> totalMemory();

    /**
     * Obtains the maximum memory in bytes the JVM will attempt to use for the stage.<br>
     *
     * @return the maximum memory in bytes the JVM will attempt to use for the stage
     */
    @Query(3)
    Promise<Long> maxMemory();

    /**
     * The number of processor cores available to the stage.<br>
     * This value may change during a particular invocation of this virtual machine.<br>
     *
     * @return the number of processor cores available to the stage
     */
    @Query(4)
    Promise<Integer> cpuCores();

    /**
     * The system load average is the sum of the number of runnable entities queued to the available processors
     * and the number of runnable entities running on the available processors averaged over a period of time.<br>
     * The way in which the load average is calculated is operating system specific but is typically a damped
     * time-dependent average.<br>
     * If the load average is not available, a negative value is returned.<br>
     *
     * @return the system load average or negative value if not available
     */
    @Observe(5)
    ObservePromise<RDouble> systemLoadAverage();
}

package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.Command;
import com.calnolio.actor.annotation.Query;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.async.Promise;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * The API of the example's actor.
 */
@ActorApiId(vendorId = 4242, classId = 10)
@EnhancedBySuperJava
public interface CalculatorApi extends ActorApi {

    /**
     * Each call makes a new proxy object for the address. Nothing here checks that an actor is
     * running there.
     */
    static CalculatorApi of(final ActorAddress address) {
        return new _CalculatorApiProxy(address);
    }

    /**
     * @return the quotient; fails with BAD_REQUEST for a divisor of 0
     */
    @Query(1)
    Promise<Integer> divide(int dividend, int divisor);

    /**
     * Adds the value to the running total.
     *
     * @return the new total
     */
    @Command(2)
    Promise<Integer> add(int value);
}

/*
 * Calculator is an actor that divides two ints and keeps a running total that add grows.
 * loadOperations binds each operation id to a handler. The handler reads the arguments in the
 * order the proxy writes them, runs the method and writes the Integer result back.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * The example's actor; {@link #loadOperations} is written by hand as SuperJava would.
 */
@EnhancedBySuperJava
public final class Calculator extends Actor implements CalculatorApi {
    /**
     * Shared by every add call on this actor, so the total grows across calls; int addition wraps
     * past Integer.MAX_VALUE.
     */
    private int total;

    public Calculator(final ActorAddress address) {
        super(address, "calculator");
    }

    @Override
    public Promise<Integer> divide(final int dividend, final int divisor) {
        // A zero divisor gives a failed promise with a bad-request failure, where dividend / 0
        // would throw ArithmeticException.
        if (divisor == 0) {
            return Promise.failed(Failure.badRequest("Division of " + dividend + " by zero"));
        }
        // Integer division truncates toward zero: 84 / 4 gives 21, and -7 / 2 gives -3.
        return Promise.of(dividend / divisor);
    }

    @Override
    public Promise<Integer> add(final int value) {
        total += value;
        return Promise.of(total);
    }

    @Override
    protected Promise<?> loadOperations(final ActorApiContext context) {
        // The ids must match those used by _CalculatorApiProxy, and the reads must follow its
        // write order: divide reads the dividend, then the divisor.
        return promiseOfAll(IList.of(
            context.injectOperation("4242,10/1", r -> CallResult.of(divide(r.readInt(), r.readInt()), (out, w) -> w.writeInt(out))),
            context.injectOperation("4242,10/2", r -> CallResult.of(add(r.readInt()), (out, w) -> w.writeInt(out)))));
    }
}

/*
 * Client-side CalculatorApi: each method sends a call under the same operation id that Calculator
 * registers. It writes the arguments in the order the actor reads them and decodes the reply with
 * readInt.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.AbstractActorApiProxy;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.superjava.GeneratedBySuperJava;

/**
 * The proxy of {@link CalculatorApi}, written by hand as SuperJava would.
 */
@GeneratedBySuperJava
public final class _CalculatorApiProxy extends AbstractActorApiProxy implements CalculatorApi {

    public _CalculatorApiProxy(final ActorAddress targetAddress) {
        super(targetAddress);
    }

    @Override
    public Promise<Integer> divide(final int dividend, final int divisor) {
        // The dividend is written before the divisor, matching the two reads in Calculator.
        return call("4242,10/1", w -> w.writeInt(dividend).writeInt(divisor), ValueReader::readInt);
    }

    @Override
    public Promise<Integer> add(final int value) {
        return call("4242,10/2", w -> w.writeInt(value), ValueReader::readInt);
    }
}

package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Result;
import com.calnolio.actor_stage.Stage;

/**
 * Starts the stage and a calculator actor, calls it through its proxy, prints what came back and shuts down.
 */
public final class Example {
    private Example() {
    }

    /**
     * @param args the dividend and the divisor; 84 and 4 if none are given
     */
    public static void main(final String[] args) {
        final int dividend = args.length > 0 ? Integer.parseInt(args[0]) : 84;
        final int divisor = args.length > 1 ? Integer.parseInt(args[1]) : 4;
        final Stage stage = Stage.provider();
        final ActorAddress address = ActorAddress.of("calculator");
        stage.waitFor(stage.start(new Calculator(address))).value();

        final CalculatorApi calculator = CalculatorApi.of(address);
        System.out.println(dividend + " / " + divisor + " = " + stage.waitFor(calculator.divide(dividend, divisor)).value());
        stage.waitFor(calculator.add(dividend));
        System.out.println("total after adding " + dividend + " and " + divisor + " = " + stage.waitFor(calculator.add(divisor)).value());

        final Result<Integer> failed = stage.waitFor(calculator.divide(dividend, 0));
        final Failure failure = failed.failure();
        System.out.println(dividend + " / 0 failed: " + failure.reason() + " (" + failure.reason().httpStatusCode() + "): " + failure.message());

        stage.shutdown();
    }
}

/*
 * Starts one Calculator at a fixed address and calls it through CalculatorApi proxies, checking
 * answers, the running total kept by add, and how each failure reaches the caller. Expected
 * reasons: BAD_REQUEST raised by the actor; NOT_FOUND for an unknown, stopped or unsupported
 * target; CONNECTION_LOST for a remote stage alias; CONFLICT for starting an address twice.
 */
package com.calnolio.actor.example;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Result;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.calnolio.actor.example.Probes.STAGE;
import static com.calnolio.actor.example.Probes.result;
import static com.calnolio.actor.example.Probes.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Job 3: an actor started on the stage answers through its proxy.
 */
class StageCallTest {
    /**
     * Shared by all tests of the class, so the calculator's state carries across calls.
     */
    private static final ActorAddress ADDRESS = ActorAddress.of("calculator", "call-test");

    @BeforeAll
    static void startCalculator() {
        value(STAGE.start(new Calculator(ADDRESS)));
    }

    @Test
    void queryAndCommandAnswerWithTheirResult() {
        final CalculatorApi calculator = CalculatorApi.of(ADDRESS);
        assertEquals(21, value(calculator.divide(84, 4)));
        // add keeps a running total: 5, then 5 + 7 = 12.
        assertEquals(5, value(calculator.add(5)));
        assertEquals(12, value(calculator.add(7)));
    }

    @Test
    void failuresReachTheCaller() {
        final Failure failure = result(CalculatorApi.of(ADDRESS).divide(1, 0)).failure();
        assertEquals(Failure.BasicReason.BAD_REQUEST, failure.reason());
        assertEquals("Division of 1 by zero", failure.message());

        assertEquals(Failure.BasicReason.NOT_FOUND, result(CalculatorApi.of(ActorAddress.of("nobody")).divide(1, 1)).failure().reason());
        // A probe proxy aimed at the calculator with code "99", which the calculator does not
        // answer, so the call fails with NOT_FOUND.
        assertEquals(Failure.BasicReason.NOT_FOUND, result(new _ProbeApiProxy(ADDRESS).callCode("99")).failure().reason());
        assertEquals(Failure.BasicReason.CONNECTION_LOST,
            result(CalculatorApi.of(ADDRESS.withRemoteStageAlias("elsewhere")).divide(1, 1)).failure().reason());
        // ADDRESS is already running from startCalculator, so a second start conflicts.
        assertEquals(Failure.BasicReason.CONFLICT, result(STAGE.start(new Calculator(ADDRESS))).failure().reason());
    }

    @Test
    void aStoppedActorIsGone() {
        final ActorAddress address = ActorAddress.of("calculator", "stopped");
        value(STAGE.start(new Calculator(address)));
        value(STAGE.stop(address));
        final Result<Integer> result = result(CalculatorApi.of(address).add(1));
        assertEquals(Failure.BasicReason.NOT_FOUND, result.failure().reason());
        // Stopping an address that is no longer running fails with NOT_FOUND as well.
        assertEquals(Failure.BasicReason.NOT_FOUND, result(STAGE.stop(address)).failure().reason());
    }
}

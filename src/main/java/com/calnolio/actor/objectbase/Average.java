package com.calnolio.actor.objectbase;

import com.calnolio.base.superjava.EnhancedBySuperJava;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public interface Average {
    /**
     * Declared non-null, as is getAverage.
     */
    @NotNull Long getCurrentValue();

    /**
     * Returns the average as a {@link Double}.
     * @return the average value.
     */
    @NotNull Double getAverage();
}

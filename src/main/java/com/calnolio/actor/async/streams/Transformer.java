package com.calnolio.actor.async.streams;

import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Interface visible to the outer world, defining what a transformer has to do.
 * 
 * @param <INPUT>  input type
 * @param <OUTPUT> output type
 */
@EnhancedBySuperJava
public interface Transformer<INPUT, OUTPUT> extends Subscriber<INPUT>, Publisher<OUTPUT> {

}

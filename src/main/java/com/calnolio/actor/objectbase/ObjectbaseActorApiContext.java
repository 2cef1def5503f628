package com.calnolio.actor.objectbase;

import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * Special {@link ActorApiContext} that allows to register
 * read and write special methods
 */
@EnhancedBySuperJava
public interface ObjectbaseActorApiContext extends ActorApiContext {

	/**
	 * Call while loading the operations to register a write call.
	 */
	Promise<Void> injectWriteOperation(String operationId, IoFunction<ArgsReader, CallResult<?>> operation);

	/**
	 * Call while loading the operations to register a read call.
	 */
	Promise<Void> injectReadOperation(String operationId, IoFunction<ArgsReader, CallResult<?>> operation);
}

/**
 * Declares what this module depends on, which packages it exports, openly or only to named
 * modules, and the services it uses and provides.
 */
module com.calnolio.actor {
	requires com.calnolio.base;
	requires com.calnolio.file;
	requires com.calnolio.log;
	requires com.calnolio.objectbase;
	// A static requirement is needed only at compile time, so the annotations may be absent at run
	// time.
	requires static org.jetbrains.annotations;
	
	requires java.sql;
	
	
	exports com.calnolio.actor;
	exports com.calnolio.actor.annotation;
	exports com.calnolio.actor.async;
	exports com.calnolio.actor.underthehood;
	exports com.calnolio.actor.systemactors.stage;
	exports com.calnolio.actor.systemactors.log;
	// These integration packages are visible only to the listed stage and test framework modules.
	exports com.calnolio.actor._stageintegration to com.calnolio.actor_stage, com.calnolio.actor_testframework;
	exports com.calnolio.actor.async._stageintegration to com.calnolio.actor_stage, com.calnolio.actor_testframework;
	
	exports com.calnolio.actor.timer;
	
	exports com.calnolio.actor.objectbase;
	exports com.calnolio.actor.objectbase.observer.api;
	exports com.calnolio.actor.objectbase.observer.api.data;
	exports com.calnolio.actor.objectbase.observer.registry;
	//this is a whitelist
	exports com.calnolio.actor.objectbase.observer._impl to com.calnolio.actor_stage;
	
	exports com.calnolio.actor.objectbase.backup;
	
	
	
	exports com.calnolio.actor.worker;
	
	exports com.calnolio.actor.api;
	exports com.calnolio.actor.binding;
	exports com.calnolio.actor.interfaces;
	
	exports com.calnolio.actor.async.observe;
	exports com.calnolio.actor.async.streams;
	exports com.calnolio.actor.async.streams.binary;
	
	
	
	exports com.calnolio.actor.underthehood.reader;
	exports com.calnolio.actor.underthehood.writer;
	
	// This clause lets code in this module look up StageAccess implementations through
	// ServiceLoader.
	uses com.calnolio.actor._stageintegration.StageAccess;
	
	
	exports com.calnolio.actor.async.streams.sql;
	
	// Each listed agent is offered as a ScottysAgent service, and this is how the beam framework
	// can find the definitions registered above.
	provides com.calnolio.base.scotty.underthehood.ScottysAgent with
		com.calnolio.actor.objectbase.observer.api.data._ScottysAgent,  
		com.calnolio.actor._ScottysAgent, 
		com.calnolio.actor.binding._ScottysAgent, 
		com.calnolio.actor.async._ScottysAgent, 
		com.calnolio.actor.underthehood._ScottysAgent,
		com.calnolio.actor.objectbase.observer.registry._ScottysAgent;
	
}

package com.calnolio.actor.objectbase;

import com.calnolio.actor.annotation.ActorApiId;
import com.calnolio.actor.annotation.SubApi;
import com.calnolio.actor.api.ActorApi;
import com.calnolio.actor.objectbase.observer.api.ObjectbaseObserverApi;
import com.calnolio.base.superjava.EnhancedBySuperJava;

/**
 * The Api interface implemented by {@link ObjectbaseActor}
 */
@ActorApiId(vendorId = 779, classId = 4891)
@EnhancedBySuperJava
public interface ObjectbaseActorApi extends ActorApi {

	/**
	 * Access to the sub api for observing an objectbase.
	 *
	 * @return the objectbase observer
	 */
	@SubApi(ObjectbaseObserverApi.SUB_API_ID)
	ObjectbaseObserverApi observer();

	/**
	 * Access to the sub api for statistics.
	 *
	 * @return the statistics observer
	 */
	@SubApi(ObjectbaseStatisticsApi.SUB_API_ID)
	ObjectbaseStatisticsApi statistics();
}

/*
 * Pairs one subscriber with register and unregister on the default EventBus, using a flag so
 * repeated enable or disable calls do nothing; getInstance builds a new, separate wrapper on each
 * call.
 */
package com.prirator.android.mt.teacher.activity.base;

import de.greenrobot.event.EventBus;

/**
 * 消息总线注册
 */

public class EventBusConfig {

	/** 消息总线注册 */
	private boolean EVENTBUS_OPEN;
	
	private Object object;
	
	private EventBusConfig(Object object) {
		this.object = object;
	}
	
	public static EventBusConfig getInstance(Object object){
		return new EventBusConfig(object);
	}

	public void enable(){
		if (EVENTBUS_OPEN==false) {
			EventBus.getDefault().register(object);
			EVENTBUS_OPEN = true;
		}
	}
	
	public void disable(){
		if (EVENTBUS_OPEN) {
			EventBus.getDefault().unregister(object);
			EVENTBUS_OPEN = false;
		}
	}

}

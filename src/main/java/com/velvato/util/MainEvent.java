/*
 * Carries a string tag and an arbitrary payload object as one event.
 */
package com.velvato.util;

/**
 * 主Activity事件消息
 */
public class MainEvent {
	
	public String tag;
	
	public Object object;
	
	public MainEvent(String tag, Object object) {
		this.tag = tag;
		this.object = object;
	}
	
}

/*
 * Gives model classes a shared Serializable and Cloneable base with a shallow clone and the
 * INT_NULL marker that means "not set".
 */
package com.socket.scsfamily.common.base;

import java.io.Serializable;

/**
 * 基础Modle
 * 
 * 
 */
public abstract class BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** int类型默认值 **/
	public static final int INT_NULL = -1;

	/**
	 * 浅度克隆
	 * 
	 */
	@Override
	public BaseModel clone() {

		Object model = null;

		try {
			// The copy is shallow: object fields are shared with the original. Because this class
			// implements Cloneable, the call does not throw for subclasses.
			model = super.clone();

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return (BaseModel) model;
	}

}

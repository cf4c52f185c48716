/*
 * Holds the name of the custom permission used for push messages.
 */
package com.socket.scsfamily;

public final class Manifest {

	public static final class permission {

		public static final String JPUSH_MESSAGE = "com.socket.scsfamily.permission.JPUSH_MESSAGE";

	}

}

/*
 * Timeout raised while waiting for a host's response. Because it extends SocketTimeoutException,
 * code that catches socket timeouts or IOException also catches it. It records the Host that was
 * waited on and how long the wait lasted, as both were passed by the thrower.
 */
package com.socket.scsfamily.common.exception;

import com.socket.scsfamily.common.entity.Host;

import java.net.SocketTimeoutException;

/**
 * 等待响应超时
 *
 */
public class WaitDataTimeoutException extends SocketTimeoutException {
	private static final long serialVersionUID = 1L;
	private Host host;
	/**
	 * The unit is whatever the thrower passes; it stays 0 with the no-argument or message
	 * constructor.
	 */
	private int waitingTime;

	public WaitDataTimeoutException(Host host, int waitingTime) {
		this.host = host;
		this.waitingTime = waitingTime;
	}

	public WaitDataTimeoutException(Host host, int waitingTime,
			String detailMessage) {
		super(detailMessage);
		this.host = host;
		this.waitingTime = waitingTime;
	}

	public WaitDataTimeoutException() {
	}

	public WaitDataTimeoutException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * @return the host
	 */
	public Host getHost() {
		return host;
	}

	/**
	 * @param host
	 *            the host to set
	 */
	public void setHost(Host host) {
		this.host = host;
	}

	/**
	 * @return the waitingTime
	 */
	public int getWaitingTime() {
		return waitingTime;
	}

	/**
	 * @param waitingTime
	 *            the waitingTime to set
	 */
	public void setWaitingTime(int waitingTime) {
		this.waitingTime = waitingTime;
	}

}

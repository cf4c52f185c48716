/*
 * Checked exception for a host connection refused because of a wrong port password; the Host it
 * concerns is set by the Host constructor or setHost and is otherwise null.
 */
package com.socket.scsfamily.common.exception;

import com.socket.scsfamily.common.entity.Host;

/**
 * 主机连接端口密码错误
 *
 */
public class TcpWrongPwdException extends Exception {
	private static final long serialVersionUID = 1L;
	private Host host;

	public TcpWrongPwdException(Host host) {
		this.host = host;
	}

	public TcpWrongPwdException() {
	}

	public TcpWrongPwdException(String detailMessage) {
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

}

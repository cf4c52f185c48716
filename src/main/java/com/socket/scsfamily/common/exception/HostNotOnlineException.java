/*
 * Checked exception for a host that has no established connection; it can carry the Host it
 * concerns so the catcher can see which one failed.
 */
package com.socket.scsfamily.common.exception;

import com.socket.scsfamily.common.entity.Host;

/**
 * 主机不在线（未跟主机成功建立连接）
 *
 */
public class HostNotOnlineException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null when the no-argument or message constructor is used, until setHost supplies one.
	 */
	private Host host;

	public HostNotOnlineException(Host host) {
		this.host = host;
	}

	public HostNotOnlineException() {
	}

	public HostNotOnlineException(String detailMessage) {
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

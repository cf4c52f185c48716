/*
 * Holds the connection type a command used, reported back to the caller; it stays
 * CONNECTION_TYPE_NONE until a sender sets it, as UDPConn.send does.
 */
package com.socket.scsfamily.common.protocol;

/**
 * 用于保存命令执行时输出的参数
 * 
 */
public class CommandOutputParam {

	public static final int	CONNECTION_TYPE_NONE	= -1;	
	public static final int	CONNECTION_TYPE_TCP_IP	= 0;		
	public static final int	CONNECTION_TYPE_TCP_DOMAIN	= 1;	
	public static final int	CONNECTION_TYPE_UDP	= 2;		
	private int	connectionType	= CONNECTION_TYPE_NONE;

	/**
	 * 命令执行时使用的连接类型
	 * @return
	 */
	public int getConnectionType() {
		return connectionType;	
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}	
}

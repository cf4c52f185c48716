/*
 * Response packet: a Packet whose two head bytes are set from SCSProtocol.RESPONSE_DATA_HEAD.
 */
package com.socket.scsfamily.common.protocol;

/**
 * 响应指令类
 * 
 */
public class RespPacket extends Packet {
	private static final long serialVersionUID = 1L;
	public RespPacket() {
		super();
		this.setHead1(SCSProtocol.RESPONSE_DATA_HEAD[0]);
		this.setHead2(SCSProtocol.RESPONSE_DATA_HEAD[1]);
	}
}

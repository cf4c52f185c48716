/*
 * Request packet sent to a host: it stamps the request head bytes and carries the target Host,
 * request time and response. Its checksum is always derived from the current fields rather than
 * stored.
 */
package com.socket.scsfamily.common.protocol;

import com.socket.scsfamily.common.entity.Host;

/**
 * 请求类型的指令<br/>
 * 所有请求类型的指令均需继承该类
 * 
 */
public class ReqPacket extends Packet {
	private static final long serialVersionUID = 1L;

	/** 命令发送到主机的时间   */
	private long	requestTime;
	/** 该命令接受到的数据 */
	private RespPacket	responseData;
	/** 是否需要忽略响应  */
	private boolean isIgnoreResponse = true;
	/**
	 * The Host constructor stores the reference it is given, while setHost stores host.clone().
	 */
	private Host host;
	
	public ReqPacket() {
		super();
		this.setHead1(SCSProtocol.REQUEST_DATA_HEAD[0]);
		this.setHead2(SCSProtocol.REQUEST_DATA_HEAD[1]);
	}
	
	public ReqPacket(Host host) {
		this();
		this.host = host;
	}
	
	public long getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}
	public RespPacket getResponseData() {
		return responseData;
	}
	public void setResponseData(RespPacket responseData) {
		this.responseData = responseData;
	}

	public boolean isIgnoreResponse() {
		return isIgnoreResponse;
	}

	public void setIgnoreResponse(boolean isIgnoreResponse) {
		this.isIgnoreResponse = isIgnoreResponse;
	}

	public Host getHost() {
		return host;
	}

	public void setHost(Host host) {
		this.host = host.clone();
	}
	
	@Override
	public byte getSum() {
		// Because the sum is regenerated on every call, changes to data or length made after
		// construction are reflected.
		super.setSum(Packet.generateSum(this));	//每次获取时均重新生成校验码
		return super.getSum();
	}
	@Override
	public void setSum(byte sum) {
		//禁止设置校验码，因为该sum会在getSum()时重新生成
	}
	
}

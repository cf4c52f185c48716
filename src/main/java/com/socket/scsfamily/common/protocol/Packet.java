/*
 * Models one frame of the host protocol as separate header bytes plus a data payload, and
 * serializes it for stream or UDP sending. The plain layout is two head bytes, type1, type2_count,
 * code, com, two length bytes, data, checksum and two ending bytes, so 11 bytes plus the data. The
 * UDP form inserts the 4-byte host IPv4 address after the length bytes, raises the length by 4 and
 * adds the address to the checksum. Subclasses set the head bytes; a request gets a freshly
 * computed checksum, while any other packet keeps the one it carries.
 */
package com.socket.scsfamily.common.protocol;

import com.socket.scsfamily.common.utils.NumberUtil;

import java.io.Serializable;
import java.util.Arrays;

public abstract class Packet implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte head1;
	private byte head2;
	/**
	 * type1 defaults here, and the constructor sets code and the two ending bytes, so only the
	 * heads, type2_count, com, length and data vary per packet.
	 */
	private byte type1 = SCSProtocol.TYPE_1ST_BYTE;
	private byte type2_count;
	private byte code;
	private byte com;
	private byte length1;
	private byte length2;
	/**
	 * Must be set before serializing or summing, because toByteArray, toUDPByteArray and both
	 * checksum methods read data.length.
	 */
	private byte[] data;
	private byte sum;
	private byte end1;
	private byte end2;
	
	public Packet(){
		code = SCSProtocol.CODE;
		end1 = SCSProtocol.ENDING_CODE[0];
		end2 = SCSProtocol.ENDING_CODE[1];
	}
	
	protected void setHead1(byte head1) {
		this.head1 = head1;
	}
	protected void setHead2(byte head2) {
		this.head2 = head2;
	}
	
	public byte getHead1() {
		return head1;
	}
	public byte getHead2() {
		return head2;
	}
	public byte getType1() {
		return type1;
	}
	public byte getType2_count() {
		return type2_count;
	}
	public void setType2_count(byte type2_count) {
		this.type2_count = type2_count;
	}
	public void setType1(byte type1) {
		this.type1 = type1;
	}
	public byte getCode() {
		return code;
	}
	public void setCode(byte code) {
		this.code = code;
	}
	public byte getCom() {
		return com;
	}
	public void setCom(byte com) {
		this.com = com;
	}

	/**
	 * Combines length1 and length2 through NumberUtil, which defines their byte order.
	 */
	public int getLength() {
		return NumberUtil.byteArrayToInt(new byte[]{length1,length2}, 0, 2);
	}
	
	/**
	 * Low byte of the UDP length. For example, a length of 300 gives a UDP length of 304, so this
	 * returns 48 and getUDPLength2 returns 1.
	 */
	public byte getUDPLength1() {
		int udpLength = this.getUDPLength();
		return (byte)udpLength;
	}
	
	public byte getUDPLength2() {
		int udpLength = this.getUDPLength();
		return (byte)(udpLength >> 8);
	}
	
	/**
	 * The extra 4 counts the IPv4 address bytes that the UDP form inserts before the data.
	 */
	public int getUDPLength() {
		return this.getLength() + 4;
	}
	
	public void setLength1(byte length1) {
		this.length1 = length1;
	}
	public byte getLength2() {
		return length2;
	}
	public void setLength2(byte length2) {
		this.length2 = length2;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public byte getSum() {
		return sum;
	}
	public void setSum(byte sum) {
		this.sum = sum;
	}
	public byte getEnd1() {
		return end1;
	}
	public byte getEnd2() {
		return end2;
	}

	/**
	 * 输出该命令对应的字节数组
	 * @return
	 */
	public byte[] toByteArray(){
		// For example, 3 data bytes give a 14-byte frame: data at offsets 8 to 10, checksum at 11,
		// ending bytes at 12 and 13.
		byte[] protocolData = new byte[11 + data.length];
		protocolData[0] = head1;
		protocolData[1] = head2;
		protocolData[2] = type1;
		protocolData[3] = type2_count;
		protocolData[4] = code;
		protocolData[5] = com;
		protocolData[6] = length1;
		protocolData[7] = length2;
		for(int i=0; i<data.length; i++){
			protocolData[i + 8] = data[i];
		}
		if(this instanceof ReqPacket) {	//如果是请求命令，自动生成校验和，否则使用指令本来的校验码
			protocolData[data.length + 8] = generateSum(this);
		} else {
			protocolData[data.length + 8] = sum;
		}		
		protocolData[data.length + 8 + 1] = end1;
		protocolData[data.length + 8 + 2] = end2;
		return protocolData;
	}
	
	public byte[] toUDPByteArray(String ip) {
		
		// Splits on a literal dot and needs exactly four parts. A non-numeric part makes
		// Integer.valueOf throw NumberFormatException, and byteValue keeps the low 8 bits, so
		// "192" becomes -64 with the same bit pattern.
		String[] ipStrNums = ip.split("\\.");
		if(ipStrNums.length != 4) {
			throw new IllegalArgumentException("ip string invalid! ip=" + ip);
		}
		
		byte[] ipNums = new byte[4];
		for(int i=0; i<ipStrNums.length; i++) {
			ipNums[i] = Integer.valueOf(ipStrNums[i]).byteValue();
		}
		
		return toUDPByteArray(ipNums);
	}
	
	/**
	 * 输出该命令对应的UDP字节数组
	 * 
	 * @param ip 命令对应的主机ip，数组长度为4
	 * @return
	 */
	public byte[] toUDPByteArray(byte[] ip) {
		
		// For example, 3 data bytes give 18 bytes: the address is at offsets 8 to 11, data at 12
		// to 14, checksum at 15 and ending bytes at 16 and 17.
		byte[] protocolData = new byte[15 + data.length];
		protocolData[0] = head1;
		protocolData[1] = head2;
		protocolData[2] = type1;
		protocolData[3] = type2_count;
		protocolData[4] = code;
		protocolData[5] = com;
	    int length = getUDPLength();
	    // Writes the UDP length low byte first, the same order getUDPLength1 and getUDPLength2
	    // feed into the checksum.
	    protocolData[6] = (byte)length;
	    protocolData[7] = (byte)(length >> 8); 
	    // A wrong address length throws before anything is returned, so no partial frame escapes.
	    if(ip.length != 4){
	    	throw new IllegalArgumentException("ip invalid! ip=" + ip);	    	
	    }
		for(int i=0; i<ip.length; i++){
			protocolData[i + 8] = ip[i];
		}
		for(int i=0; i<data.length; i++){
			protocolData[i + 12] = data[i];
		}
		if(this instanceof ReqPacket) {	//如果是请求命令，自动生成校验和，否则使用指令本来的校验码
			protocolData[data.length + 12] = generateUDPSum(this, ip);
		} else {
			protocolData[data.length + 12] = sum;
		}
		protocolData[data.length + 12 + 1] = end1;
		protocolData[data.length + 12 + 2] = end2;
		return protocolData;
	}
	
	/**
	 * Uses the same five fields as equals, so equal packets hash alike; data, length, code and
	 * checksum are ignored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + com;
		result = prime * result + head1;
		result = prime * result + head2;
		result = prime * result + type1;
		result = prime * result + type2_count;
		return result;
	}
	
	/**
	 * Two packets of the same class with the same com, heads, type1 and type2_count are equal even
	 * if their payloads differ, which matters when packets are used as map or set keys.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Packet other = (Packet) obj;
		if (com != other.com)
			return false;
		if (head1 != other.head1)
			return false;
		if (head2 != other.head2)
			return false;
		if (type1 != other.type1)
			return false;
		if (type2_count != other.type2_count)
			return false;
		return true;
	}

	/**
	 * Byte addition wraps modulo 256, and the head and ending bytes are not included. For example,
	 * if the fields and data add up to 200, adding 'i' (105) gives 305, which is stored as 49.
	 */
	public static byte generateSum(Packet command) {
		byte sum = 0;
		sum += command.type1;
		sum += command.type2_count;
		sum += command.code;
		sum += command.com;
		sum += command.length1;
		sum += command.length2;
		for(int i=0; i<command.data.length; i++){
			sum += command.data[i];
		}		
		sum += (int)'i';	//加上固定值
		return sum;
	}
	
	/**
	 * Parses the dotted address the same way toUDPByteArray(String) does, then delegates to the
	 * byte-array variant.
	 */
	public static byte generateUDPSum(Packet command, String ip) {
		
        String[] ipStrNums = ip.split("\\.");
        if(ipStrNums.length != 4) {
                throw new IllegalArgumentException("ip string invalid! ip=" + ip);
        }
        
        byte[] ipNums = new byte[4];
        for(int i=0; i<ipStrNums.length; i++) {
                ipNums[i] = Integer.valueOf(ipStrNums[i]).byteValue();
        }
        
        return generateUDPSum(command, ipNums);
	}
	
	/**
	 * 用于生成UDP命令校验和
	 * @param command 需要生成校验字节的命令
	 * @param ip 需要发送到的主机ip，数组长度为4
	 * @return
	 */
	public static byte generateUDPSum(Packet command, byte[] ip) {
		// Same wrapping sum as generateSum, but it uses the UDP length bytes instead of length1
		// and length2, and it adds the four address bytes.
		byte sum = 0;
		sum += command.type1;
		sum += command.type2_count;
		sum += command.code;
		sum += command.com;
		sum += command.getUDPLength1();
		sum += command.getUDPLength2();
		for(int i=0; i<command.data.length; i++){
			sum += command.data[i];
		}
	    if(ip.length != 4){
	    	throw new IllegalArgumentException("ip invalid! ip=" + ip);	    	
	    }	    
		for(int i=0; i<ip.length; i++){
			sum += ip[i];
		}
		sum += (int)'i';	//加上固定值
		return sum;
	}
	
	/**
	 * Compares only com and type2_count, ignoring the head bytes and the class, so a request can
	 * match its response even though equals would treat them as different.
	 */
	public boolean isMatched(Packet packet) {
		return this.getCom() == packet.getCom()
				&& this.getType2_count() == packet.getType2_count();
	}

	@Override
	public String toString() {
		return "Command [head1=" + head1 + ", head2=" + head2 + ", type1=" + type1 
				+ ", type2_count=" + type2_count + ", com=" + com + ", length="
				+ this.getLength() + ", data=" + Arrays.toString(data) + ", check=" + sum + ", end1="
				+ end1 + ", end2=" + end2 + "]";
	}
}

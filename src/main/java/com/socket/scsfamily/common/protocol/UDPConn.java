/*
 * Sends request packets and raw byte arrays to a host over UDP, opening a new DatagramSocket for
 * each call and closing it in a finally block. send(ReqPacket) resolves the host's address,
 * serializes the packet with that address, and adds the sent byte count to
 * GlobalUtil.totalSendFlow. The overload with a CommandOutputParam records whether UDP carried the
 * command. sendAndReceive sends raw bytes and then waits up to READ_TIMEOUT for one reply
 * datagram.
 */
package com.socket.scsfamily.common.protocol;

import android.util.Log;

import com.socket.scsfamily.common.entity.Host;
import com.socket.scsfamily.common.utils.GlobalUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

class UDPConn {
	
	private static final String	LOG_TAG	= "UDPConn";
	private static final int DEFAULT_PORT	= 65533;
    public static final int    READ_TIMEOUT        = 10000; // ms
	
	/**
	 * A null outputParam just sends. Otherwise the type is set to UDP on success, or to NONE on
	 * IOException before the exception is rethrown.
	 */
	public static void send(ReqPacket command, CommandOutputParam outputParam) throws IOException {
		
		if(outputParam == null) {
			send(command);
		} else {
			try {
				send(command);
				outputParam.setConnectionType(CommandOutputParam.CONNECTION_TYPE_UDP);
			} catch(IOException e) {
				outputParam.setConnectionType(CommandOutputParam.CONNECTION_TYPE_NONE);
				throw e;
			}
		}
	}
	
	/**
	 * 发送指令到主机
	 * @param command 即将发送的指令
	 * @throws IOException 当没有获取到指定的域名时，抛出该异常
	 */
	public static void send(ReqPacket command) throws IOException {
		byte[] protocolData;
		
		Host host = command.getHost();
		Log.d(LOG_TAG, "begin send() udp command:" + command.getCom() + " count:" 
				+ command.getType2_count() + " to " + host);
		String ip = host.getIp();
		boolean isSuccess;
		DatagramSocket socket = new DatagramSocket();
		try {
			InetAddress inetAddress;
			try {
				inetAddress = InetAddress.getByName(ip);
			} catch(UnknownHostException e) {
				throw e;
			}
			isSuccess = inetAddress != null;
			if(isSuccess) {
				// getAddress gives 4 bytes for IPv4. A 16-byte IPv6 address makes toUDPByteArray
				// throw IllegalArgumentException, which the generic catch below logs without
				// rethrowing, so send returns normally.
				byte[] ipNums = inetAddress.getAddress();
				protocolData = command.toUDPByteArray(ipNums);
				DatagramPacket packet = new DatagramPacket(protocolData, protocolData.length, inetAddress, DEFAULT_PORT);
				socket.send(packet);
				GlobalUtil.totalSendFlow += protocolData.length;
				Log.d(LOG_TAG, "successfully send udp command:" + command.getCom() + " count:" + command.getType2_count() + " to host");
			} else {
				throw new IOException();
			}			
		} catch(IOException e) {
			throw e;
		} catch(Exception e) {
			Log.e(LOG_TAG, "send() error occurred !", e);
		} finally {
			socket.close();
		}		
	}
	
	/**
	 * 发送命令到指定的主机，无对应的指令表示
	 * 
	 * @param data 需要发送的命令字节数据
	 * @param host 即将需要发送到的主机
	 */
	static void send(byte[] data, String host) throws IOException {
		// A null or empty host is rejected as UnknownHostException before any socket is opened.
		if(host == null || "".equals(host)) {
			throw new UnknownHostException();
		}
        DatagramSocket socket = new DatagramSocket();
        try {
	        DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(host), DEFAULT_PORT);
	        socket.send(packet);
	        GlobalUtil.totalSendFlow += data.length;
        } finally {
			socket.close();
        }
	}
	
	static byte[] sendAndReceive(byte[] data, String host) throws IOException {
		if(host == null || "".equals(host)) {
			throw new UnknownHostException();
		}
		DatagramPacket packet;
        DatagramSocket socket = new DatagramSocket();
        try {
        	// If no reply arrives within 10 seconds, receive throws SocketTimeoutException, which
        	// is an IOException.
        	socket.setSoTimeout(READ_TIMEOUT);
	        DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName(host), DEFAULT_PORT);
	        socket.send(sendPacket);
	        GlobalUtil.totalSendFlow += data.length;
	        byte[] receiveBuffer = new byte[1024];
	        packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
	        socket.receive(packet);
        } finally {
			socket.close();
        }
        // Returns the whole 1024-byte buffer, not trimmed to the reply length; bytes after the
        // reply stay zero, and a longer datagram is cut at 1024.
        return packet == null ? null : packet.getData();
	}
	
}

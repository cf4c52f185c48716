/*
 * Keeps one shared TCP link to the host and moves framed request and reply packets over it.
 * getOrOpenSocket picks the domain or IP address, opens the socket and, for a domain link, checks
 * the UID and then the password before it starts a ping task and broadcasts that the link is up.
 * Sends write through the same SocketBean, while ReceiveCallable parses replies in receive and
 * hands each valid packet to the current ISocketCallback. When a read or ping fails, the task
 * whose connection is still current clears it, broadcasts the drop and calls getOrOpenSocket
 * again; failed connects start a ConnectTask that retries once a second. getSocketConnImpl must be
 * called first, since it creates the instance and its thread pool.
 */
package com.socket.scsfamily.common.protocol;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.common.entity.Host;
import com.socket.scsfamily.common.exception.HostNotOnlineException;
import com.socket.scsfamily.common.exception.TcpWrongPwdException;
import com.socket.scsfamily.common.utils.GlobalUtil;
import com.socket.scsfamily.common.utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class SocketConn {

	/**
	 * Created lazily by getSocketConnImpl and shared by every caller of it.
	 */
	private static SocketConn mSocketConn;

	private final static String LOG_TAG = "SocketConn";

	private static final int CONNECT_TIMEOUT = 5000;	//连接超时时间
	/**
	 * Set as the socket's SO_TIMEOUT, so a blocking read that gets no data for this long throws
	 * SocketTimeoutException, which ReceiveCallable handles as a dropped link.
	 */
	public static final int READ_TIMEOUT = 10000;		//读取数据超时时间
	/**
	 * PingCallable sends a ping only after this long without any recorded send on the bean.
	 */
	private static final int PING_DISTANCE = 5000;		//5秒ping
	public static final String ACTION_CONNECT_TIME = "com.scsfamily.connect.time";
	public static final String ACTION_CONNECT_TIME_OUT = "com.scsfamily.connect.timeout";

	/**
	 * Read by receive on pool threads while closeConn or setReceiveCallback may change it from
	 * other threads.
	 */
	private volatile ISocketCallback mCallback;
	/**
	 * Created on the first getOrOpenSocket and set back to null by closeConn; the synchronized
	 * methods of this class guard the swap.
	 */
	private SocketBean mSocketBean;
	/**
	 * Runs the ReceiveCallable and PingCallable tasks; getSocketConnImpl replaces it once it has
	 * been shut down.
	 */
	private ExecutorService mSockectTasks;

	private SocketConn() {
	}

	/**
	 * Replaces a missing or shut-down pool, so a call after closeConn works again, and overwrites
	 * the callback each time, so the last caller gets the parsed packets.
	 */
	public static SocketConn getSocketConnImpl(ISocketCallback callback) {

		if (mSocketConn == null) {
			mSocketConn = new SocketConn();
		}
		if (mSocketConn.mSockectTasks == null || mSocketConn.mSockectTasks.isShutdown()) {
			mSocketConn.mSockectTasks = Executors.newCachedThreadPool();
		}
		mSocketConn.mCallback = callback;

		return mSocketConn;
	}

	public void setReceiveCallback(ISocketCallback callback) {
		mCallback = callback;
	}

	/**
	 * A null or empty address fails with UnknownHostException before any network access; otherwise
	 * the read timeout is set before connecting, so it covers every later read on the socket.
	 */
	private Socket connect(String hostAddr, int port) throws IOException {

		Socket socket = new Socket();

		try {
			if (hostAddr == null || "".equals(hostAddr)) {
				throw new UnknownHostException();
			} else {
				InetSocketAddress sockaddr = new InetSocketAddress(hostAddr,
						port);
				socket.setSoTimeout(READ_TIMEOUT);//读取数据超时时间
				socket.connect(sockaddr, CONNECT_TIMEOUT);//连接超时时间

				return socket;
			}
		} catch (IOException e) {
			throw e;
		}

	}
	/**
	 *
	 * 连接分为两种，私网和公网连接：UID非空时连接公网，否则连接私网。
	 * WiFi不可用或公网端口为6188时，直接在异常分支中进行连接。
	 * @param host
	 * @return
	 * @throws IOException
	 */
	private ConnectionBean connect(Host host) throws IOException {
		// Replaced by whichever connect call succeeds; this first Socket object is never
		// connected.
		Socket socket = new Socket();
		int connectionType = 0; //1：公网连接，0：私网连接
		Log.d(LOG_TAG,"appex uid:"+ ApplicationEx.host.getUid());
		try {
			// The try and the catch make the same UID-based choice, so a failed first attempt
			// leads to exactly one identical retry, and a failure there reaches the caller.
			// Example: UID non-empty, WiFi on, domain unreachable: the domain is tried twice, then
			// IOException is thrown.
			if (!Tools.checkWiFiStatus() || host.getDomainPort() == Host.DOMAIN_PORT) {
				throw new IOException();
			}
			// The choice reads the UID of ApplicationEx.host, while the addresses and ports come
			// from the host argument.
			if(!"".equals(ApplicationEx.host.getUid())){
				socket = connect(host.getDomain(), host.getDomainPort());
				connectionType = 1;
			}else {
				socket = connect(host.getIp(), host.getIpPort());
				connectionType = 0;
			}
		} catch (IOException e) {
			//再按UID选择公网或私网连接一次
			if(!"".equals(ApplicationEx.host.getUid())){
				socket = connect(host.getDomain(), host.getDomainPort());
				connectionType = 1;
			}else {
				socket = connect(host.getIp(), host.getIpPort());
				connectionType = 0;
			}
		}

		//公网密码验证在连接成功后
		return new ConnectionBean(socket,connectionType);
	}

	/**
	 * 发送数据使用返回的SocketBean，
	 * 接收数据采用callback的机制（由ISocketCallback实现者在回调方法中处理已经接收的数据）
	 * @return
	 * @throws IOException
	 * @throws HostNotOnlineException
	 */
	public synchronized SocketBean getOrOpenSocket(boolean forceConn, boolean forceReConn, boolean forceConnUid) throws IOException, HostNotOnlineException{

		// Decides between connecting synchronously in this call and only starting background
		// reconnection.
		boolean isNeedConnectNow = false;
		if(mSocketBean == null){
			isNeedConnectNow = true;
			// The new bean has no connection and isNeedConnection true, so the first call always
			// connects here.
			mSocketBean = new SocketBean(ApplicationEx.host,null);
		}else{
			// The domain port stored in preferences overrides the one in ApplicationEx.host.
			// Example: host 8000, preferences 8001: the old socket is closed, the retry thread
			// stopped and the host set to 8001, and since no link and no task remain, the code
			// below connects now.
			int currPort = ApplicationEx.host.getDomainPort();
			int port = ApplicationEx.mSCSSharedPreferences.getDoMainPort();
			if (currPort != port) {
				mSocketBean.stopConnectTask();
				mSocketBean.setConnection(null);     //之前可能有连接上的socket,但不需要了，需要close
				mSocketBean.setNeedConnection(true); //端口有变化，重新连接
				ApplicationEx.host.setDomainPort(port);
				mSocketBean.setHost(ApplicationEx.host);
				Log.d(LOG_TAG, "connect port change :" + ApplicationEx.host.getDomainPort());
			}
			
			// forceConn turns reconnection back on after a failed password had turned it off.
			if(forceConn){
				mSocketBean.setNeedConnection(true);
			}
			Log.d(LOG_TAG,mSocketBean.isConnectTaskAlive()? "6 connect task is alive" : "6 connect task not is alive");
			// Connect now only when there is no link, no ConnectTask already trying and
			// reconnection is allowed; otherwise the else branch below runs.
			if(!isConnected(mSocketBean) && !mSocketBean.isConnectTaskAlive() && mSocketBean.isNeedConnection()){
				Log.d(LOG_TAG, "need to connect");
				isNeedConnectNow = true;
			}
		}
        if(isNeedConnectNow){
			try {
            	// Stops any ConnectTask first, so it does not install a second connection next to
            	// this one.
            	mSocketBean.stopConnectTask();
				Log.d(LOG_TAG,"data socketBean1");
                ConnectionBean connection = connect(ApplicationEx.host);
                Socket socket = connection.getSocket();
                // setConnection closes any previous socket before storing the new one.
                mSocketBean.setConnection(connection);
                try {
                    boolean result = false;

					//公网连接且UID非空时才进行UID验证
					if(!TextUtils.isEmpty(ApplicationEx.host.getUid()) &&  connection.getConnectionType() == 1) {
                    // The reader is started before the UID command is sent, so replies on this
                    // socket are read while up to 20 UID attempts run. An IP link (type 0) skips
                    // both checks and gets no reader or ping task from this method.
                    mSockectTasks.submit(new ReceiveCallable(mSocketBean));
						for (int i = 0; !result && i < 20; i++) {
							result = SCSProtocolService.getInstance().execValidateHostUIDCommand(ApplicationEx.host, 3000, new CommandOutputParam());
						}
					}
                    if(connection.getConnectionType() == 1) {
                        if (!result){
                            try {
                                // The UID was not confirmed: the socket is closed and a background
                                // retry started. This exception and TcpWrongPwdException below are
                                // both caught by the enclosing catch and reach the caller as a
                                // plain IOException.
                                socket.close();
                            } catch (Exception e) {

                            }
                            mSocketBean.startConnectTask();
                            throw new HostNotOnlineException(ApplicationEx.host);
                        }

						result = false;
						for(int i=0;i<20&&!result;i++){
							result = SCSProtocolService.getInstance()
									.execValidateHostPwdCommand(ApplicationEx.host, 3000,
											new CommandOutputParam());
						}
						if(!result){//重试20次后，仍然验证错误密码
							//关闭TCP连接
							try {
								socket.close();
							} catch (Exception e) {
							}
							Log.i(LOG_TAG, "wrong host pwd! close the connection! host:" + ApplicationEx.host);
							// Turns off automatic reconnection, so the startConnectTask in the
							// outer catch does nothing until a later forceConn call.
							mSocketBean.setNeedConnection(false);
							//将这种错误发给上层
							throw new TcpWrongPwdException(ApplicationEx.host);
						}


						// Pinging starts only once the password has been accepted.
						mSockectTasks.submit(new PingCallable(mSocketBean));
						//密码验证成功，通知连接
						connection.setHostPwdPost(true);
						SCSProtocolService.ConnectionInfo conn = new SCSProtocolService.ConnectionInfo();
						conn.setConnected(true);
						conn.setHostPwdPost(true);
                    	Log.i(LOG_TAG, "password is validated");
						conn.setConnectionType(connection.getConnectionType());
						Intent intent = new Intent(ISCSProtocolService.ACTION_CONNECTED_NAME);
						intent.putExtra(ISCSProtocolService.ACTION_CONNECTED_KEY_CONN_INFO, conn);
						ApplicationEx.getInstance().sendBroadcast(intent);
						Log.i(LOG_TAG, "send online broadcast");
                    }
                } catch (Exception e) {
                    // Any failure in validation, including the two exceptions thrown above, closes
                    // the socket and is turned into a new IOException with no message.
                    e.printStackTrace();
                    try {
                        socket.close();
                    } catch (Exception e2) {
                    }
                    throw new IOException();
                }
            }catch(IOException e){
				// With forceReConn the failure is only rethrown and no ConnectTask is started.
				if(!forceReConn){
                	mSocketBean.startConnectTask();
				}
                throw e;
            }
        }else {
			// Starts a ConnectTask if none is running and reconnection is allowed; the bean is
			// returned either way, so callers must check getConnection for null.
			if(!isConnected(mSocketBean))
				mSocketBean.startConnectTask();
		}
		Log.d(LOG_TAG,"data socketBean");
		return mSocketBean;
	}

	public SocketBean getOrOpenSocket() throws IOException, TcpWrongPwdException, HostNotOnlineException {
		return getOrOpenSocket(false,false,false);
	}

	/**
	 * A snapshot; when there is no connection the type keeps ConnectionInfo's default value.
	 */
	public synchronized SCSProtocolService.ConnectionInfo getConnectionInfo(){
		SCSProtocolService.ConnectionInfo conn = new SCSProtocolService.ConnectionInfo();
		conn.setConnected(isConnected(mSocketBean));
		if(mSocketBean != null) {
			ConnectionBean bean = mSocketBean.getConnection();
			if(bean != null) {
				conn.setConnectionType(bean.getConnectionType());
			}
		}
		return conn;
	}

	public synchronized void closeConn() {
		Log.i(LOG_TAG, "Begin close all socket connection!");
		// Cleared first so a packet parsed during shutdown is not handed on.
		setReceiveCallback(null);
		// The connection is dropped before the tasks are interrupted, so they no longer see it as
		// current and neither report the drop nor reconnect.
		if (mSocketBean != null) {
			mSocketBean.setConnection(null);
		}
		mSockectTasks.shutdown();
		// shutdownNow interrupts the running reader and ping tasks, which end through
		// InterruptedException or a closed socket.
		mSockectTasks.shutdownNow();
		try {
			if(mSocketBean!=null){
				// Stops the reconnect thread so it cannot open a new link after shutdown.
				mSocketBean.stopConnectTask();
				ConnectionBean connecitonBean = mSocketBean.getConnection();
				if(connecitonBean!=null && connecitonBean.getSocket()!=null){
					connecitonBean.getSocket().close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "End close all socket connection!");
		}
		finally {
			// Resetting the bean makes the next getOrOpenSocket build a new one and connect from
			// scratch.
			mSocketBean = null;
		}
	}

	public boolean isConnected(SocketBean socketBean){
		ConnectionBean bean;
		return socketBean != null && (bean = socketBean.getConnection()) != null && isConnected(bean.getSocket());
	}

	public boolean isConnected(Socket socket) {
		// True only after a successful connect and before close; a peer that has gone away is not
		// detected here, only by a failing read or write.
		return socket != null && !socket.isClosed() && socket.isConnected();
	}

	/************* 以下接收、发送数据部分 ****************/

	private void send(OutputStream os, byte[] data) throws IOException {
		os.write(data);
		os.flush();
		// Counts the bytes in the global send total; unlike the packet send it does not update
		// lastActiveTime, so PingCallable does that itself.
		GlobalUtil.totalSendFlow = GlobalUtil.totalSendFlow + data.length;
	}

	/**
	 * Returns the connection type, 1 for domain and 0 for IP; HostNotOnlineException and
	 * TcpWrongPwdException are turned into an IOException without a message.
	 */
	public int send(ReqPacket reqData,boolean isNeedHostPwdPost) throws IOException{

        reqData.getHost();
		Log.d(LOG_TAG,"5 begin to send command:"+reqData.getCom()+ " count:"
                +reqData.getType2_count() + " to ");
		try {
			SocketBean socketBean = getOrOpenSocket();

			ConnectionBean connectionBean = socketBean.getConnection();
            // getOrOpenSocket can return a bean without a connection while a ConnectTask is
            // retrying; that case fails here.
            if(connectionBean == null)
                throw new IOException("currently no available connection for host ");
            // Only domain links that passed the password check are marked, so on an IP link only
            // sends with isNeedHostPwdPost false get through.
            if(isNeedHostPwdPost && !connectionBean.isHostPwdPost()){
                throw new IOException("host pwd is invalid or not validated yet");
            }

			return send(reqData, socketBean);
		} catch (TcpWrongPwdException e) {
            throw new IOException();
		} catch (HostNotOnlineException e) {
            throw new IOException();
        } catch (IOException e) {
			Log.e(LOG_TAG,"error occurred when send command:" + reqData.getCom() + " count:"
					+ reqData.getType2_count() + " to ");
			throw e;
		}
	}

	public int send(ReqPacket reqData) throws IOException {
		return send(reqData, true);
	}

	/**
	 * Updating lastActiveTime pushes the next ping back by PING_DISTANCE; the request time is
	 * stamped after the flush.
	 */
	private int send(ReqPacket reqData, SocketBean socketBean) throws IOException {
        reqData.getHost();

        Log.d(LOG_TAG,"8 begin to send command:"+reqData.getCom()+ " count:"
                +reqData.getType2_count() + " to ");
        ConnectionBean connectionBean = socketBean.getConnection();
        if(connectionBean == null || connectionBean.getSocket() == null)
            throw new IOException("currently no available connection for host ");

        int connectionType = connectionBean.getConnectionType();
		OutputStream os = connectionBean.getSocket().getOutputStream();
		byte[] data = reqData.toByteArray();
		os.write(data);
		os.flush();
		socketBean.setLastActiveTime(System.currentTimeMillis());
        Log.d(LOG_TAG,"9 successfully send command:"+reqData.getCom()+ " count:"
                +reqData.getType2_count() + " to ");
        reqData.setRequestTime(System.currentTimeMillis());
		GlobalUtil.totalSendFlow = GlobalUtil.totalSendFlow + data.length;
        return connectionType;
	}

	public void send(ReqPacket reqData, CommandOutputParam outputParam, boolean isNeedHostPwdPost) throws IOException{
		if(outputParam == null)
			send(reqData, isNeedHostPwdPost);
		else {
			// Set to NONE before sending, so it stays NONE if send throws and holds the real type
			// only after success.
			outputParam.setConnectionType(CommandOutputParam.CONNECTION_TYPE_NONE);
			int connetionType = send(reqData,isNeedHostPwdPost);
			outputParam.setConnectionType(connetionType);
		}
	}

	public void send(ReqPacket reqData, CommandOutputParam outputParam) throws IOException{
		send(reqData, outputParam,true);
	}

	/**
	 * Reads one frame: 2 head bytes, 6 header bytes (type1, type2_count, code, command, length1,
	 * length2), the payload, one sum byte and 2 end bytes. Any mismatch returns without an
	 * exception and drops the bytes read so far, so the ReceiveCallable loop scans the stream byte
	 * by byte until it finds a head.
	 */
	private void receive(InputStream is) throws IOException, InterruptedException {
		// timer adds up the 10 ms sleeps after empty reads and ends the frame once it reaches
		// readTimeout.
		int initReadTimeout = READ_TIMEOUT == 0 ? 15000 : READ_TIMEOUT;
		int readTimeout = initReadTimeout;
		int destLen = 0;
		byte[] bufferBeforeData;
		int len;
		if (readTimeout < 1000) {
			readTimeout = 1000; // 读超时至少一秒
		}
		int i;

		// 判断包头
		i = is.read();
		if(i>0){
			GlobalUtil.totalReceiveFlow = GlobalUtil.totalReceiveFlow + 1;
		}
		// A value of -1 means end of stream; a byte that does not match the head is dropped.
		if (i < 0 || (byte) i != SCSProtocol.RESPONSE_DATA_HEAD[0]) {
			return;
		}
		i = is.read();
		if(i>0) {
			GlobalUtil.totalReceiveFlow = GlobalUtil.totalReceiveFlow + 1;
		}
		if (i < 0 || (byte) i != SCSProtocol.RESPONSE_DATA_HEAD[1]) {
			return;
		}

		// 读完前6个字节
		RespPacket respData = new RespPacket();
		int timer = 0;
		destLen = 6;
		bufferBeforeData = new byte[destLen];

		// A single read may return fewer than 6 bytes; the loop below fills in the rest.
		len = is.read(bufferBeforeData);
		if(len<0){
			return;
		}

		//添加接收流量
		GlobalUtil.totalReceiveFlow = GlobalUtil.totalReceiveFlow + len;

		// i counts the bytes filled so far; each read adds its length until all 6 header bytes are
		// in.
		for (i = len; i < destLen; i += len) {
			len = is.read(bufferBeforeData, i, (destLen - i));
			if (len < 0 || timer >= readTimeout) {
				return;
			}
			if (len == 0) {// 没有数据，休眠10毫秒
				Thread.sleep(10);
				timer += 10;
			}

			//添加接收流量
			GlobalUtil.totalReceiveFlow = GlobalUtil.totalReceiveFlow + len;
		}

		if (i != destLen) {
			return;
		}else{
			respData.setType1(bufferBeforeData[0]);
			// type2_count
			respData.setType2_count(bufferBeforeData[1]);
			// code
			respData.setCode(bufferBeforeData[2]);
			// command
			respData.setCom(bufferBeforeData[3]);
			// length
			respData.setLength1(bufferBeforeData[4]);
			respData.setLength2(bufferBeforeData[5]);
		}

		// The payload length comes from RespPacket's combination of the two length bytes.
		int dataLength = respData.getLength();
		// Command 0 is logged as a ping reply; it is still checked and passed to the callback like
		// any other packet.
		if(bufferBeforeData[3] == 0){
			Log.v(LOG_TAG,"ping response "
					+" count "+bufferBeforeData[1]);
		}else{
			Log.i(LOG_TAG,"10 received data with command:"+bufferBeforeData[3]
					+" count:"+bufferBeforeData[1]
					+" len:"+dataLength
					+" from " 
					);
		}

		// 有效载荷长度 + sum数据长度 + 包尾固定字节长度
		destLen = dataLength + 1 + 2;
		// Example: dataLength 4 gives 7 bytes: payload at 0..3, sum at 4, end bytes at 5 and 6.
		byte[] bufferDataWithBehind = new byte[destLen]; // +1是sum的长度
		len = is.read(bufferDataWithBehind);
		Log.d(LOG_TAG,"11 1 sub data Len=" + len);
		if (len < 0) {
			return;
		}
		GlobalUtil.totalReceiveFlow = GlobalUtil.totalReceiveFlow + len;
		// Same fill loop as for the header; timer is not reset, so the limit covers both phases
		// together.
		for (i = len; i < destLen; i += len) {

			len = is.read(bufferDataWithBehind, i, (destLen - i));
			if (len < 0 || timer >= readTimeout) {
				return;
			}
			if (len == 0) {// 没有数据，休眠10毫秒
				Thread.sleep(10);
				timer += 10;
			}
				Log.d(LOG_TAG,"2 sub data Len=" + len);
			GlobalUtil.totalReceiveFlow = GlobalUtil.totalReceiveFlow + len;
		}
		
		// 到此处说明数据接收完毕
		// 提取数据
		byte[] data = new byte[dataLength];
		for (i = 0; i < data.length; i++) {
			data[i] = bufferDataWithBehind[i];
		}
		respData.setData(data);
		Log.i(LOG_TAG, "主机返回数据:" + respData.toString());

		// sum
		byte revsum = bufferDataWithBehind[dataLength];
		respData.setSum(revsum);

		// 判断结束符
		if (bufferDataWithBehind[destLen - 2] != SCSProtocol.ENDING_CODE[0]
				|| bufferDataWithBehind[destLen - 1] != SCSProtocol.ENDING_CODE[1]) {
			Log.e(LOG_TAG, "response data with command:" + bufferBeforeData[3]
					+ " count:" + bufferBeforeData[1]+" ending code is invalid!!!");
			return;
		}

		// 判断checksum
		int sum = 0;
		for (i = 0; i < bufferBeforeData.length; i++) {
			sum += bufferBeforeData[i];
		}
		for (i = 0; i < (bufferDataWithBehind.length - 3); i++) {
			sum += bufferDataWithBehind[i];
		}
		sum += 105;

		if (revsum != (byte) sum) {
			Log.e(LOG_TAG, "response data with command:" + bufferBeforeData[3]
					+ " count:" + bufferBeforeData[1]
					+ " checksum is invalid!!! sum=" + revsum
					);
			return;
		}

		if(mCallback!=null){
			// The callback runs on the reader thread, so it blocks the next read until it returns.
			mCallback.receivedDataComeIn(respData);
			Log.e(LOG_TAG, "1 mCallback not is null");
		}else{
			Log.e(LOG_TAG, "mCallback is null");
		}
	}

	/**
	 * 开启数据接收
	 */
	public void openReceive() {
		// Does nothing when the pool is missing or shut down; otherwise starts a reader on the
		// current bean's socket.
		if(mSocketConn.mSockectTasks == null || mSocketConn.mSockectTasks.isShutdown())
			return;
		mSockectTasks.submit(new ReceiveCallable(mSocketBean));
	}

	/**
	 * 关闭数据接收
	 */
	public void closeReceive() {
		if(mSocketConn.mSockectTasks == null || mSocketConn.mSockectTasks.isShutdown())
			return;
		// shutdown only refuses new tasks; readers and the pinger already running keep going, and
		// getSocketConnImpl builds a new pool later.
		mSockectTasks.shutdown();
	}

	// 接收数据的线程
	private class ReceiveCallable implements Callable<Integer> {

		private SocketBean socketBean;

		@SuppressWarnings("unused")
		public ReceiveCallable(SocketBean socketBean) {
			this.socketBean = socketBean;

		}

		@Override
		public Integer call() throws Exception {
			boolean isFlag = true;
			// The connection, socket and stream are fixed when the task starts, so the task always
			// works on the link it was started for.
			ConnectionBean connectionBean = socketBean.getConnection();
			Socket socket = connectionBean.getSocket();
			InputStream is = socket.getInputStream();
			// The loop ends only through an exception, such as a read timeout, a closed socket or
			// an interruption.
			while (isFlag) {
				try {
					// The short sleep also lets shutdownNow's interrupt surface here as
					// InterruptedException.
					TimeUnit.MILLISECONDS.sleep(1);
					receive(is);
				} catch (Exception e) {
					Log.e(LOG_TAG," socket is interrupted when read()"+e.toString());
					e.printStackTrace();

					try {
						socket.close();
					}catch (Exception e1){
					}

					// Only the task whose connection is still current reports the drop and
					// reconnects; if closeConn or a newer link has replaced it, the task just
					// ends. Example: after a port change, the old reader's failure leaves the new
					// link alone.
					ConnectionBean oldConn = socketBean.getConnection();
					if(oldConn != null && connectionBean.equals(oldConn)) {
						Log.e(LOG_TAG, "  sendBroadcast when read()");
						socketBean.setConnection(null);
						SCSProtocolService.ConnectionInfo conn = new SCSProtocolService.ConnectionInfo();
						conn.setConnected(false);
						conn.setConnectionType(oldConn.getConnectionType());
						Intent intent = new Intent(ISCSProtocolService.ACTION_CONNECTED_NAME);
						intent.putExtra(ISCSProtocolService.ACTION_CONNECTED_KEY_CONN_INFO,conn);
						ApplicationEx.getInstance().sendBroadcast(intent);
						// Reconnects from this pool thread; if getOrOpenSocket throws, that
						// exception ends the task instead of e.
						getOrOpenSocket();
					}
					// The exception ends up in the Future that submit returned, which no caller
					// keeps.
					throw e;
				}

			}
			return 0;
		}
	}

	// 发送PING数据的线程
	private class PingCallable implements Callable<Integer> {

		private SocketBean socketBean;

		@SuppressWarnings("unused")
		public PingCallable(SocketBean socketBean) {
			this.socketBean = socketBean;
		}

		@Override
		public Integer call() throws Exception {
			boolean isFlag = true;
			long currentTime;
			ConnectionBean connectionBean = socketBean.getConnection();
			Socket socket = connectionBean.getSocket();
			OutputStream os = socket.getOutputStream();
			while (isFlag) {
				try
				{
					currentTime = System.currentTimeMillis();
					// While traffic is recent it polls every 200 ms. Example: last send at 0 ms:
					// at 3000 ms it waits, at 5000 ms or later it pings.
					if(currentTime - socketBean.getLastActiveTime() < PING_DISTANCE){
						TimeUnit.MILLISECONDS.sleep(200);
						continue;
					}
					ReqPacket pingReq = SCSProtocol.getPingCommand();
					byte[] data = pingReq.toByteArray();
					send(os,data);
					// Uses the time read before the write, so the next check counts from just
					// before this ping.
					socketBean.setLastActiveTime(currentTime);
					Log.v(LOG_TAG,"ping \"\" count "+pingReq.getType2_count());
				} catch (Exception e) {
					Log.e(LOG_TAG," socket is interrupted when ping write()"+e.toString());
					e.printStackTrace();

					try {
						socket.close();
					}catch (Exception e1){
						Log.d("SocketConn ", "socket关闭失败");
					}
					// Same rule as in ReceiveCallable: only the owner of the current connection
					// reports and reconnects.
					ConnectionBean oldConn = socketBean.getConnection();
					if(oldConn != null && connectionBean.equals(oldConn)) {
						Log.e(LOG_TAG, "  sendBroadcast ping write()");
						socketBean.setConnection(null);
						SCSProtocolService.ConnectionInfo conn = new SCSProtocolService.ConnectionInfo();
						conn.setConnected(false);
						conn.setConnectionType(oldConn.getConnectionType());
						Intent intent = new Intent(ISCSProtocolService.ACTION_CONNECTED_NAME);
						intent.putExtra(ISCSProtocolService.ACTION_CONNECTED_KEY_CONN_INFO,conn);
						ApplicationEx.getInstance().sendBroadcast(intent);
						getOrOpenSocket();
					}
					throw e;
				}
				// After a ping it sleeps a full PING_DISTANCE, so an idle link is pinged about
				// every 5 s.
				TimeUnit.MILLISECONDS.sleep(PING_DISTANCE);
			}
			return 0;
		}
	}

	/**
	 * Shared by getOrOpenSocket, the reader, the pinger and ConnectTask; the connection, host,
	 * task and flag accessors lock on the bean.
	 */
	class SocketBean {
		private Host host;
		private ConnectionBean connection;
		/**
		 * Starts at 0, so a ping task that finds no recorded send pings at once.
		 */
		private long lastActiveTime;
		private ConnectTask connectTask;
		private boolean isNeedConnection = true;	//是否需要连接，密码验证失败后不再自动重连
		public SocketBean(Host host,ConnectionBean connection) {
			this.host = host;
			this.connection = connection;
		}
		public synchronized ConnectionBean getConnection() {
			return connection;
		}
		/**
		 * Replacing or clearing a connection closes the old socket first, so setConnection(null)
		 * is how a link is dropped; close errors are ignored.
		 */
		public synchronized void setConnection(ConnectionBean connection) {
			//关闭旧的TCP连接
			try {
			if(this.connection!=null){
				if(this.connection.getSocket()!=null){
					this.connection.getSocket().close();
				}
			}}catch(Exception ex){}
			this.connection = connection;

		}
		public long getLastActiveTime() {
			return lastActiveTime;
		}
		public void setLastActiveTime(long lastActiveTime) {
			this.lastActiveTime = lastActiveTime;
		}

		public synchronized boolean isConnectTaskAlive(){
			if(connectTask!=null){
				return connectTask.isAlive();
			}else{
				return false;
			}
		}

		/**
		 * Keeps at most one live ConnectTask and starts none while reconnection is turned off.
		 */
		public synchronized void startConnectTask(){
			if(connectTask == null || !connectTask.isAlive()){
				if(isNeedConnection){
					connectTask = new ConnectTask(this);
					connectTask.start();
				}
			}
		}

		/**
		 * Sets the stop flag and interrupts without waiting; a task still inside connect sees the
		 * flag afterwards and closes the socket it opened.
		 */
		public synchronized void stopConnectTask(){
			if(connectTask!=null){
				connectTask.stopTask();
				//关闭连接时释放ConnectTask对象
				connectTask = null;
			}
		}

		public synchronized Host getHost() {
			return host;
		}
		public synchronized void setHost(Host host) {
			this.host = host;
		}
		public synchronized boolean isNeedConnection() {
			return isNeedConnection;
		}
		public synchronized void setNeedConnection(boolean isNeedConnection) {
			this.isNeedConnection = isNeedConnection;
		}

	}

	/**
	 * A socket with its type and whether the password check passed; it has no equals override, so
	 * the tasks' comparison is by identity.
	 */
	private class ConnectionBean {
		private Socket socket;
		private int connectionType = -1;//1：公网连接，0：私网连接
		private boolean isHostPwdPost = false;
		public ConnectionBean(Socket socket,int connectionType) {
			this.socket = socket;
			this.connectionType = connectionType;
		}
		public Socket getSocket() {
			return socket;
		}
		public int getConnectionType() {
			return connectionType;
		}

		public boolean isHostPwdPost() {
			return isHostPwdPost;
		}
		public void setHostPwdPost(boolean hostPwdPost) {
			isHostPwdPost = hostPwdPost;
		}
	}

	/**
	 * 用于自动重连socket
	 */
	private class ConnectTask extends Thread{
		/**
		 * Delay in ms before each reconnect attempt.
		 */
		private static final int AUTO_CONNECT_DISTANCE = 1000;
		private SocketBean socketBean;
		private boolean stopFlag = false;
		public ConnectTask(SocketBean socketBean) {
			this.socketBean = socketBean;
		}

		public void stopTask(){
			stopFlag = true;
			interrupt();
		}
		@Override
		public void run() {

			Host host = ApplicationEx.host;
			Log.d(LOG_TAG,"ConnectTask:"+getName()+" for host "+" start !");
			// Each round leaves if stopped, already connected or reconnection is off, sleeps one
			// second, then connects and validates like getOrOpenSocket.
			while (true) {
				//休眠部分
				if(stopFlag||isConnected(socketBean)||!socketBean.isNeedConnection()){
					break;
				}
				try {
					TimeUnit.MILLISECONDS.sleep(AUTO_CONNECT_DISTANCE);
				} catch (InterruptedException e) {
					break;
				}

				//非终止后操作
				if(stopFlag){
					break;
				}
				// Read each round, so a host changed through setHost applies to the next attempt.
				Host hostNew = socketBean.getHost();
				//连接部分
				try {
					ConnectionBean conn = connect(hostNew);
					Socket tmpSocket = conn.getSocket();
					// A stop during connect discards the new socket rather than overwriting a link
					// getOrOpenSocket may have installed.
					if(stopFlag){
						Log.i(LOG_TAG, "stop task and close");
						tmpSocket.close();
						break;
					}else{
						socketBean.setConnection(conn);
						//发送和接受部分
						try {
							boolean result = false;
							/***************
							 * 公网连接需要验证UID且UID不为空判断
							 * **********/
							if(!TextUtils.isEmpty(hostNew.getUid()) && conn.getConnectionType() == 1) {
								mSockectTasks.submit(new ReceiveCallable(socketBean));
								for (int i = 0; !result && i < 20; i++) {
									result = SCSProtocolService.getInstance().execValidateHostUIDCommand(hostNew, 3000, new CommandOutputParam());
								}
							}
							// An IP link ends the task right after being stored, with no
							// validation, reader or ping task.
							if(conn.getConnectionType() != 1) {
								break;
							}
							// UID failure ends the task but leaves reconnection on, so a later
							// getOrOpenSocket can start another task.
							if (!result) {
								try {
									tmpSocket.close();
								} catch (Exception e) {

								}
								Log.i(LOG_TAG, "auto connecting:host is not online! close the connection! host:");
								break;
							}
							result = false;
							for (int i = 0; i < 20 && !result; i++) {
								result = SCSProtocolService.getInstance()
										.execValidateHostPwdCommand(ApplicationEx.host, 3000, new CommandOutputParam());
							}
							if (!result) {//重试20次后，仍然验证错误密码
								//关闭TCP连接
								try {
									tmpSocket.close();
								} catch (Exception e) {
								}
								Log.i(LOG_TAG, "auto connecting:wrong host pwd! close the connection! host:");
								// Reconnection stays off until getOrOpenSocket is called with
								// forceConn.
								socketBean.setNeedConnection(false);
								break;
							}


							mSockectTasks.submit(new PingCallable(socketBean));
							//密码验证成功，通知连接
							conn.setHostPwdPost(true);
							SCSProtocolService.ConnectionInfo connectionInfo = new SCSProtocolService.ConnectionInfo();

							connectionInfo.setConnected(true);
							connectionInfo.setHostPwdPost(true);
							connectionInfo.setConnectionType(conn.getConnectionType());
							Intent intent = new Intent(ISCSProtocolService.ACTION_CONNECTED_NAME);
							intent.putExtra(ISCSProtocolService.ACTION_CONNECTED_KEY_CONN_INFO, connectionInfo);
							ApplicationEx.getInstance().sendBroadcast(intent);
							break;
						} catch (Exception e) {
							Log.d(LOG_TAG,"此异常发生于ExecutorService.shutdown()后，服务关闭，对UI应该返回IO连接异常:"+e.toString());
							e.printStackTrace();
							try {
								tmpSocket.close();
							} catch (Exception e2) {
							}
						}
					}
				} catch (Exception e) {
					// Connect failures are logged and the loop tries again in the next round.
					Log.d(LOG_TAG,"wifi改变导致出现异常:"+e.toString());
					e.printStackTrace();
				}
			}
			Log.d(LOG_TAG,"ConnectTask:"+getName()+" for host "+" stopped!!!");
		}
	}

}

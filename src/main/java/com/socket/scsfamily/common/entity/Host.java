/*
 * Describes one hub: a domain, an IP port and a domain port, a control ID, a UID and a password,
 * plus an IP address that is static and so shared by every Host. Parcelable and equals cover only
 * the instance fields. equalsConfig compares the connection settings and the UID, but not the
 * password or control ID. ApplicationEx fills a Host from preferences, so uid, password and
 * domainPort reflect whatever was saved.
 */
package com.socket.scsfamily.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.socket.scsfamily.common.base.BaseModel;

public class Host extends BaseModel implements Parcelable {
	private static final long serialVersionUID = 1L;

	/** 默认域名 **/
	public static final String DEFAULT_DOMAIN = "www.vendor.example";
	/** 默认端口 **/
	public static final int DEFAULT_PORT = 333;
	/** 域名端口号 **/
	public static final int DOMAIN_PORT = 6188;
	/** 主机IP, 默认192.168.4.1, 可由系统属性scs.host.ip改写 **/
	private static String ip;
	/** 主机域名 **/
	private String domain;
	/** 控制ID **/
	private int controlID;
	/** IP端口 **/
	private int ipPort;
	/** 域名端口 **/
	private int domainPort;
	/** 主机UID **/
	private String uid;
	/** 主机密码 **/
	private String password;

	static {
		// The same for every instance. Because ip is static, it is neither written to the parcel
		// nor set per host. The system property scs.host.ip overrides the hub's fixed address.
		ip = System.getProperty("scs.host.ip", "192.168.4.1");
	}

	/**
	 * Defaults are domain DEFAULT_DOMAIN (the system property scs.host.domain overrides it),
	 * controlID INT_NULL and ipPort 333. domainPort stays 0, and uid and password stay null until
	 * set.
	 */
	public Host() {

		this.domain = System.getProperty("scs.host.domain", DEFAULT_DOMAIN);
		this.controlID = INT_NULL;
		this.ipPort = DEFAULT_PORT;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Every instance returns the same static value.
	 */
	public String getIp() {
		return ip;
	}

	public String getDomain() {
		return this.domain;
	}

	public int getControlID() {
		return controlID;
	}

	public void setControlID(int controlID) {

		this.controlID = controlID;
	}

	public int getIpPort() {
		return ipPort;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getDomainPort() {
		return domainPort;
	}

	public void setDomainPort(int domainPort) {
		this.domainPort = domainPort;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Host other = (Host) obj;
		// ip is not compared because it is static. TextUtils.equals treats two nulls as equal, so
		// two new Hosts with no uid or password are equal.
		return controlID == other.controlID && ipPort == other.ipPort && domainPort == other.domainPort
				&& TextUtils.equals(domain, other.domain) && TextUtils.equals(uid, other.uid)
				&& TextUtils.equals(password, other.password);
	}

	/**
	 * 克隆
	 */
	@Override
	public Host clone() {

		// super.clone gives an object of the same runtime class, so the cast succeeds. The String
		// fields are shared.
		return (Host) super.clone();
	}

	/**
	 * 检测主机配置是否一致
	 * 
	 * @param host
	 * @return
	 */
	public boolean equalsConfig(Host host) {

		// Each pair of conditions is a null-aware equality. For example, uid null on both sides
		// passes, and null against "a" fails. getIp reads the same static field on both sides, so
		// the ip checks compare that value with itself.
		boolean isEqual = false;

		if (host != null) {
			String otherIp = host.getIp();
			String otherDomain = host.getDomain();
			int otherIpPort = host.getIpPort();
			int otherDomainPort = host.getDomainPort();
			String otherUid = host.getUid();

			if (this.ipPort == otherIpPort && this.domainPort == otherDomainPort
					&& (ip != null || otherIp == null)
					&& (this.domain != null || otherDomain == null)
					&& (ip == null || ip.equals(otherIp))
					&& (this.domain == null || this.domain.equals(otherDomain))
					&& (this.uid != null || otherUid == null)
					&& (this.uid == null || this.uid.equals(otherUid))) {
				isEqual = true;
			}
		}

		return isEqual;
	}

	public static final Creator<Host> CREATOR = new Creator<Host>() {
		@Override
		public Host createFromParcel(Parcel in) {
			return new Host(in);
		}

		@Override
		public Host[] newArray(int size) {
			return new Host[size];
		}
	};

	/**
	 * Fields are read in exactly the order writeToParcel writes them. ip is not in the parcel, so
	 * the rebuilt Host uses the static value already in this process.
	 */
	protected Host(Parcel in) {
		domain = in.readString();
		controlID = in.readInt();
		ipPort = in.readInt();
		domainPort = in.readInt();
		uid = in.readString();
		password = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(domain);
		dest.writeInt(controlID);
		dest.writeInt(ipPort);
		dest.writeInt(domainPort);
		dest.writeString(uid);
		dest.writeString(password);

	}
}

/*
 * Callback through which received response packets are handed over.
 */
package com.socket.scsfamily.common.protocol;

interface ISocketCallback
{
  public abstract void receivedDataComeIn(RespPacket respPacket);
}

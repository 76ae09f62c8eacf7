/*
 * One task outcome: success and cancel flags, plus the BSSID and InetAddress it reports.
 */
package com.example.myclock.esp;

import java.net.InetAddress;

public abstract interface IEsptouchResult
{
  public abstract boolean isSuc();
  
  public abstract boolean isCancelled();
  
  public abstract String getBssid();
  
  public abstract InetAddress getInetAddress();
}

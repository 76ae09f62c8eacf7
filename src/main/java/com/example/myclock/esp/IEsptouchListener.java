/*
 * Callback invoked with each result that an Esptouch task adds.
 */
package com.example.myclock.esp;

public abstract interface IEsptouchListener
{
  public abstract void onEsptouchResultAdded(IEsptouchResult result);
}

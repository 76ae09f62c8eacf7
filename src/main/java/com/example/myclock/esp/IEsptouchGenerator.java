/*
 * Supplies two groups of byte arrays, through getGCBytes2 and getDCBytes2.
 */
package com.example.myclock.esp;

public abstract interface IEsptouchGenerator
{
  public abstract byte[][] getGCBytes2();
  
  public abstract byte[][] getDCBytes2();
}

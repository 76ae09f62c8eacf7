/*
 * Exposes an encoded piece of data both as bytes and as chars.
 */
package com.example.myclock.esp;

public abstract interface ICodeData
{
  public abstract byte[] getBytes();
  
  public abstract char[] getU8s();
}

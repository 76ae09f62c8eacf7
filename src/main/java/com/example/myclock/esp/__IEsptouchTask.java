/*
 * Declares the same members as IEsptouchTask without extending it, and adds a DEBUG constant fixed
 * at true that implementers can read as a compile-time flag.
 */
package com.example.myclock.esp;

import java.util.List;

public abstract interface __IEsptouchTask
{
  public static final boolean DEBUG = true;
  
  public abstract void setEsptouchListener(IEsptouchListener listener);
  
  public abstract boolean isCancelled();
  
  public abstract void interrupt();
  
  public abstract IEsptouchResult executeForResult()
    throws RuntimeException;
  
  public abstract List<IEsptouchResult> executeForResults(int expectTaskResultCount)
    throws RuntimeException;
}

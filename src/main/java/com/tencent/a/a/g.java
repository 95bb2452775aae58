/*
 * String queue backed by ConcurrentLinkedQueue, plus an AtomicInteger counter; iteration walks the
 * queue, and a() empties it and resets the counter to zero.
 */
package com.tencent.a.a;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class g implements Iterable<String>
{
	ConcurrentLinkedQueue<String> a = null;
	AtomicInteger b = null;
  public g()
  {
    this.a = new ConcurrentLinkedQueue();
    this.b = new AtomicInteger(0);
  }
  @Override
  public final Iterator<String> iterator() {
	    return this.a.iterator();
	  }
public final void a()
  {
    this.a.clear();
    this.b.set(0);
  }
}

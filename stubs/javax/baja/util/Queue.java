// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.util;

import java.util.concurrent.LinkedBlockingQueue;

/** A first-in first-out queue that a Worker takes from. */
public class Queue
{
  private final LinkedBlockingQueue<Object> items = new LinkedBlockingQueue<>();

  public void enqueue(Object item) { items.add(item); }

  /** Waits for the next item. */
  public Object dequeue() throws InterruptedException { return items.take(); }
}

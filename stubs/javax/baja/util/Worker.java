// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs the Runnables of its queue one at a time, in order, on its own thread. */
public class Worker
  implements Runnable
{
  private static final Logger log = Logger.getLogger("sys.worker");

  private final Queue queue;
  private volatile Thread thread;

  public Worker(Queue queue) { this.queue = queue; }

  public synchronized void start(String name)
  {
    if (thread != null) return;
    thread = new Thread(this, name);
    thread.setDaemon(true);
    thread.start();
  }

  public synchronized void stop()
  {
    if (thread == null) return;
    thread.interrupt();
    thread = null;
  }

  @Override
  public void run()
  {
    Thread me = Thread.currentThread();
    while (thread == me)
    {
      Runnable todo;
      try
      {
        todo = (Runnable) queue.dequeue();
      }
      catch (InterruptedException e)
      {
        return;
      }
      try
      {
        todo.run();
      }
      catch (RuntimeException e)
      {
        log.log(Level.WARNING, todo + ": " + e, e);
      }
    }
  }
}

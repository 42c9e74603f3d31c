package com.obbelix.innonTeltonikaSms.worker;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;
import javax.baja.util.Queue;
import javax.baja.util.Worker;

/**
 * The SMS service's worker. What is posted to it runs one at a time, in order, on the worker's own
 * thread, which runs while this component runs.
 */
@NiagaraType
public class BInnonSmsWorker
  extends BWorker
{
  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BInnonSmsWorker.class);

  private Queue queue;
  private Worker worker;

  @Override
  public synchronized Worker getWorker()
  {
    if (worker == null)
    {
      queue = new Queue();
      worker = new Worker(queue);
    }
    return worker;
  }

  public void post(Runnable r)
  {
    getWorker();
    queue.enqueue(r);
  }
}

/*
 * Drives the client's receive timing while client.started is true. Every 100 ms it advances
 * handlerState from 0 to 5, wraps it back to 0, then calls bt.rcvTimeHandle; an interrupt is
 * printed and the loop continues.
 */
package com.brisara.client;

class PollingThread
  extends Thread
{
  final BtReaderClient client;

  PollingThread(BtReaderClient client)
  {
    super();
    this.client = client;
  }

  @Override
  public void run()
  {
    client.handlerState = 0;
    while (client.started)
      try
      {
        sleep(100L);
        client.handlerState += 1;
        if (client.handlerState > 5)
          client.handlerState = 0;
        client.bt.rcvTimeHandle();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
  }
}

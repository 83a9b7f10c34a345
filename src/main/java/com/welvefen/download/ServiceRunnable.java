/*
 * Runnable that hands its stored service and item list to WelvefenService.processItems on whatever
 * thread runs it.
 */
package com.welvefen.download;

import java.util.ArrayList;

class ServiceRunnable
  implements Runnable
{
  private final ArrayList pendingItems;
  final WelvefenService service;

  ServiceRunnable(WelvefenService service,ArrayList list)
  {
    this.service = service;
    this.pendingItems = list;
  }

  @Override
  public void run()
  {
    WelvefenService.processItems(service, pendingItems);
  }
}

package com.welvefen.download;

import java.util.ArrayList;

class ServiceRunnable
  implements Runnable
{
  private final ArrayList pendingItems;
  final WelvefenService service;

  ServiceRunnable(WelvefenService localWelvefenService,ArrayList list)
  {
    this.service = localWelvefenService;
    this.pendingItems = list;
  }

  @Override
  public void run()
  {
    WelvefenService localWelvefenService = this.service;
    ArrayList localArrayList = this.pendingItems;
    WelvefenService.processItems(localWelvefenService, localArrayList);
  }
}

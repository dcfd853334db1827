/*
 * Each ServiceBase registers itself through InstanceHolder.BaseHolderEntry.addListener when
 * constructed, including the static INSTANCE created at class load.
 */
package com.fentenix.utils;

public class ServiceBase
  implements Lifecycle
{
  private static final ServiceBase INSTANCE = new ServiceBase();
  private String serviceName = null;

  public ServiceBase()
  {
    InstanceHolder.BaseHolderEntry.addListener(this);
  }
}

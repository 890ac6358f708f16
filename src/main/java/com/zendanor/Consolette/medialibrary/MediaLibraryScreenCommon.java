/*
 * Keys shared by media library screens for passing the server name, server UDN and object id.
 */
package com.zendanor.Consolette.medialibrary;

public interface MediaLibraryScreenCommon
{
  public static final String PARAM_SERVER_NAME     = "server_name";
  public static final String PARAM_SERVER_UDN      = "server_udn";
  public static final String PARAM_OBJECT_ID       = "object_id";
}

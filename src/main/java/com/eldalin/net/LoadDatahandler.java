/*
 * No-op callback base; subclasses override only the request events they need.
 */
package com.eldalin.net;

public class LoadDatahandler {
  public void onStart(){};
  public void onLoadCaches(String content){};
  public void onSuccess(String content){};
  public void onFailure(String status,String errorMsg){};
  public void onFinish(){};
}

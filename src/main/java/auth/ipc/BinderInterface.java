/*
 * Minimal IInterface that keeps the IBinder it wraps and returns it from asBinder, storing the
 * interface descriptor string alongside it.
 */
package auth.ipc;

import android.os.IBinder;
import android.os.IInterface;

public class BinderInterface implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected BinderInterface(IBinder iBinder, String str) {
    this.binder = iBinder;
    this.descriptor = str;
  }

  @Override
  public IBinder asBinder() {
    return this.binder;
  }
}

/*
 * Defines a Binder callback with one call carrying a package name, a class name and an optional
 * Bundle. The receiving side subclasses Stub, which decodes incoming transactions and dispatches
 * them to startActivity. asInterface gives callers either that local object or a proxy that
 * encodes the same arguments into a Parcel and calls transact. Proxy and stub must write and read
 * the fields in the same order.
 */
package com.gardatec.android.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
    void startActivity(String pkg, String cls, Bundle b) throws RemoteException;


    /**
     * The local implementation of the interface.
     */
    public abstract static class Stub extends Binder implements IRemoteServiceCallback {
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it within the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an IRemoteServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj) {
            // A null binder gives null. A binder with a same-process implementation under
            // DESCRIPTOR is returned directly, skipping marshalling; any other binder is wrapped
            // in a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IRemoteServiceCallback) {
                return (IRemoteServiceCallback)iin;
            }
            
            return new RemoteCallbackProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_startActivity:
                data.enforceInterface(DESCRIPTOR);
                String pkg = data.readString();
                String cls = data.readString();
                // An int flag of 0 means no Bundle follows; a nonzero flag means one does,
                // matching the 1 or 0 the proxy writes.
                final Bundle intentExtras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                startActivity(pkg, cls, intentExtras);
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static final class RemoteCallbackProxy implements IRemoteServiceCallback {
            private IBinder mRemote;
            RemoteCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }
            
            public void startActivity(String pkg, String cls, Bundle b)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeString(cls);
                    if (b != null) {
                        data.writeInt(1);
                        b.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startActivity, data, reply, 0);
                    // Rethrows on the calling side any exception the remote implementation
                    // reported; both parcels are recycled in finally either way.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
        }
         
        /**
         * Transaction code shared by proxy and stub, so both ends must agree on it.
         */
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION + 0;
   }
    
    static final String DESCRIPTOR =  "com.gardatec.android.service.IRemoteServiceCallback";
}

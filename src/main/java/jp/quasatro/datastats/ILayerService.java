/*
 * Defines a Binder IPC contract with three one-way commands for a layer service: stop, show, and
 * set an update interval in milliseconds. The service side subclasses Stub, whose onTransact turns
 * incoming transaction codes back into calls on the abstract methods. Callers in another process
 * get the private Proxy, which writes the interface token and any argument into a Parcel and sends
 * it. asInterface picks between the local Stub and a Proxy, so callers use one interface either
 * way.
 */
package jp.quasatro.datastats;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILayerService extends IInterface {

    public static abstract class Stub extends Binder implements ILayerService {

        private static class Proxy implements ILayerService {
            
        	/**
        	 * Binder handle of the remote Stub; every call is forwarded through it.
        	 */
        	private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply means transact returns without waiting for the
                    // service to run stop, so service-side failures are not reported back.
                    remote.transact(TRANSACTION_stop, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            public void show() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_show, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void setUpdateInterval(long msec) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, in the same order onTransact reads them: token
                    // check first, then readLong.
                    data.writeLong(msec);
                    remote.transact(TRANSACTION_setUpdateInterval, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public static final String DESCRIPTOR = "jp.quasatro.datastats.ILayerService";

        /**
         * Proxy and onTransact must use the same codes; they start at 1, the first user
         * transaction number.
         */
        static final int TRANSACTION_setUpdateInterval = 3;
        static final int TRANSACTION_show = 2;
        static final int TRANSACTION_stop = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object when the caller shares its process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILayerService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // In the same process this yields the Stub itself, so calls skip parceling; across
            // processes it is null and a Proxy is built.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILayerService)
                return (ILayerService) iin;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_stop:
                // Checks the token Proxy wrote and throws SecurityException when it differs.
                data.enforceInterface(DESCRIPTOR);
                stop();
                return true;

            case TRANSACTION_show:
                data.enforceInterface(DESCRIPTOR);
                show();
                return true;

            case TRANSACTION_setUpdateInterval:
                data.enforceInterface(DESCRIPTOR);
                long msec = data.readLong();
                setUpdateInterval(msec);
                return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    public abstract void setUpdateInterval(long time) throws RemoteException;

    public abstract void show() throws RemoteException;

    public abstract void stop() throws RemoteException;
}

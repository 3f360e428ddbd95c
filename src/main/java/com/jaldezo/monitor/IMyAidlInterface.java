/*
 * Binder interface with a single call, basicTypes, that carries five primitive values and a string
 * across processes. Stub is the receiving side: asInterface returns the local object when the
 * binder lives in this process, and otherwise wraps it in Proxy. Proxy writes the arguments into a
 * Parcel in a fixed order and Stub.onTransact reads them back in that same order, so both sides
 * must change together. Default is a no-op implementation, and setDefaultImpl installs a fallback
 * that Proxy calls when transact reports the code was not handled.
 */
package com.jaldezo.monitor;

public interface IMyAidlInterface extends android.os.IInterface {
    /**
     * Does nothing and returns a null binder, so it cannot be passed across processes.
     */
    class Default  implements IMyAidlInterface {

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends android.os.Binder implements com.jaldezo.monitor.IMyAidlInterface {
        private static final java.lang.String DESCRIPTOR = "com.jaldezo.monitor.IMyAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // finds it and asInterface can skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.jaldezo.monitor.IMyAidlInterface interface,
         * generating a proxy if needed.
         */
        public static com.jaldezo.monitor.IMyAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the Stub lives in this process, so calls go straight to it
            // without marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.jaldezo.monitor.IMyAidlInterface))) {
                return ((com.jaldezo.monitor.IMyAidlInterface) iin);
            }
            return new com.jaldezo.monitor.IMyAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // Rejects parcels whose interface token, written by Proxy's
                    // writeInterfaceToken, does not match DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as ints: Proxy writes 1 or 0, and any non-zero value reads
                    // back as true.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.jaldezo.monitor.IMyAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags 0 makes this a blocking two-way call; a false status means the remote
                    // side did not handle the code, and only then is the fallback used.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    if ((!_status && getDefaultImpl() != null)) {
                        getDefaultImpl().basicTypes(anInt, aLong, aBoolean, aFloat, aDouble, aString);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    // Both parcels come from the pool via obtain, so they are returned in finally
                    // even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static com.jaldezo.monitor.IMyAidlInterface sDefaultImpl;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION; a second method would take +1, so both sides must
         * agree on the numbering.
         */
        static final int TRANSACTION_basicTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public static boolean setDefaultImpl(com.jaldezo.monitor.IMyAidlInterface impl) {
            // Once a fallback is set, any later call throws; passing null before that leaves it
            // unset and returns false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.jaldezo.monitor.IMyAidlInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Demonstrates some basic types that you can use as parameters
     * and return values in AIDL.
     */
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                    double aDouble, java.lang.String aString) throws android.os.RemoteException;
}

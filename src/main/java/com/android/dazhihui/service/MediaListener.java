/*
 * Defines a Binder interface for driving an audio player from another process, with fifteen calls
 * that each map to transaction code FIRST_CALL_TRANSACTION plus an index, from 0 for openFile to
 * 14 for setBitmap. asInterface gives callers either the local object or a Proxy. Proxy writes the
 * interface token and arguments into a Parcel, transacts, and reads back the exception marker and
 * any return value. The stub's onTransact checks the token, reads the arguments in the same order,
 * runs the call and writes the reply, so the index and argument order must match on both sides.
 */
package com.android.dazhihui.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The radio player's service interface, as a Binder interface with its stub and proxy.
 */
public interface MediaListener extends IInterface {
	void openFile(String path, String title) throws RemoteException;

	void open(List<String> list, int position) throws RemoteException;

	void stop() throws RemoteException;

	void pause() throws RemoteException;

	void play() throws RemoteException;

	void prev(boolean cycle) throws RemoteException;

	void next() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	int duration() throws RemoteException;

	int position() throws RemoteException;

	void seekTo(int position) throws RemoteException;

	String getPath() throws RemoteException;

	int getAudioSessionId() throws RemoteException;

	int getPlayerState() throws RemoteException;

	void setBitmap(byte[] image) throws RemoteException;

	/** The service side: unpacks each call and runs it. */
	abstract class MediaListenerStub extends Binder implements MediaListener {
		/**
		 * The same string is the token Proxy writes, the token onTransact enforces, and the key
		 * queryLocalInterface looks up.
		 */
		static final String DESCRIPTOR = "com.android.dazhihui.service.MediaListener";

		public MediaListenerStub() {
			// Registering the descriptor is what lets queryLocalInterface hand back this object to
			// callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static MediaListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			// In the same process, calls go straight to the stub with no parceling; otherwise each
			// call goes through a transaction.
			return local instanceof MediaListener ? (MediaListener) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Only codes FIRST_CALL_TRANSACTION through FIRST_CALL_TRANSACTION + 14 are handled
			// here; any other code falls back to Binder's default handling.
			if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 14) {
				return super.onTransact(code, data, reply, flags);
			}
			// This throws a SecurityException when the caller's token differs from DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			switch (code - FIRST_CALL_TRANSACTION) {
			case 0:
				openFile(data.readString(), data.readString());
				break;
			case 1:
				// Reads the list and then the position, the order in which Proxy.open writes them.
				open(data.createStringArrayList(), data.readInt());
				break;
			case 2:
				stop();
				break;
			case 3:
				pause();
				break;
			case 4:
				play();
				break;
			case 5:
				prev(data.readInt() != 0);
				break;
			case 6:
				next();
				break;
			case 7:
				// A getter writes the no-exception marker before its value, because Proxy.call
				// consumes the marker with readException before ask or getPath reads the value.
				reply.writeNoException();
				reply.writeInt(isPlaying() ? 1 : 0);
				return true;
			case 8:
				reply.writeNoException();
				reply.writeInt(duration());
				return true;
			case 9:
				reply.writeNoException();
				reply.writeInt(position());
				return true;
			case 10:
				seekTo(data.readInt());
				break;
			case 11:
				reply.writeNoException();
				reply.writeString(getPath());
				return true;
			case 12:
				reply.writeNoException();
				reply.writeInt(getAudioSessionId());
				return true;
			case 13:
				reply.writeNoException();
				reply.writeInt(getPlayerState());
				return true;
			// Only index 14 reaches this branch, because the range check above excludes all other
			// codes.
			default:
				setBitmap(data.createByteArray());
				break;
			}
			// A void call replies with just the no-exception marker.
			reply.writeNoException();
			return true;
		}

		/** The client side in another process: packs each call into a transaction. */
		private static final class Proxy implements MediaListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * The data parcel is recycled here even if transact throws. The caller owns the
			 * returned reply and must recycle it. readException rethrows any exception the service
			 * wrote.
			 */
			private Parcel call(int index, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
				}
				return reply;
			}

			/**
			 * The token has to come first, ahead of any argument, because enforceInterface reads
			 * it before the stub reads the arguments.
			 */
			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			private void run(int index, Parcel data) throws RemoteException {
				call(index, data).recycle();
			}

			/**
			 * Used for calls that return an int; isPlaying turns the result into a boolean, so 1
			 * means true and 0 means false.
			 */
			private int ask(int index) throws RemoteException {
				Parcel reply = call(index, start());
				int value = reply.readInt();
				reply.recycle();
				return value;
			}

			public void openFile(String path, String title) throws RemoteException {
				Parcel data = start();
				data.writeString(path);
				data.writeString(title);
				run(0, data);
			}

			public void open(List<String> list, int position) throws RemoteException {
				Parcel data = start();
				data.writeStringList(list);
				data.writeInt(position);
				run(1, data);
			}

			public void stop() throws RemoteException {
				run(2, start());
			}

			public void pause() throws RemoteException {
				run(3, start());
			}

			public void play() throws RemoteException {
				run(4, start());
			}

			public void prev(boolean cycle) throws RemoteException {
				Parcel data = start();
				// The boolean goes across as an int, 1 or 0, and the stub reads any nonzero value
				// as true.
				data.writeInt(cycle ? 1 : 0);
				run(5, data);
			}

			public void next() throws RemoteException {
				run(6, start());
			}

			public boolean isPlaying() throws RemoteException {
				return ask(7) != 0;
			}

			public int duration() throws RemoteException {
				return ask(8);
			}

			public int position() throws RemoteException {
				return ask(9);
			}

			public void seekTo(int position) throws RemoteException {
				Parcel data = start();
				data.writeInt(position);
				run(10, data);
			}

			public String getPath() throws RemoteException {
				Parcel reply = call(11, start());
				String value = reply.readString();
				reply.recycle();
				return value;
			}

			public int getAudioSessionId() throws RemoteException {
				return ask(12);
			}

			public int getPlayerState() throws RemoteException {
				return ask(13);
			}

			public void setBitmap(byte[] image) throws RemoteException {
				Parcel data = start();
				data.writeByteArray(image);
				run(14, data);
			}
		}
	}
}

/*
 * Static helper around the AudioService binding and the MediaListener proxy it yields.
 * bindToService starts and binds the service, records the connection under a fresh ContextWrapper
 * and returns a token; ServiceBinder publishes the proxy in mService when the connection arrives.
 * The playback methods forward to mService when it is set and return defaults (0, false, null)
 * when it is unset or the remote call fails. play, pause, openFile and setBitmap instead ask
 * FMAudioManager to bind when no proxy exists. unbindFromService undoes one binding and clears the
 * proxy once no bindings remain.
 */
package com.pelnotra.ui.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.android.dazhihui.service.MediaListener;
import com.android.dazhihui.util.Functions;
import com.pelnotra.bean.FmItem;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 提供与{@link AudioService}方便
 * 交互的一些辅助方法
 *
 */
public class AudioPlayer {
	/**
	 * Maps each wrapper created by bindToService to its connection so unbindFromService can find
	 * it; weak keys let an entry disappear once nothing, such as a ServiceToken, still references
	 * its wrapper.
	 */
	private static final WeakHashMap<Context, ServiceBinder> mConnectionMap;
    /**
     * Binder proxy for the running AudioService, set when a connection comes up and cleared on
     * disconnect or when the last binding is removed; while it is null every forwarding method
     * takes its fallback path.
     */
    public static MediaListener mService = null;

    static {
        mConnectionMap = new WeakHashMap<Context, ServiceBinder>();
    }

    /**
     * @param context The {@link Context} to use
     * @param callback The {@link ServiceConnection} to use
     * @return The new instance of {@link ServiceToken}
     */
    public static ServiceToken bindToService(final Context context, final ServiceConnection callback) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        Intent intent = null;
        ServiceBinder binder = null;
        ServiceToken token = null;
        // The bind below passes flags 0, which does not create the service, so it is started
        // first; the started service keeps running after unbinding until stopService is called.
        contextWrapper.startService(new Intent(contextWrapper, AudioService.class));
        binder = new ServiceBinder(callback, contextWrapper.getApplicationContext());
        intent = new Intent().setClass(contextWrapper, AudioService.class);
        // On failure nothing is stored and null is returned, so FMAudioManager keeps its token
        // null and retries on its next bind call.
        if (contextWrapper.bindService(intent, binder, 0)) {
            mConnectionMap.put(contextWrapper, binder);
            token = new ServiceToken(contextWrapper);
        }
        return token;
    }

    /**
     * @param token The {@link ServiceToken} to use
     */
    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper mContextWrapper = token.mWrappedContext;
        // Removing the entry makes a second unbind with the same token a no-op.
        final ServiceBinder mBinder = mConnectionMap.remove(mContextWrapper);
        if (mBinder == null) {
            return;
        }
        mContextWrapper.unbindService(mBinder);
        mContextWrapper.stopService(new Intent().setClass(mContextWrapper, AudioService.class));
        // Other bindings may still be live, so the shared proxy is dropped only when none remain.
        if (mConnectionMap.isEmpty()) {
            mService = null;
        }
    }
    
    /**
     * Plays a file
     */
    public static void play() {
        try {
            if (mService != null) {
                mService.play();
            }else{
            	// Without a proxy this only starts binding; the play request itself is not queued.
            	FMAudioManager.getInstance().bindToMusicService();
            }
        } catch (Exception ignored) {
        }
    }
    
    public static int position() {
	       try {
	           if (mService != null) {
	               return mService.position();
	           }
	       } catch (Exception ignored) {
	       }
	       // Fallback when unbound or when the call fails, the same value duration() uses.
	       return 0;
   }
    
    public static void seekTo(int positon) {
	       try {
	           if (mService != null) {
	        	   mService.seekTo(positon);
	           }
	       } catch (Exception ignored) {
	       }
   }
    
    /**
     * Pauses playback (call play() to resume)
     */
    public static void pause() {
      
    	try {
            if (mService != null) {
                mService.pause();
            }else{
            	FMAudioManager.getInstance().bindToMusicService();
            }
        } catch (Exception ignored) {
        }
    	
    }
    
    public static boolean isPlaying() {
    	
        if (mService != null) {
            try {
                return mService.isPlaying();
            } catch (final RemoteException ignored) {
            } catch (final IllegalStateException ignored) {
            }
        }
        return false;
    }
    
    public static int duration() {
        if (mService != null) {
            try {
                return mService.duration();
            } catch (final RemoteException ignored) {
            } catch (final IllegalStateException ignored) {
            }
        }
        return 0;
    }
    
    public static void openFiles(List<FmItem> fmItems,int position)
    {
    	
    }
    /**
     * Opens the specified file
     * @param path The full path of the file to be opened
     * @param title The title of the file
     */
    public static void openFile(final String path,String title) {
    	
    	   try {
               if (mService != null) {
            	   long start=SystemClock.uptimeMillis();
            	   mService.openFile(path,title);
            	   String time = String.valueOf(SystemClock.uptimeMillis()-start);
            	   Functions.logError();
            	   
               }else{
            	   // The requested path is not kept here, so nothing opens when the connection
            	   // arrives; FMAudioManager replays a pending item through tempFm instead. Only
            	   // RemoteException is caught, so other failures reach the caller.
            	   FMAudioManager.getInstance().bindToMusicService();
               }
           } catch (final RemoteException ignored) {
           }
    	   
    }
    
    public static String getPath() {
        if (mService != null) {
            try {
                return mService.getPath();
            } catch (final RemoteException ignored) {
            }
        }
        // Null makes FMAudioManager.startPlayFM treat any item as a new track and open it.
        return null;
    }
    
    /**
     * Connection handed to bindService; it publishes the proxy in the shared mService and forwards
     * both events to the caller's callback.
     */
    public static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mCallback;
        private final Context mContext;

        public ServiceBinder(final ServiceConnection callback, final Context context) {
            mCallback = callback;
            mContext = context;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {

            // Set before forwarding so the callback can already use the AudioPlayer methods.
            mService = MediaListener.MediaListenerStub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
            
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onServiceDisconnected(final ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            mService = null;
        }
    }
    
    /**
     * Handle returned to callers; its wrapper is the map key, so holding the token keeps that weak
     * entry alive until unbindFromService.
     */
    public final static class ServiceToken {
        public ContextWrapper mWrappedContext;

        /**
         * Constructor of <code>ServiceToken</code>
         * 
         * @param context The {@link ContextWrapper} to use
         */
        public ServiceToken(final ContextWrapper context) {
            mWrappedContext = context;
        }
    }

	/**
	 * Sends raw image bytes to the service (FMAudioManager passes the loaded cover image); binds
	 * instead when no proxy exists.
	 */
	public static void setBitmap(byte[] array) {
		
		try {
            if (mService != null) {
            	mService.setBitmap(array);
            }else{
            	FMAudioManager.getInstance().bindToMusicService();
            }
        } catch (final RemoteException ignored) {
        }
	}

    /**
     * Unlike play and pause, this does not start binding when unbound.
     */
    public static void stop()
    {
    	
    	try {
            if (mService != null) {
            	mService.stop();
            }
        } catch (final RemoteException ignored) {
        }
    }

}

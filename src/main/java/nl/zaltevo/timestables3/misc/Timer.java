/*
 * Repeating tick on an Android Handler. start posts a wrapper Runnable after the interval, and the
 * wrapper runs the tick handler, then reposts itself while ticking is true. pause and stop both
 * remove the pending post and clear ticking; they differ only in the paused flag. Ticks run on the
 * thread whose Looper the Handler was bound to.
 */
package nl.zaltevo.timestables3.misc;

import android.os.Handler;

public class Timer {
	private Handler handler;
	private int _interval;
	private Runnable _tickHandler;
	
	private boolean ticking;
	private boolean paused;
	private Runnable delegate;
	
	public Timer(int interval) {
		this._interval = interval;
		// new Handler() binds to the calling thread's Looper, so a Timer must be constructed on a
		// thread that has one, such as the main thread.
		this.handler = new Handler();
	}
	
	public Timer(int interval, Runnable tickHandler) {
		this._interval = interval;
		this.setOnTickHandler(tickHandler);
		this.handler = new Handler();
	}

	public int getInterval() {
		return _interval;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean isTicking() {
		return this.ticking;
	}
	
	public void pause() {
		this.handler.removeCallbacks(delegate);
		this.ticking = false;
		this.paused = true;
	}
	
	public void setInterval(int value) {
		this._interval = value;
	}
	
	/**
	 * A null tick is ignored and the previous handler is kept. Replace the handler only while
	 * stopped, because pause and stop remove only the current wrapper.
	 */
	public void setOnTickHandler(Runnable tick) {
		if (tick!=null) {
			_tickHandler = tick;
			delegate = new Runnable(){
		        public void run() {
		            _tickHandler.run();
		            if (ticking) {
		                // The interval is read at each repost, so setInterval takes effect from
		                // the next tick.
		                handler.postDelayed(delegate, _interval);
		            }
		        }
		    };
		}
	}
	
	/**
	 * No tick runs unless a tick handler was set first. Calls made while already ticking are
	 * ignored.
	 */
	public void start() {
		if (this.ticking == false) {
		    handler.postDelayed(delegate, _interval);
		    ticking = true;
		    paused = false;
		}
	}
	public void start(int interval, Runnable customhandler) {
		// While ticking, the new interval and handler are ignored.
		if (this.ticking==false) {
			_interval = interval;
			this.setOnTickHandler(customhandler);
		    handler.postDelayed(delegate, _interval);
		    ticking = true;
		    paused = false;
		}
	}
	
	public void stop() {
		this.handler.removeCallbacks(delegate);
		this.ticking = false;
		this.paused = false;
	}
}

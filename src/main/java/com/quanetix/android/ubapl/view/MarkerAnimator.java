package com.quanetix.android.ubapl.view;

//--------------------------------------------------------------
//--------------------------------------------------------------
class MarkerAnimator implements Runnable {

	/**
	 * Runnable for a 300 ms linear marker slide; it starts idle at fromX.
	 */
	MarkerAnimator(final FavsHistoryHeader panel, int fromX) {
		this.panel = panel;
		this.running = false;
		this.toX = fromX;
	}

	private final FavsHistoryHeader panel;

	private boolean running;

	private long startTime;
	private int fromX;
	private int toX;

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	boolean isRunning() {
		return this.running;
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	int currentX() {
		if ( ! this.running ) {
			return this.toX;
		}

		final long elapsedMillis = System.currentTimeMillis() - this.startTime;

		if ( elapsedMillis >= 300 ) {
			this.running = false;
			return this.toX;
		}
		else {
			// Example: from 100 to 400 after 150 ms gives 100 + 150*300/300 = 250. The product is
			// computed in long before the cast.
			return (int)(this.fromX + (elapsedMillis * (this.toX - this.fromX) / 300));
		}
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	void setRange(int fromX, int toX) {
		this.toX = toX;
		this.fromX = fromX;
	}

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	public void run() {
		// A run while already running keeps the old start time.
		if ( ! this.running ) {
			this.startTime = System.currentTimeMillis();
			this.running = true;
			this.panel.invalidate();
		}
	}

}

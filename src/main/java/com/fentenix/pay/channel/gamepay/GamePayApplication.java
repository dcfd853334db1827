package com.fentenix.pay.channel.gamepay;

import android.os.Handler;

/**
 * Holds the handler of the card payment in progress: GamePayHandler sets it when it starts a
 * payment, GamepayActivity and Nocard_pay send their results to it.
 */
public class GamePayApplication {
	/**
	 * There is one holder per process, so it keeps one handler at a time. The last setHandler
	 * wins, and the handler stays set after the payment ends.
	 */
	private static final GamePayApplication instance = new GamePayApplication();
	private Handler handler;

	private GamePayApplication() {
	}

	public static GamePayApplication getInstance() {
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * This is null until setHandler has been called.
	 */
	public Handler getHandler() {
		return handler;
	}
}

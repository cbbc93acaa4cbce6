/*
 * Stand-in for the offer-wall SDK (an outside ad and points service, not rebuilt). The balance
 * starts at 0; nothing in the app raises it, only a test's own call to addPoints.
 */
package com.newqm.sdkoffer;

import android.content.Context;
import android.widget.Toast;

public class QuMiConnect {
	private static final QuMiConnect instance = new QuMiConnect();
	private Context context;
	private int balance;

	public static QuMiConnect getQumiConnectInstance() {
		return instance;
	}

	public static QuMiConnect getQumiConnectInstance(Context context) {
		instance.context = context;
		return instance;
	}

	public void initOfferAd(Context context) {
		this.context = context;
	}

	public void showpoints(QuMiNotifier notifier) {
		notifier.getPoints(balance);
	}

	/** The offer wall is not rebuilt: a note says it would show. */
	public void showOffers(QuMiNotifier notifier) {
		Toast.makeText(context, "积分墙（替身）：积分不足", Toast.LENGTH_LONG).show();
	}

	public void spendPoints(QuMiNotifier notifier, int points) {
		if (points > balance) {
			notifier.getPointsFailed("积分不足");
		} else {
			balance -= points;
		}
	}

	public void addPoints(int points) {
		balance += points;
	}
}

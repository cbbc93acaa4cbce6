/*
 * Stand-in for the offer-wall SDK's callback (an outside ad and points service, not rebuilt).
 */
package com.newqm.sdkoffer;

public interface QuMiNotifier {
	void earnedPoints(int arg0, int arg1);

	void getPoints(int points);

	void getPointsFailed(String arg0);
}

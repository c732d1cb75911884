/*
 * Lists subscription states, from Nothing through the paused and cancelling states.
 */
package com.lorririo.retro;

public enum SubscriptionState
{
	Nothing,

	ProbablySubscribed,
	Subscribed,
	GracePeriod,
	OnHold,
	Pausing,
	Paused,
	Cancelling,
	CancellingNotRestorable,
}

/*
 * Stand-in for AppLovin MAX's reward (the SDK is an ad service, not rebuilt here): the project
 * only learns that a reward was earned, so it carries nothing.
 */
package com.applovin.mediation;

public class MaxReward {
}

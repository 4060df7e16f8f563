/*
 * Stand-in for Chartboost Mediation's ILRD observer (the SDK is an ad service, not rebuilt here):
 * gets the impression-level revenue data of each impression.
 */
package com.chartboost.heliumsdk;

public interface HeliumIlrdObserver {
    void onImpression(HeliumImpressionData data);
}

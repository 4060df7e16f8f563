/*
 * Stand-in for the Mintegral SDK's reward info of a video; the project only hands it on.
 */
package com.mbridge.msdk.videocommon.b;

public class c {
}

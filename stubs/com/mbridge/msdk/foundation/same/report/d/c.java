/*
 * Stand-in for the Mintegral SDK's report data of a shown video; the project only hands it on.
 */
package com.mbridge.msdk.foundation.same.report.d;

public class c {
}

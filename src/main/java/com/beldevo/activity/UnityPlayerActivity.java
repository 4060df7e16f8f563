package com.beldevo.activity;

/**
 * The game's activity: the launcher, and the screen a tapped push notification opens.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
}

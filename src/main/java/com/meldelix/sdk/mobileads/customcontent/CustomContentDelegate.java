package com.meldelix.sdk.mobileads.customcontent;

import java.util.List;

/**
 * The game's side of custom content: a slot's items loaded or not, and a click on an item
 * handled or not.
 */
public interface CustomContentDelegate {
    void onFailedHandleClick(String requestId, long customContentInternalId, String url, String errorMessage);
    void onFailedLoadCustomContent(String requestId, String errorMessage);
    void onHandledClick(String requestId, long customContentInternalId, String url);
    void onLoadedCustomContent(List<CustomContent> customContent, String requestId);
}

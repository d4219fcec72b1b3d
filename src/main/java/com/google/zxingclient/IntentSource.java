package com.google.zxingclient;

/**
 * IntentSource identifies, at a high level, where an Intent's data came from.
 */
public enum IntentSource {
  /**
   * Declaration order fixes each constant's ordinal(), so reordering changes any ordinals that are
   * stored or compared.
   */
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}

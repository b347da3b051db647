// Stand-in for the Tencent QQ SDK's UiError, handed to IUiListener.onError when a request fails.
package com.tencent.tauth;

/**
 * No error details.
 */
public class UiError {
}

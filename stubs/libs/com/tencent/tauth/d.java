// Stand-in for the Tencent QQ SDK's error (UiError), handed to b.a(d) when a request fails.
package com.tencent.tauth;

public class d {
}

// Stand-in for com.applovin.impl.x4, an internal class of the AppLovin ads SDK (an ad service, not
// rebuilt here): the receiver of a WebView's JavaScript result that CallbackAdapter hands on. It
// takes the value and does nothing with it.
package com.applovin.impl;

public class x4 {
    public void b(String value) {}
}

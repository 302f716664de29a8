// Stand-in for Facebook Audience Network's Ad (ad service SDK, not rebuilt): the loaded ad a
// listener is told about.
package com.facebook.ads;

public interface Ad {
}

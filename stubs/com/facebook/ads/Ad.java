// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (ads are not rebuilt here).
package com.facebook.ads;

public interface Ad {
}

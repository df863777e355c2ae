// Stand-in for the Facebook Audience Network SDK's Ad: what the ad callbacks report on.
package com.facebook.ads;

public interface Ad {
    void destroy();
}

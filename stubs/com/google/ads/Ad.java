// Stand-in for the ad service's Ad type: the app builds and runs without the ad SDK, and no ad is
// ever served. See README.
package com.google.ads;

public interface Ad {
}

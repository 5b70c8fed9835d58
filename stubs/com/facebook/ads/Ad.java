// Stand-in for the Facebook Audience Network SDK (ad service, not rebuilt): an ad that reports to a listener.
package com.facebook.ads;

public interface Ad {
}

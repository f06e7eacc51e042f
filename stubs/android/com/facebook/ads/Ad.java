// Stand-in for the ad network SDK: serves no ad. An ad unit, as handed to listeners.
package com.facebook.ads;

public interface Ad {
}

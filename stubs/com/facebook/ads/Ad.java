// Stand-in for the Facebook Audience Network SDK: an ad as handed to its listeners.
package com.facebook.ads;

public interface Ad {
}

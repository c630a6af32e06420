// Stand-in for the MoPub ironSource adapter configuration (plain stand-in: the app only reads its class name).
package com.mopub.mobileads;

public class IronSourceAdapterConfiguration {
}

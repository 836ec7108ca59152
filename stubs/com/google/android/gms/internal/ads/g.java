// Stand-in for com.google.android.gms.internal.ads.g, an internal class of the Google Mobile Ads SDK
// (not served by the registries here): the ads-side object that ScheduledServiceFactory hands to
// ScheduledService. The project calls none of its members.
package com.google.android.gms.internal.ads;

public class g {}

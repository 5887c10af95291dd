// Stand-in for the ads SDK's RewardItem (the SDK is not served): the app reads nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}

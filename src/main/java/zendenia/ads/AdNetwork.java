/*
 * Names the network in the AdMediator load, failure and interstitial callbacks.
 */
package zendenia.ads;

public enum AdNetwork
{
     inmobi
    ,mdotm
    ,mobfox
    ,admob
    ,adlib
    ,mopub
    ,mmedia
    ,tapit
    ,smaato
    ,lsm
}

package cn.dradaria.cloud.finder;

/**
 * Declares no members, so it has no behaviour of its own.
 */
public class FinderPushReceiver {


}

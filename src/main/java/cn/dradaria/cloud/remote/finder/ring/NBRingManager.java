/*
 * Holds only a static lock object shared by all instances, and has no methods.
 */
package cn.dradaria.cloud.remote.finder.ring;

public class NBRingManager {

    private static Object lock=new Object();
}

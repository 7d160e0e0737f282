/*
 * Carries a used and total space pair as final long fields, set once in the constructor with no
 * checks.
 */
package cn.dradaria.cloud.storage.space;

public class SpaceCtrl {


    public static class SpaceInfo {

        public final long spaceUsed;
        public final long spaceTotal;


        public SpaceInfo(long spaceUsed, long spaceTotal) {
            this.spaceUsed = spaceUsed;
            this.spaceTotal = spaceTotal;
        }

    }
}

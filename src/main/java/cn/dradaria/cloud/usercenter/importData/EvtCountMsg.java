/*
 * Message type with only an empty no-argument constructor and no state.
 */
package cn.dradaria.cloud.usercenter.importData;

public class EvtCountMsg {
    public EvtCountMsg(){

    }
}

/*
 * parseMsg only checks the length and returns at once for two or fewer bytes.
 */
package com.example.buyair.comm;

public class DeviceMsgV2 {

    interface Callback{}
 
    public void parseMsg(byte[] msg){
        if (msg.length <= 2) {
            return ;
        }
    }
}

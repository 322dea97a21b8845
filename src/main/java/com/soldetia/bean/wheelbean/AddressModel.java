/*
 * Serializable response wrapper holding a status, server time, message and address result.
 */
package com.soldetia.bean.wheelbean;

import java.io.Serializable;

public class AddressModel implements Serializable {

    public int Status;
    public String ServerTime;
    public String Msg;
    public AddressDtailsEntity Result;

}

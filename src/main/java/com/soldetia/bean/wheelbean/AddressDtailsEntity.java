/*
 * Address record with public fields for the recipient and order, plus a province to city to area
 * tree held under ProvinceItems.
 */
package com.soldetia.bean.wheelbean;

import java.util.List;

public class AddressDtailsEntity {

    public int SellerId;

    // Province  Name [
    // City Name [
    //Area Name []
    // ]]
    public String Province;
    public String City;
    public String Area;
    public String Address;
    public String Mobile;
    public String ZipCode;
    public String RecipientName;
    public int OrderId;
     public Data ProvinceItems;
    /**
     * Data and ProvinceEntity are non-static inner classes, so creating one with new needs an
     * enclosing instance of its outer class.
     */
    public  class Data{
         public List<ProvinceEntity> Province;
    }
    public class ProvinceEntity {
        public String Name;
        public List<CityEntity> City;

        public class CityEntity {
            public String Name;
            public List<AreaEntity> Area;
        }

        public class AreaEntity {
            public String Name;
        }
    }

}
